package util.java;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/** 
  * Holds the binary representation of attributes
  * contained in Java class files.
  */
public class JavaAttributeInfo
	implements Serializable {
	/** Index in the constant pool which gives
	  * us the name of the attribute.
	  */
	public final short attribute_name_index;

	/** Length of the data
	  */
	public final int attribute_length;

	/** Actual data
	  */
	public final byte[] info;

	/** Property for name.
	  * @return Constant pool name
	  */
	public String getName() { return(name); }
	public final String name;

	public String toString() {
		return("JavaAttributeInfo[" + getName() + "]");
	}

	/** 
	  * Create a new instance of this class by reading data from
	  * an input stream.
	  * @param jc The Java class from where constant pool information
	  * can be retrieved.
	  * @param def The stream with the binary data.
	  */
	public JavaAttributeInfo(JavaClass jc, DataInputStream def)
		throws IOException {
		super();
		// The name index is read as a signed short, so pool indexes above 32767 come out negative.
		attribute_name_index=def.readShort();
		attribute_length=def.readInt();
		// The body is read in full, with short reads retried, so the stream lands on the next
		// structure.
		info=new byte[attribute_length];
		int pos=0;
		while(pos<attribute_length) {
			int l=def.read(info, pos, attribute_length-pos);
			if (l<0) { throw new IOException("End of file"); }
			pos+=l;
		}
		// The name lookup needs the constant pool, so attributes can only be parsed once the pool
		// has been read.
		name=((JavaConstantUtf8)jc.constant_pool[attribute_name_index]).string;
	}
}
