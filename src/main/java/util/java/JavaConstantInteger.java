package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for integer constants.
  */
public class JavaConstantInteger
	extends JavaConstantPoolInfo
	implements Serializable {
	public final int value;
	/**
	  * @param def The stream with the binary data.
	  */
	public JavaConstantInteger(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Reads a 4-byte big-endian signed int.
		value=def.readInt();
	}
}
