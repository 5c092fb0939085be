/*
 * Builds the cross-referenced view of one class. Each instance registers itself in an XrefContext,
 * then resolves its superclass and interfaces through that context and appends itself to their
 * children lists. It then wraps and processes its fields and methods. The context caches instances
 * by descriptor, so registration has to come before any resolution that could reach this class
 * again. There are two constructors: one for real and array classes, and a protected one for
 * primitives that leaves registration to the subclass. Lookups by name and descriptor search the
 * member arrays linearly.
 */
package util.java;

import java.io.IOException;
import java.io.Serializable;

import util.ProgramError;

//////	Cross referenced class
//
//   (contrast with JavaClass)
//   additional information is gathered and interlinks are created
//
//
public class XrefClass implements Serializable {

    //////    Shared/common context
    
    public /*	XCArray	*/final XCArray children;
    /**
     * Readable name from toName, interned: something like int[][] for arrays, otherwise the
     * descriptor as given.
     */
    public final String name;
    /**
     * Superclass: null when the class file has super_class 0, and java/lang/Object for classes
     * built without a class file.
     */
    public final XrefClass parent;
    public final short access_flags;
    public /*	XFArray	*/final XFArray fields;
    public /*	XCArray	*/final XCArray interfaces;
    public /*	XMArray	*/final XMArray methods;
    
    public /*	XMArray	*/final XMArray throwers;
    public /*	XMArray	*/final XMArray catchers;
    public /*	XMSet	*/final XMSet casters;
    public /*	XMSet	*/final XMSet checkers;
    public /*	XMSet	*/final XMSet creators;
    /**
     * Fields whose declared type resolves to this class; XrefField.process adds them here.
     */
    public /*	XFArray	*/final XFArray fieldvalues;
    public /*	XMArray	*/final XMArray argtakers;
    public /*	XMArray	*/final XMArray returners;
    
    // Turns an array descriptor into a readable name such as "int[][]";
    // non-array descriptors are returned unchanged
    private final static String toName(String descriptor) {
	// Counts the leading brackets, e.g. "[[I" leaves "I" with array 2 and yields "int[][]".
	int array = 0;
	while(descriptor.length()>0 && descriptor.charAt(0)=='[')
	    { descriptor = descriptor.substring(1); ++array; }
	
	if (array == 0) return descriptor;

	StringBuffer buffer = new StringBuffer();
	switch(descriptor.charAt(0)) {
	case 'Z': buffer.append("boolean"); break;
	case 'B': buffer.append("byte");    break;
	case 'C': buffer.append("char");    break;
	case 'S': buffer.append("short");   break;
	case 'I': buffer.append("int");     break;
	case 'J': buffer.append("long");    break;
	case 'F': buffer.append("float");   break;
	case 'D': buffer.append("double");  break;
	case 'V': buffer.append("void");    break;
	// Strips the L and the trailing semicolon while keeping the slashes, so "[Ljava/lang/String;"
	// becomes "java/lang/String[]".
	case 'L': buffer.append(descriptor.substring(1, descriptor.length()-1));
	    break;
	default:
	    throw new ProgramError("Can't happen: "+descriptor);
	}
	for(int i=0; i<array; ++i)
	    buffer.append("[]");
	return buffer.toString();
    }
    
    
    public final String descriptor;
    
    /**
     * Resolves a constant-pool class entry: its name_index points at a UTF-8 entry holding the
     * internal name, which is fetched from the context cache or loaded.
     */
    public static XrefClass getclass
	(String who, XrefContext s, JavaClass c, int index)
	throws IOException
    {
	JavaConstantClass cp = (JavaConstantClass) c.constant_pool[index];
	return s.getRealXrefClass(((JavaConstantUtf8)c.constant_pool[cp.name_index]).string);
    }
    
    
    
    
    //////    Public accessors
    
    //----------------------------------------------------------------
    //
    // getmethod
    //
    // Find name/descriptor pair
    //
    
    public XrefMethod getmethod(String name, String descriptor) {
	for(int i=0, s=methods.size(); i<s; ++i) {
	    XrefMethod m = methods.get(i);
	    // Compares by reference, so only the very String objects stored in the member (for example
	    // interned ones) match; an equal but distinct string is missed.
	    if (m.name == name && m.descriptor == descriptor) {
		return m;
	    }
	}

	// Before failing, prints every method name to stderr to help diagnose the miss.
	for(int i=0, s=methods.size(); i<s; ++i) {
	    System.err.println(methods.get(i).getName());
	}
	throw new ProgramError("No such method: "+name+"\n"+this);
    }

