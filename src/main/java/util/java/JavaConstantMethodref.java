package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for method constants.
  */
public class JavaConstantMethodref
	extends JavaConstantPoolInfo
	implements Serializable {
	/** Index to class
	  */
	public final short class_index;
	public final short name_and_type_info;
	/**
	  * @param def The stream with the binary data.
	  */
	public JavaConstantMethodref(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Both values are pool indexes, read in this order: the class first, then the
		// name-and-type entry.
		class_index=def.readShort();
		name_and_type_info=def.readShort();
	}
}
