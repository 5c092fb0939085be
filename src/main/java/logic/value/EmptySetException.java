package logic.value;

/**
 * A class for signaling that it is not possible to
 * return a non-empty set of possible elements for a {@link HasValue} expression.
 *
 */
public class EmptySetException extends RuntimeException {

    /**
     * Unchecked, so methods need not declare it.
     */
    public EmptySetException() { super(); }

    public EmptySetException(String message) { super(message); }


}
