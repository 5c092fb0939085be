package logic.semantics;

/**
 * 
 * Something's wrong with this propagator.
 *
 */
public class NoPropagatorException extends SemanticException {
/**
 * 
 * Something's wrong with this propagator.
 *
 */
public NoPropagatorException(String msg) { super(msg); }
}
