package logic.base;

/** This class is used to signal when formulas or terms cannot be evaluated to
* constants.
 */

public abstract class NotEvaluableException extends Exception {
    /**
     * Abstract, so only subclasses such as NotWFFException are thrown.
     */
    public NotEvaluableException() { super(); }
    public NotEvaluableException(String s) { super(s); }
}
