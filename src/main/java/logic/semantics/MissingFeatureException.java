/*
 * Exception reporting that a semantic attachment needs a feature with given argument and value
 * domains. toString builds the message: feature f with argument domains A and B and value V gives
 * "...a feature 'f' taking the argument types (A, B) and returning the type 'V'.". The constructor
 * passes no message to the superclass, so the text exists only in toString.
 */
package logic.semantics;

/** 
 * the attachment is missing a feature that it needs.
 *
 */
public class MissingFeatureException extends SemanticException {
	final String featurename;
	final String[] argdomainnames;
    final String valuedomainname;
    @Override public String toString() {
      StringBuffer b = new StringBuffer();
      b.append("This semantic attachment requires a feature '");
      b.append(featurename);
      b.append("' taking the argument types (");
      for (int i=0;i<argdomainnames.length;i++) {
        if (i>0) b.append(", ");
        b.append(argdomainnames[i]);
      }
      b.append(") and returning the type '");
      b.append(valuedomainname);
      b.append("'.");
      return b.toString();
    }
    public MissingFeatureException(String featurename, String[] argdomainnames, String valuedomainname) { 
     this.featurename = featurename;
     this.argdomainnames = argdomainnames;
     this.valuedomainname = valuedomainname;
    }
}
