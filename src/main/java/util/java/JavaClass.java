package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Java class for representing a binary Java class file.
  */
public class JavaClass
	implements Serializable {
	public static final int ACC_PUBLIC		=0x0001;
	public static final int ACC_FINAL		=0x0010;
	public static final int ACC_SUPER		=0x0020;
	public static final int ACC_INTERFACE	=0x0200;
	public static final int ACC_ABSTRACT  =0x0400;

	/** Descriptor of this class
	  */
	public final String descriptor;

	/** Property for descriptor
	  * @return Descriptor
	  */
	public String getDescriptor() { return(descriptor); }

	/** Minor version 
	  */
	public final short minor_version;

	/** Major version 
	  */
	public final short major_version;

	/** Number of elements in constant pool
	  */
	public final short constant_pool_count;

	/** The constant pool
	  */
	public final JavaConstantPoolInfo constant_pool[];

	/** Access flags
	  */
	public final short access_flags;

	/** Name of class
	  */
	public final short this_class;

	/** Name of super class
	  */
	public final short super_class;

	/** Number of interfaces
	  */
	public final short interfaces_count;

	/** Interface pointers for this class.
	  */
	public final short interfaces[];

	/** Number of fields
	  */
	public final short fields_count;

	/** Field definitions (const)
	  */
	public final JavaFieldInfo fields[];

	/** Number of methods
	  */
	public final short methods_count;

	/** Method definitions (const).
	  */
	public final JavaMethodInfo methods[];

	/** Number of attributes
	  */
	public final short attributes_count;

	/** Attributes (const)
	  */
	public final JavaAttributeInfo attributes[];

	public String toString() {
		return("JavaClass["+descriptor+"]");
	}

	/** 
	  * Create a new instance of this class by reading data from
	  * an input stream.
	  * @param descriptor Descriptor to pretend this came from
	  * @param def The stream with the binary data.
	  */
	public JavaClass(String descriptor, DataInputStream def)
		throws IOException {
		super();
		this.descriptor=descriptor;
		int i;
		i=def.readInt();
		// The magic word 0xCAFEBABE must come first; any other value stops parsing before anything
		// else is read.
		if (i!=0xcafebabe) { throw new IOException("Wrong magic number: "+i); }
		minor_version=def.readShort();
		major_version=def.readShort();
		constant_pool_count=def.readShort();
		// Slot 0 is never filled; pool indexes start at 1 as in the class-file format.
		constant_pool=new JavaConstantPoolInfo[constant_pool_count];
		for (i=1; i<constant_pool_count; i++) {
			constant_pool[i]=JavaConstantPoolInfo.readfrom(this, def);
			if (constant_pool[i] instanceof JavaConstantLong
				|| constant_pool[i] instanceof JavaConstantDouble) {
				i++;
			}
		}
		// The fields below are read in class-file order, and fields, methods and attributes
		// resolve names through the already filled pool.
		access_flags=def.readShort();
		this_class=def.readShort();
		super_class=def.readShort();
		interfaces_count=def.readShort();
		interfaces=new short[interfaces_count];
		for (i=0; i<interfaces_count; i++) {
			interfaces[i]=def.readShort();
		}
		fields_count=def.readShort();
		fields=new JavaFieldInfo[fields_count];
		for (i=0; i<fields_count; i++) {
			fields[i]=new JavaFieldInfo(this, def);
		}
		methods_count=def.readShort();
		methods=new JavaMethodInfo[methods_count];
		for (i=0; i<methods_count; i++) {
			methods[i]=new JavaMethodInfo(this, def);
		}
		attributes_count=def.readShort();
		attributes=new JavaAttributeInfo[attributes_count];
		for (i=0; i<attributes_count; i++) {
			attributes[i]=new JavaAttributeInfo(this, def);
		}
	}
}
