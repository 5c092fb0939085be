package util.java;

import java.io.IOException;
import java.io.Writer;

/** 
* Writer which sits on top of another writer, writing pending headers
* only once it gets something to print.
 */
public class HeaderWriter extends Writer {
	private final Writer wr;
	private final String[] headers;
	private final boolean[] written;
	private final int levels;
	private boolean allwritten;

	/** 
	  * Set the header at a given level. Setting
	  * a header will also clear any headers
	  * deeper in the tree.
	  * @param level Level of header.
	  * @param name The header contents.
	  */
	public void header(int level, String name) {
		// Levels run from 0 to levels-1; anything larger is rejected.
		if (level<levels) {
			headers[level]=name;
			allwritten=false;
			written[level]=false;
			// Deeper headers are cleared and marked written, so a stale child header never prints
			// under a new parent.
			for (int i=level + 1; i<levels; i++) {
				written[i]=true;
				headers[i]=null;
			}
		} else { throw new IllegalArgumentException("Max level is "+(levels - 1)+"; used level "+ level); }
	}

	public void write(char cbuf[], int off, int len) throws IOException {
		// Pending headers go out in level order just before the first real output; a header set
		// but never followed by output is never printed.
		if (!allwritten) {
			for (int i=0; i<levels; i++) {
				if ((!written[i]) && (headers[i]!=null)) {
					wr.write(headers[i]);
					written[i]=true;
				}
			}
			allwritten=true;
		}
		wr.write(cbuf, off, len);
	}

	public void flush() throws IOException {
		wr.flush();
	}

	public void close() throws IOException {
		wr.close();
	}

	public HeaderWriter(Writer wr, int levels) {
		this.wr=wr;
		this.levels=levels;
		this.headers=new String[levels];
		this.written=new boolean[levels];
		// All slots start as written, so nothing is emitted before header() is called.
		for (int i=0; i<levels; i++) {
			written[i]=true;
		}
		allwritten=true;
	}
}
