/*
 * Unchecked exception carrying an optional message and no other state.
 */
package logic.base;

public class InfinityException extends RuntimeException {

  public InfinityException() {
  }

  public InfinityException(String s) {
    super(s);
  }
}
