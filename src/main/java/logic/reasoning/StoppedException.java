/*
 * Checked exception with an optional message and no extra state.
 */
package logic.reasoning;

public class StoppedException extends Exception {
	public StoppedException() {
		super();
	}
	public StoppedException(String message) {
		super(message);
	}
}
