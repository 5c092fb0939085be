package util.java;

import java.io.IOException;
import java.io.InputStream;

/** 
  * Auxiliary class for reading a fixed number of bytes,
  * checking for end-of-file conditions.
  */
public class FileReader {

	/**
	 * Read some bytes from a stream.
	 * @param def The stream
	 * @param len The number of bytes we want
	 * @return Byte-array with the contents
	 */
	public byte[] read(InputStream def, int len) throws IOException {
		// Loops because one read() may return fewer bytes than asked; a stream that ends early
		// throws instead of returning a short array.
		byte buffer[]=new byte[len];
		int pos=0;
		while (pos<len) {
			int l=def.read(buffer, pos, len-pos);
			if (l<0) { throw new IOException("End of file"); }
			pos+=l;
		}
		return buffer;
	}
}
