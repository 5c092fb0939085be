package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for double constants.
  */
public class JavaConstantDouble
	extends JavaConstantPoolInfo
	implements Serializable {
	public final double value;
	/**
	  * @param def The stream with the binary data.
	  */
	public JavaConstantDouble(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Reads an 8-byte big-endian IEEE double; the entry takes two pool slots.
		value=def.readDouble();
	}
}
