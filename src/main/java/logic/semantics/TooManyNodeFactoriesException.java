package logic.semantics;

/** 
 * This is thrown when the registered attachment defined several different
 * types of interpretation (search space) nodes.
 *
 */
public class TooManyNodeFactoriesException extends SemanticException {
/** 
 * This is thrown when the registered attachment defined several different
 * types of interpretation (search space) nodes.
 *
 */
public TooManyNodeFactoriesException(String msg) { super(msg); }
}
