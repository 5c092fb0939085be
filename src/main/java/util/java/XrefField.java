/*
 * Wraps one field of a class file and keeps its name, descriptor, flags and owning class. The type
 * stays null until process resolves the descriptor through the context and adds this field to that
 * class's fieldvalues, so process has to run after construction.
 */
package util.java;

import java.io.IOException;
import java.io.Serializable;

public class XrefField implements Serializable {
    public final String descriptor;
    public final String name;
    public /*	XrefClass	*/ XrefClass type;

    public final short access_flags;
    public /*	XMSet	*/final XMSet writers;
    public /*	XMSet	*/final XMSet readers;
    public final XrefClass xclass;

    public void process(XrefContext s) throws IOException {
	XrefClass k = s.getXrefClass(descriptor);
	k.fieldvalues.add(this);
	type = k;
    }

    public String getName() { return name; }

    public String toString() {
	return "XrefField[name='"+name+"', class='"+xclass.getName()+"']";
    }

    public XrefField(XrefContext s, JavaFieldInfo f, XrefClass k)
	throws IOException
    {
	writers		= new XMSet();
	readers		= new XMSet();
	this.descriptor	= f.getDescriptor();
	this.name	= f.getName();
	this.xclass	= k;
	this.access_flags = f.access_flags;
    }
}
