package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for field information
  */
public class JavaFieldInfo
	implements Serializable {
	public static final int ACC_PUBLIC		=0x0001;
	public static final int ACC_PRIVATE   =0x0002;
	public static final int ACC_PROTECTED	=0x0004;
	public static final int ACC_STATIC		=0x0008;
	public static final int ACC_FINAL		=0x0010;
	public static final int ACC_VOLATILE	=0x0040;
	public static final int ACC_TRANSIENT	=0x0080;

	/**
	  * Short name of field
	  */
	public final String name;

	/** Property for name.
	  * @return Short name
	  */
	public String getName() { return(name); }

	/**
	  * Descriptor of field
	  */
	public final String descriptor;

	/** Property for descriptor.
	  * @return Descriptor
	  */
	public String getDescriptor() { return(descriptor); }

	/**
	  * Access flags for this field.
	  */
	public final short access_flags;

	/**
	  * Name of field
	  */
	public final short name_index;

	/**
	  * Descriptor of field
	  */
	public final short descriptor_index;

	/**
	  * Number of field attributes
	  */
	public final short attributes_count;

	/**
	  * Attributes of field
	  */
	public final JavaAttributeInfo[] attributes;

	public String toString() {
		return("JavaFieldInfo[" + name + "]");
	}
	/** 
	  * Create a new instance of this class by reading data from
	  * an input stream.
	  * @param jc The Java class from where constant pool information
	  * can be retrieved.
	  * @param def The stream with the binary data.
	  */
	public JavaFieldInfo(JavaClass jc, DataInputStream def)
		throws IOException {
		super();
		access_flags=def.readShort();
		name_index=def.readShort();
		descriptor_index=def.readShort();
		// The attributes are read before the names are resolved; this only keeps the stream order
		// and does not depend on them.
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
