package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for long constants.
  */
public class JavaConstantLong
	extends JavaConstantPoolInfo
	implements Serializable {
	public final long value;
	/**
	  * @param def The stream with the binary data.
	  */
	public JavaConstantLong(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		// Reads an 8-byte big-endian long; the entry takes two pool slots.
		value=def.readLong();
	}
}
