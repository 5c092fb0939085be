package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for string constants.
  */
public class JavaConstantString
	extends JavaConstantPoolInfo
	implements Serializable {
	/** Index to byte constant pool
	  */
	public final short string_index;
	/**
	  * @param def The stream with the binary data.
	  */
	public JavaConstantString(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Pool index of the UTF-8 constant holding the string's contents.
		string_index=def.readShort();
	}
}
