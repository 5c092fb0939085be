package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for information in Java class files about methods.
  */
public class JavaMethodInfo
	implements Serializable {
	public static final int ACC_PUBLIC		=0x0001;
	public static final int ACC_PRIVATE   =0x0002;
	public static final int ACC_PROTECTED	=0x0004;
	public static final int ACC_STATIC		=0x0008;
	public static final int ACC_FINAL		=0x0010;
	public static final int ACC_SYNCHRONIZED=0x0020;
	public static final int ACC_NATIVE		=0x0100;
	public static final int ACC_ABSTRACT  =0x0400;

	/**
	  * Short name of method
	  */
	public final String name;

	/** Property for name.
	  * @return Short name
	  */
	public String getName() { return(name); }

	/**
	  * Descriptor of method
	  */
	public final String descriptor;

	/** Property for descriptor.
	  * @return Descriptor
	  */
	public String getDescriptor() { return(descriptor); }

	/**
	  * Access flags for this method.
	  */
	public final short access_flags;

	/**
	  * Name of method
	  */
	public final short name_index;

	/**
	  * Descriptor of method
	  */
	public final short descriptor_index;

	/**
	  * Number of method attributes
	  */
	public final short attributes_count;

  /** Attributes of method
    */
	public final JavaAttributeInfo[] attributes;

	/** Get the binary contents of an attribute with a certain name.
	  * @return Null if no attribute with the requested name is
	  * present, or the binary contents of the attribute.
	  * @param name The name of the attribute.
	  */
	public byte[] getAttribute(String name) {
		// Returns the first attribute with a matching name; later ones with the same name are
		// never reached.
		for (int i=0; i<attributes_count; i++) {
			JavaAttributeInfo jai=attributes[i];
			if (jai.getName().equals(name)) { return(jai.info); }
		}
		return(null);
	}

	public String toString() {
		return("JavaMethodInfo["+getName()+"]");
	}
	/** 
	  * Create a new instance of this class by reading data from
	  * an input stream.
	  * @param jc The Java classfile from where constant pool information
	  * can be retrieved.
	  * @param def The stream with the binary data.
	  */
	public JavaMethodInfo(JavaClass jc, DataInputStream def)
		throws IOException {
		super();
		access_flags=def.readShort();
		name_index=def.readShort();
		descriptor_index=def.readShort();
		attributes_count=def.readShort();
		attributes=new JavaAttributeInfo[attributes_count];
		for (int i=0; i<attributes_count; i++) {
			attributes[i]=new JavaAttributeInfo(jc, def);
		}
		// Both indexes must point at UTF-8 constants; any other entry type, or an empty slot,
		// makes the cast or lookup fail.
		name=((JavaConstantUtf8)jc.constant_pool[name_index]).string;
		descriptor=((JavaConstantUtf8)jc.constant_pool[descriptor_index]).string;
	}
}
