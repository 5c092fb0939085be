package util.java;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import util.ProgramError;

/**
 * One method in the cross-reference graph. Most links are kept both ways: a field, method or
 * created class added to a set here gets this method added to its readers, writers, callers or
 * creators.
 */
public class XrefMethod implements Serializable {
    // Not final so that readObject can intern them again: XrefClass compares them with ==.
    public String descriptor;
    public String name;
    public /*	XrefClass	*/ XrefClass returnedclass;
    public /*	XCArray	*/final XCArray argclasses;

    public final short access_flags;
    public final XrefClass xclass;

    public /*	XMSet	*/final XMSet called;
    public /*	XMSet	*/final XMSet callers;
    public /*	XFSet	*/final XFSet readfields;
    public /*	XFSet	*/final XFSet writtenfields;
    public /*	XCSet	*/final XCSet created;
    public /*	XMSet	*/final XMSet overridden;

    /**
     * Must run after construction, once the owner's parent and interfaces are set: resolves the
     * signature, the Exceptions attribute and the bytecode, which may load further classes, and
     * links this method with the classes, fields and methods it uses.
     */
    public void process(XrefContext s, JavaClass c, JavaMethodInfo m) throws IOException {
	// Signature: "(" argument descriptors ")" return descriptor.
	int i = 1;
	// Worked example: "([ILjava/lang/String;J)V" yields "[I", "Ljava/lang/String;" and "J". The
	// loop leaves i at ')', and the return descriptor "V" is what follows it.
	while (descriptor.charAt(i) != ')') {
	    int end = i;
	    while (descriptor.charAt(end) == '[') ++end;
	    if (descriptor.charAt(end) == 'L') end = descriptor.indexOf(';', end);
	    XrefClass k = s.getXrefClass(descriptor.substring(i, end+1));
	    argclasses.add(k);
	    // The check keeps a method that takes the same class twice listed only once.
	    if (!k.argtakers.contains(this)) k.argtakers.add(this);
	    i = end+1;
	}
	returnedclass = s.getXrefClass(descriptor.substring(i+1));
	returnedclass.returners.add(this);

	byte[] ex = m.getAttribute("Exceptions");
	if (ex != null) {
	    // The attribute body is a two-byte count followed by one two-byte class index for each
	    // declared exception.
	    for (int j = 0, n = u2(ex, 0); j < n; ++j) {
		XrefClass k = classat(s, c, u2(ex, 2+2*j));
		if (!k.throwers.contains(this)) k.throwers.add(this);
	    }
	}

	// Private and static methods, constructors and class initializers (names starting with '<')
	// override nothing.
	if ((access_flags & (JavaMethodInfo.ACC_PRIVATE | JavaMethodInfo.ACC_STATIC)) == 0 && name.charAt(0) != '<')
	    findoverridden(xclass);

	byte[] code = m.getAttribute("Code");
	if (code == null)
	    return;
	// The Code body holds max_stack and max_locals, then the four-byte code length at 4 and the
	// bytecode from 8. The exception table follows the bytecode.
	int length = u4(code, 4);
	int handlers = 8+length;
	for (int j = 0, n = u2(code, handlers); j < n; ++j) {
	    // Each table entry is 8 bytes: start, end and handler pc, then the catch type at +6. A
	    // type of 0 catches everything, as for finally, and names no class.
	    int type = u2(code, handlers+2+8*j+6);
	    if (type != 0) {
		XrefClass k = classat(s, c, type);
		if (!k.catchers.contains(this)) k.catchers.add(this);
	    }
	}

	// The bytecode runs from offset 8 of the attribute; pc counts from its start, which the
	// padding of the switches is aligned to.
	for (int pc = 0; pc < length; ) {
	    int at = 8+pc;
	    int op = code[at] & 0xFF;
	    switch (op) {
	    case 0xb2: case 0xb4:	// getstatic, getfield
	    case 0xb3: case 0xb5: {	// putstatic, putfield
		XrefField f = fieldat(s, c, u2(code, at+1));
		// Unresolved fields are skipped here; fieldat has already printed a warning.
		if (f == null) break;
		if (op == 0xb2 || op == 0xb4) {
		    f.readers.add(this);
		    readfields.add(f);
		} else {
		    f.writers.add(this);
		    writtenfields.add(f);
		}
		break;
	    }
	    case 0xb6: case 0xb7: case 0xb8: case 0xb9: {	// invokevirtual/special/static/interface
		XrefMethod t = methodat(s, c, u2(code, at+1));
		if (t != null) {
		    t.callers.add(this);
		    called.add(t);
		}
		break;
	    }
	    case 0xbb: {	// new
		XrefClass k = classat(s, c, u2(code, at+1));
		k.creators.add(this);
		created.add(k);
		break;
	    }
	    case 0xbc: {	// newarray: element type code 4..11 is one of Z C F D B S I J
		// Worked example: T_INT is 10, and charAt(10-4) is 'I', giving the class "[I".
		XrefClass k = s.getXrefClass("[" + "ZCFDBSIJ".charAt(code[at+1]-4));
		k.creators.add(this);
		created.add(k);
		break;
	    }
	    case 0xbd: {	// anewarray: the element class gives the array class
		XrefClass e = classat(s, c, u2(code, at+1));
		// "java/lang/String" becomes "[Ljava/lang/String;", and an element class "[I" becomes
		// "[[I".
		String d = e.descriptor.charAt(0) == '[' ? e.descriptor : "L"+e.descriptor+";";
		XrefClass k = s.getXrefClass("["+d);
		k.creators.add(this);
		created.add(k);
		break;
	    }
	    case 0xc5: {	// multianewarray names the array class itself
		XrefClass k = classat(s, c, u2(code, at+1));
		k.creators.add(this);
		created.add(k);
		break;
	    }
	    case 0xc0:		// checkcast
		classat(s, c, u2(code, at+1)).casters.add(this);
		break;
	    case 0xc1:		// instanceof
		classat(s, c, u2(code, at+1)).checkers.add(this);
		break;
	    }
	    // Every instruction, handled above or not, is stepped over by its full length, so pc
	    // always lands on an opcode.
	    pc += oplength(code, pc);
	}
    }

