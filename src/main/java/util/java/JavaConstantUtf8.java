/*
 * Reads a constant-pool UTF-8 entry with readUTF, which takes a two-byte length and modified UTF-8
 * bytes, then interns the string.
 */
package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Data class for UTF-8 string constants.
  */
public class JavaConstantUtf8
	extends JavaConstantPoolInfo
	implements Serializable {
	public final String string;
	public JavaConstantUtf8(JavaClass jc, DataInputStream def)
		throws IOException {
		super(jc);
		string=def.readUTF().intern();
	}
}
