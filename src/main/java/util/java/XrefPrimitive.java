/*
 * Represents a primitive type or void, registered in the context under its one-letter descriptor;
 * getName and toString give the readable name, such as int for I.
 */
package util.java;

public class XrefPrimitive extends XrefClass {
    public final String name;
    public String getName() { return name; }
    public String toString() { return name; }
    public XrefPrimitive(XrefContext s, String descriptor, String name) {
	super((XrefClass)null, descriptor, null);
	this.name = name;
	s.add(descriptor, this);
	s.indent();
	//!!Debugging
	System.err.println("Class: "+descriptor+" ("+name+") -- "
			   +Runtime.getRuntime().freeMemory()
			   +" / "+Runtime.getRuntime().totalMemory());
    }
}