    /**
     * Adds the nearest method with this name and descriptor on each path up through the parents
     * and interfaces of k. Classes still under construction have no parent yet and end the walk.
     */
    private void findoverridden(XrefClass k) {
	XCArray up = new XCArray();
	if (k.parent != null) up.add(k.parent);
	up.add(k.interfaces);
	for (int i = 0, n = up.size(); i < n; ++i) {
	    // A private or static match does not count. The walk then continues above that class, so
	    // each path stops at its first overridable match.
	    XrefMethod m = up.get(i).maygetmethod(name, descriptor);
	    if (m != null && (m.access_flags & (JavaMethodInfo.ACC_PRIVATE | JavaMethodInfo.ACC_STATIC)) == 0)
		overridden.add(m);
	    else
		findoverridden(up.get(i));
	}
    }

    /**
     * The class of a CONSTANT_Class entry; array names such as "[I" are descriptors and have no
     * class file.
     */
    private static XrefClass classat(XrefContext s, JavaClass c, int index) throws IOException {
	JavaConstantClass cp = (JavaConstantClass) c.constant_pool[index];
	String n = ((JavaConstantUtf8) c.constant_pool[cp.name_index & 0xFFFF]).string;
	return n.charAt(0) == '[' ? s.getXrefClass(n) : s.getRealXrefClass(n);
    }

    private static String utf8(JavaClass c, int index) {
	// The mask reads the stored index as unsigned 16 bits, so indices above 32767 stay positive.
	return ((JavaConstantUtf8) c.constant_pool[index & 0xFFFF]).string;
    }

    /**
     * The method a Methodref or InterfaceMethodref names, looked up in its class and then in the
     * supertypes it inherits from; null (with a warning) when it is not found there, which
     * happens when a class on the way is still under construction.
     */
    private static XrefMethod methodat(XrefContext s, JavaClass c, int index) throws IOException {
	JavaConstantPoolInfo p = c.constant_pool[index];
	int ci, nti;
	// Anything that is not a Methodref is taken to be an InterfaceMethodref; any other entry fails
	// the cast.
	if (p instanceof JavaConstantMethodref) {
	    ci = ((JavaConstantMethodref) p).class_index;
	    nti = ((JavaConstantMethodref) p).name_and_type_info;
	} else {
	    ci = ((JavaConstantInterfaceMethodref) p).class_index;
	    nti = ((JavaConstantInterfaceMethodref) p).name_and_type_info;
	}
	XrefClass k = classat(s, c, ci & 0xFFFF);
	JavaConstantNameAndType nt = (JavaConstantNameAndType) c.constant_pool[nti & 0xFFFF];
	String n = utf8(c, nt.name_index), d = utf8(c, nt.descriptor_index);
	XrefMethod m = findmethod(k, n, d);
	if (m == null)
	    System.err.println("Method not found: "+k.getName()+"."+n+d);
	return m;
    }

    private static XrefMethod findmethod(XrefClass k, String n, String d) {
	XrefMethod m = k.maygetmethod(n, d);
	// The whole superclass chain is searched before any interface, so a method declared in a class
	// wins over one of the same signature in an interface.
	if (m == null && k.parent != null)
	    m = findmethod(k.parent, n, d);
	for (int i = 0; m == null && i < k.interfaces.size(); ++i)
	    m = findmethod(k.interfaces.get(i), n, d);
	return m;
    }

