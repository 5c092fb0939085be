/*
 * A NotWFFException subtype, built with or without a detail message.
 */
package logic.base;

public class UnboundVariableException extends NotWFFException {
	public UnboundVariableException() {
	}

	public UnboundVariableException(String o) {
		super(o);
	}
}
