package util.java;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** 
  * Special {@link FileInputStream} remembering current offset.
  * Used for read zip-files.
  */
public class OffsetFileInputStream
	extends FileInputStream {
	/**
	 * Counts bytes consumed since the file was opened; it is an int, so offsets wrap beyond 2 GB.
	 */
	private int offset=0;

	/**
	 * Each read method adds only the bytes the underlying stream actually delivered, so offset()
	 * is always the position of the next byte to be read.
	 */
	public int read() throws IOException {
		int result;
		result=super.read();
		// End of stream (-1) leaves the offset unchanged.
		if (result>=0) {
			offset+=1;
		}
		return(result);
	}

	public int read(byte[] b) throws IOException {
		int result=super.read(b);
		// Only positive counts are added, so the -1 returned at end of stream never lowers the
		// offset.
		if (result>0) {
			offset+=result;
		}
		return(result);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int result=super.read(b, off, len);
		// A zero-length request returns 0 and leaves the offset as it was.
		if (result>0) {
			offset+=result;
		}
		return(result);
	}

	/**
	 * Skip a number of bytes.
	 */
	public long skip(long n) throws IOException {
		System.out.println("Skipping: "+n);
		long result=super.skip(n);
		// Adds the number of bytes actually skipped, not the number requested, so the offset stays
		// exact.
		offset+=(int)result;
		return(result);
	}

	/** 
	  * Current offset.
	  * @return Property.
	  */
	public int offset() { return(offset); }

	/**
	  * Same constructor explanation as for {@link FileInputStream}.
	  * @param name Name of file
	  */
	public OffsetFileInputStream(String name)
		throws FileNotFoundException {
		// Every constructor starts the count at 0. With a FileDescriptor that is the descriptor's
		// current position, which need not be the start of the file.
		super(name);
	}

	/**
	  * Same constructor explanation as for {@link FileInputStream}.
	  * @param file Handle to file.
	  */
	public OffsetFileInputStream(File file)
		throws FileNotFoundException {
		super(file);
	}

	/**
	  * Same constructor explanation as for {@link FileInputStream}.
	  * @param fd Handle to file.
	  */
	public OffsetFileInputStream(FileDescriptor fd)
		throws FileNotFoundException {
		super(fd);
	}
}
