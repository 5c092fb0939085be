/*
 * Checked exception with an optional detail message and no other state.
 */
package logic.base;

public class UnknownButNoSplitpointException extends Exception {
	public UnknownButNoSplitpointException() {
	}

	public UnknownButNoSplitpointException(String o) {
		super(o);
	}
}