    /**
     * Same reference-comparing search as getmethod, but returns null instead of throwing.
     */
    public XrefMethod maygetmethod(String name, String descriptor) {
	for(int i=0, s=methods.size(); i<s; ++i) {
	    XrefMethod m = methods.get(i);
	    if (m.name == name && m.descriptor == descriptor) {
		return m;
	    }
	}

	return null;
    }
    
    public XrefField getfield(String name, String descriptor) {
	for(int i=0, s=fields.size(); i<s; ++i) {
	    XrefField f = fields.get(i);
	    if (f.name == name && f.descriptor == descriptor) {
		return f;
	    }
	}
	throw new ProgramError("No such field: "+name+"\n"+this);
    }
    
    public String toString() {
	return name;
    }
    
    public String getDescriptor() { return descriptor; }
    public String getName() { return name; }
    
    
    
    
    //////    Protected primitive-class constructor only
    
    protected XrefClass(XrefClass p, String d, JavaClass c) {
	// Without a class file the flags are zero here, unlike in the public constructor; this
	// constructor does not register with the context, XrefPrimitive does that itself.
	this.access_flags = (c==null) ? (short)0 : c.access_flags;
	this.descriptor = d;
	this.name = toName(d).intern();
	this.fields	 	= new XFArray();
	this.interfaces	 	= new XCArray();
	this.methods	 	= new XMArray();
	this.argtakers	 	= new XMArray();
	this.children	 	= new XCArray();
	this.catchers		= new XMArray();
	this.throwers		= new XMArray();
	this.parent		= p;
	this.casters	 	= new XMSet();
	this.checkers	 	= new XMSet();
	this.creators	 	= new XMSet();
	this.fieldvalues	= new XFArray();
	this.returners	 	= new XMArray();
	if (this.descriptor==null) {
	    throw new NullPointerException("Null descriptor");
	}
    }
    
    
    
    /**
     * Builds a real class from its parsed class file, or an array class when c is null.
     */
    public XrefClass(XrefContext s, String d, JavaClass c)
	throws IOException
    {
	children	= new XCArray();
	// With no class file the flags default to ACC_PUBLIC | ACC_SUPER; with one they come from the file.
	this.access_flags = (c==null) ? (short)(JavaClass.ACC_PUBLIC | JavaClass.ACC_SUPER) : c.access_flags;
	this.descriptor = d;
	this.name = toName(d).intern();
	
	fields		= new XFArray();
	interfaces	= new XCArray();
	methods		= new XMArray();
	
	throwers	= new XMArray();
	catchers	= new XMArray();
	checkers	= new XMSet();
	creators	= new XMSet();
	casters		= new XMSet();
	fieldvalues	= new XFArray();
	returners	= new XMArray();
	argtakers	= new XMArray();
	
	// Registering before loading anything else lets a lookup that leads back to this class, such
	// as a field of its own type, hit the cache instead of building it again and failing the
	// duplicate check in add.
	s.add(d, this);
	
	s.indent();
	
	//!!Debugging
	System.err.println("Class: "+d+" -- "
			   +Runtime.getRuntime().freeMemory()
			   +" / "+Runtime.getRuntime().totalMemory());
	
	// Array classes come without a class file and take java/lang/Object as parent, with no fields,
	// methods or interfaces; they return before incindent, so the indent level stays balanced.
	if (c == null) {
	    parent = s.getRealXrefClass("java/lang/Object");
	    parent.children.add(this);
	    return;
	}
	
	s.incindent();
	
	{ for(int i=0; i<c.fields_count; ++i)
	    fields.add(new XrefField(s,c.fields[i],this));
	}
	
	{ for(int i=0; i<c.methods_count; ++i)
	    methods.add(new XrefMethod(s,c.methods[i],this));
	}
	
	// All members are wrapped before the superclass and interfaces load, and are processed only
	// afterwards; super_class 0 occurs only for java/lang/Object in a valid class file.
	if (c.super_class == 0) {
	    parent = null;
	} else {
	    parent = getclass("7",s,c,c.super_class);
	    parent.children.add(this);
	}
	
	{ for(int i=0; i<c.interfaces_count; ++i) {
	    // Each interface also records this class among its children, just as the superclass does.
	    XrefClass k = getclass("8",s,c,c.interfaces[i]);
	    interfaces.add(k);
	    k.children.add(this);
	} }
	
	{ for(int i=0; i<c.fields_count; ++i)
	    fields.get(i).process(s);
	}
	
	{ for(int i=0; i<c.methods_count; ++i)
	    methods.get(i).process(s,c,c.methods[i]);
	}
	
	s.decindent();
    }
}
