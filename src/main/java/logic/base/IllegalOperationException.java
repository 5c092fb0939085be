/*
 * Unchecked error for calls into methods that have no implementation; toString puts a request for
 * a bug report with a full stack trace before the inherited text.
 */
package logic.base;

import util.ProgramError;

public class IllegalOperationException extends ProgramError {

  @Override
public String toString() {
    return "This method is not implemented in VITAL and should never have been called.\n" +
        "This is a bug in VITAL; please report it, with a complete stack trace, to:\n" +
        "   support@maintainer.example\n" +
        "\n" +
        super.toString();
  }

  public IllegalOperationException() {
  }

  public IllegalOperationException(String s) {
    super(s);
  }
}
