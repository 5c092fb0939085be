package logic.semantics;

/**
 * The abstract ancestor of all exceptions that occur when loading semantic 
 * attachments.
 *
 */
public abstract class SemanticException extends Exception {
public SemanticException(String msg) { super(msg); }
/**
 * Used by subclasses that build their message in toString instead.
 */
public SemanticException() { super(); }
}
