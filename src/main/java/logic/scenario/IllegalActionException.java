/*
 * Carries an optional offending Action; toString prints that action's name when present, otherwise
 * the default text built from the message.
 */
package logic.scenario;

/**
 * This exception signals an illegal action.
 */
public final class IllegalActionException extends Exception {
  private final Action act;

  public String toString() {
    if (act != null) {
      return act.toString();}
    else {
      return super.toString();}
  }

  public IllegalActionException(Action a) {
    super();
    act = a;}

  public IllegalActionException(String s) {
    super(s);
    act = null;}

}
