package logic.semantics;

/** 
 * the attachment wants to define a domain that is already there.
 *
 */
public class DuplicateDomainException extends SemanticException {
  final String domainname;
/**
 * The message exists only in toString; getMessage() returns null because no message reaches the
 * superclass.
 */
public String toString() {
  return "This semantic attachment wants to define a domain called '"+domainname+"', which is already defined.";
}
public DuplicateDomainException(String domainname) { this.domainname = domainname; }
}
