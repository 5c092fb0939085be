package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for name and type constants.
  */
public class JavaConstantNameAndType
	extends JavaConstantPoolInfo
	implements Serializable {
	/** Index of name table
	  */
	public final short name_index;
	/** Index of type table at byte 3
	  */
	public final short descriptor_index;
	public JavaConstantNameAndType(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Both values are UTF-8 pool indexes, read in this order: the name first, then the
		// descriptor.
		name_index=def.readShort();
		descriptor_index=def.readShort();
	}
}
