package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for float constants.
  */
public class JavaConstantFloat
	extends JavaConstantPoolInfo
	implements Serializable {
	public final float value;
	/**
	  * @param def The stream with the binary data.
	  */
	public JavaConstantFloat(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Reads a 4-byte big-endian IEEE float.
		value=def.readFloat();
	}
}
