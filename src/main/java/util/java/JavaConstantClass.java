package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for class constants.
  */
public class JavaConstantClass
	extends JavaConstantPoolInfo
	implements Serializable {
	/** Index of name table
	  */
	public final short name_index;
	public JavaConstantClass(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Pool index of a UTF-8 constant holding the class name.
		name_index=def.readShort();
	}
}
