/*
 * A NotWFFException subtype, so the same handlers that catch NotWFFException catch it.
 */
package logic.base;

public class NegativeTimeException extends NotWFFException {
    public NegativeTimeException() {}
    public NegativeTimeException(String message) { super(message); }
}
