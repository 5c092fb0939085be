/*
 * Keeps the registry of every XrefClass built for one analysis in three maps keyed by descriptor
 * shape: array descriptors, one-character primitive descriptors, and internal names of real
 * classes. A lookup returns the cached instance, or loads the class bytes through the ClassFinder,
 * parses them into a JavaClass and constructs an XrefClass, whose constructor registers itself
 * through add. The constructor pre-registers the nine primitives and checks that java/lang/Object
 * can be found, since every array class takes it as parent. The indentation level is shared with
 * the class constructors for nested progress output on stderr.
 */
package util.java;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import util.ToStringComparator;

public class XrefContext implements Serializable {
    public final static boolean SHOWFIELDS = false;
    public final static boolean SHOWMETHODS = false;
    
    
    
    /**
     * Transient, so it comes back null after deserialization and must be set again before any
     * class that is not yet cached is looked up.
     */
    public transient ClassFinder finder;
    
    
    
    /*	Map	*/final Map realclasses     = new HashMap();
    /*	Map	*/final Map arrayclasses    = new HashMap();
    /*	Map	*/final Map primitiveclasses = new HashMap();
    
    /**
     * Merges all three maps and sorts the result with a ToStringComparator.
     */
    public XCArray getSortedClasses() {
	ArrayList ar = new ArrayList();
	ar.addAll(realclasses.values());
	ar.addAll(arrayclasses.values());
	ar.addAll(primitiveclasses.values());
	Collections.sort(ar, new ToStringComparator());
	XCArray fin = new XCArray();
	for(int i=0, s=ar.size(); i<s; ++i)
	    fin.add((XrefClass)ar.get(i));
	return fin;
    }
    
    /**
     * Routes by descriptor shape the same way getXrefClass does; registering the same descriptor
     * twice throws IllegalArgumentException.
     */
    public void add(String descriptor, XrefClass xc) {
	if (descriptor.charAt(0) == '[') {
	    if (arrayclasses.get(descriptor) != null)
		throw new IllegalArgumentException("Already exists: "+descriptor);
	    arrayclasses.put(descriptor, xc);
	}
	else if (descriptor.length()==1) {
	    if (primitiveclasses.get(descriptor) != null)
		throw new IllegalArgumentException("Already exists: "+descriptor);
	    primitiveclasses.put(descriptor, xc);
	}
	else {
	    if (realclasses.get(descriptor) != null)
		throw new IllegalArgumentException("Already exists: "+descriptor);
	    realclasses.put(descriptor, xc);
	}
    }
    
    
    
    public XrefClass getXrefClass(String descriptor) throws IOException {
	XrefClass xc;
	
	if (descriptor.charAt(0)=='[') {
	    xc = (XrefClass)arrayclasses.get(descriptor);
	    if (xc != null)
		return xc;
	    
	    String base;
	    // Strips every leading bracket, so "[[Ljava/lang/String;" leaves "Ljava/lang/String;" to
	    // be checked.
	    for(base = descriptor; base.charAt(0)=='['; base=base.substring(1));
	    if (base.charAt(0) == 'L') {
		if (!base.endsWith(";"))
		    throw new IOException
			("Array of non-primitive type but no ending semicolon: "
			 +descriptor);
		else if (descriptor.substring(0, descriptor.length()-1).endsWith(";"))
		    throw new IOException("Double semicolons: "+descriptor);
	    } else if (base.endsWith(";")) {
		throw new IOException
		    ("Array of primitive type ends with semicolon: "
		     +descriptor);
	    } else {
		base = descriptor;
	    }
	    // The element type is not resolved here; the new XrefClass registers itself in
	    // arrayclasses and takes java/lang/Object as parent.
	    xc = new XrefClass(this, descriptor, null);
	    return xc;
	}
	else if (descriptor.length()==1) {
	    // Primitives are only pre-registered by the constructor, so any other single character is
	    // rejected.
	    xc = (XrefClass)primitiveclasses.get(descriptor.intern());
	    if (xc != null)
		return xc;
	    else
		throw new IOException("Unknown primitive class: "+descriptor);
	}
	else if (descriptor.charAt(0)=='L') {
	    if (!descriptor.endsWith(";"))
		throw new IOException
		    ("Non-primitive type but no ending semicolon: "
		     +descriptor);
	
	    // Drops the L and the final semicolon, e.g. "Ljava/util/List;" gives "java/util/List", the
	    // key used in realclasses.
	    String prefix = descriptor.substring(1,descriptor.length()-1).intern();
	    if (prefix.endsWith(";")) {
		throw new IOException("Double semicolons: "+descriptor);
	    }
	
	    xc = (XrefClass)realclasses.get(prefix);
	    if (xc != null)
		return xc;

	    // The class is not cached yet: its bytes come from the finder, and the constructor below
	    // registers the result before loading anything it refers to.
	    byte[] barray = finder.findClass(prefix);
	    if (barray==null) {
		throw new FileNotFoundException
		    ("Can't find class definition: "+descriptor);
	    }
	    DataInputStream bais = new DataInputStream
		(new ByteArrayInputStream(barray));
	
	    JavaClass c = new JavaClass(prefix, bais);
	    xc = new XrefClass(this, prefix, c);
	    return xc;
	}
    
	// Reached by any multi-character descriptor that starts with neither [ nor L.
	throw new IOException("Primitive type? "+" "+descriptor);
    }
    

    /**
     * Takes an internal name such as java/lang/Object directly and skips the descriptor checks;
     * otherwise it follows the same load path as the L branch.
     */
    public XrefClass getRealXrefClass(String prefix) throws IOException {	
	XrefClass xc = (XrefClass)realclasses.get(prefix);
	if (xc != null) {
	    return xc;
	}
	
	byte[] barray = finder.findClass(prefix);
	if (barray==null) {
	    throw new FileNotFoundException
		("Can't find class definition: "+prefix);
	}
	DataInputStream bais = new DataInputStream
	    (new ByteArrayInputStream(barray));
	
	JavaClass c = new JavaClass(prefix, bais);
	xc = new XrefClass(this, prefix, c);
	return xc;
    }
    
    
    
    
    private int indentlevel = 0;
    public void indent() {
	int n = indentlevel;
	// Prints indentlevel spaces in chunks of at most 64, e.g. level 70 prints 64 and then 6.
	while(n > 0) {
	    System.err.print("                                                                ".substring
			  (0, n < 64 ? n : 64));
	    n -= 64;
	}
    }

    /**
     * Steps of two; each incindent has to be paired with a decindent.
     */
    public void incindent() { indentlevel += 2; }
    public void decindent() { indentlevel -= 2; }
    
    
    
    
    public XrefContext(ClassFinder finder) throws IOException {
	this.finder = finder;
	// Each XrefPrimitive registers itself under its one-letter descriptor, so these instances need
	// no reference here.
	new XrefPrimitive(this, "B", "byte");
	new XrefPrimitive(this, "C", "char");
	new XrefPrimitive(this, "D", "double");
	new XrefPrimitive(this, "F", "float");
	new XrefPrimitive(this, "I", "int");
	new XrefPrimitive(this, "J", "long");
	new XrefPrimitive(this, "S", "short");
	new XrefPrimitive(this, "Z", "boolean");
	new XrefPrimitive(this, "V", "void");
	
	// Only checks that java/lang/Object can be found; array classes later resolve it as their
	// parent.
	byte[] barray = finder.findClass("java/lang/Object");
	if (barray==null) {
	    throw new FileNotFoundException
		("Can't find class definition: "+"java/lang/Object");
	}
	new DataInputStream(new ByteArrayInputStream
	    (barray));
    }
}
