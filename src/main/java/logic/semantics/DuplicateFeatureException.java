package logic.semantics;

/** 
 * the attachment wants to define a feature that is already there.
 *
 */
public class DuplicateFeatureException extends SemanticException {
  final String featurename;
/**
 * The message exists only in toString; getMessage() returns null because no message reaches the
 * superclass.
 */
public String toString() {
  return "This semantic attachment wants to define a feature called '"+featurename+"', but an item with that name is already defined.";
}
public DuplicateFeatureException(String featurename) { this.featurename = featurename; }
}