    /**
     * The field a Fieldref names, looked up like methods: javac names the static type, which
     * may inherit the field.
     */
    private static XrefField fieldat(XrefContext s, JavaClass c, int index) throws IOException {
	JavaConstantFieldref p = (JavaConstantFieldref) c.constant_pool[index];
	XrefClass k = classat(s, c, p.class_index & 0xFFFF);
	JavaConstantNameAndType nt = (JavaConstantNameAndType) c.constant_pool[p.name_and_type_info & 0xFFFF];
	String n = utf8(c, nt.name_index), d = utf8(c, nt.descriptor_index);
	XrefField f = findfield(k, n, d);
	if (f == null)
	    System.err.println("Field not found: "+k.getName()+"."+n);
	return f;
    }

    private static XrefField findfield(XrefClass k, String n, String d) {
	// Compared with equals: fields read back from a cache keep non-interned names.
	for (int i = 0; i < k.fields.size(); ++i) {
	    XrefField f = k.fields.get(i);
	    if (f.name.equals(n) && f.descriptor.equals(d))
		return f;
	}
	XrefField f = null;
	// Fields search the superinterfaces before the superclass, which is the order the JVM uses to
	// resolve a field reference.
	for (int i = 0; f == null && i < k.interfaces.size(); ++i)
	    f = findfield(k.interfaces.get(i), n, d);
	if (f == null && k.parent != null)
	    f = findfield(k.parent, n, d);
	return f;
    }

    private static int u2(byte[] b, int i) {
	// Big-endian, as class files are: the bytes 0x01 0x2C give 300.
	return ((b[i] & 0xFF) << 8) | (b[i+1] & 0xFF);
    }

    private static int u4(byte[] b, int i) {
	return (u2(b, i) << 16) | u2(b, i+2);
    }

    /**
     * Length of the instruction at pc, counted from the start of the bytecode (offset 8 of the
     * Code attribute).
     */
    private static int oplength(byte[] code, int pc) {
	int op = code[8+pc] & 0xFF;
	if (op == 0xaa || op == 0xab) {	// tableswitch, lookupswitch: 0-3 padding bytes first
	    // Padding brings the operands to a multiple of 4 from the start of the code. At pc 5 there
	    // are 2 padding bytes and at is 8; at pc 3 there are none and at is 4.
	    int at = pc+1 + (3 - pc%4);
	    if (op == 0xab)
		return at - pc + 8 + 8*u4(code, 8+at+4);
	    // tableswitch has default, low and high, then one 4-byte offset per case. With low 1 and
	    // high 3 at pc 0 the length is 4+12+12 = 28.
	    return at - pc + 12 + 4*(u4(code, 8+at+8) - u4(code, 8+at+4) + 1);
	}
	if (op == 0xc4)			// wide: iinc has a two-byte constant too
	    return (code[8+pc+1] & 0xFF) == 0x84 ? 6 : 4;
	if (op == 0x10 || op == 0x12 || (op >= 0x15 && op <= 0x19) || (op >= 0x36 && op <= 0x3a)
	    || op == 0xa9 || op == 0xbc)
	    return 2;
	if (op == 0x11 || op == 0x13 || op == 0x14 || op == 0x84 || (op >= 0x99 && op <= 0xa8)
	    || (op >= 0xb2 && op <= 0xb8) || op == 0xbb || op == 0xbd || op == 0xc0 || op == 0xc1
	    || op == 0xc6 || op == 0xc7)
	    return 3;
	if (op == 0xc5)
	    return 4;
	if (op == 0xb9 || op == 0xba || op == 0xc8 || op == 0xc9)	// invokeinterface/dynamic, goto_w, jsr_w
	    return 5;
	// Opcodes above 0xc9 are not defined for class files, and their lengths are unknown, so the
	// walk cannot continue past one.
	if (op > 0xc9)
	    throw new ProgramError("Unknown opcode "+op);
	return 1;
    }

    public String getName() { return name; }

    public String toString() {
	return "XrefMethod[name='"+name+"', class='"+xclass.getName()+"']";
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	name = name.intern();
	descriptor = descriptor.intern();
    }

    /**
     * Copies only: the signature and the code are resolved by process, once the owner is linked
     * to its supertypes.
     */
    public XrefMethod(XrefContext s, JavaMethodInfo m, XrefClass k)
	throws IOException
    {
	argclasses	= new XCArray();
	called		= new XMSet();
	callers		= new XMSet();
	readfields	= new XFSet();
	writtenfields	= new XFSet();
	created		= new XCSet();
	overridden	= new XMSet();
	this.descriptor	= m.getDescriptor();
	this.name	= m.getName();
	this.xclass	= k;
	this.access_flags = m.access_flags;
    }
}
