package logic.semantics;

/**
 * the attachment is missing a domain that it needs.
 *
 */
public class MissingDomainException extends SemanticException {
	final String domainname;
  /**
   * The message exists only in toString; getMessage() stays null.
   */
  public String toString() {
    return "This semantic attachment requires a value domain called '"+domainname+"'.";
  }
  public MissingDomainException(String domainname) { this.domainname = domainname; }
}
