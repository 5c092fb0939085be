/*
 * Three-valued truth object with indexes 0, 1 and 2 for false, true and unknown. The constructor
 * is private and only the three static constants call it, so comparisons in this class use
 * identity, and toString with or without the Unicode flag gives the same lowercase word.
 */
package logic.base;

import java.io.Serializable;

public class Truth implements Serializable {

	public static final Truth FALSE   = new Truth((byte)0);
	public static final Truth TRUE    = new Truth((byte)1);
	public static final Truth UNKNOWN = new Truth((byte)2);

	private final byte index;

	public byte getindex() {
		return index;
	}

	public boolean equals(Object o) {
		return this == o; // identity comparison; the three constants are the only instances
	}

	public String toString() {
		return this == FALSE ? "false" : this == TRUE ? "true" : "unknown";
	}

	public void appendtex(StringBuffer buf) {
		// Wraps the plain word in an italic TeX command, e.g. "\textit{unknown}".
		buf.append("\\textit{").append(toString()).append("}");
	}

	public final String toString(boolean useUnicode) {
		return this == FALSE ? "false" : this == TRUE ? "true" : "unknown";
	}

	private Truth(byte index) {
		this.index = index;
	}
}
