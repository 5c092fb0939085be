package logic.reasoning;

/**
 * Occlusion was asked for after the last time point up to which occlusion is assumed (maxocc).
 */
public class MaxoccException extends Exception {

  /**
   * The description becomes the exception's message unchanged.
   */
  public MaxoccException(String description) {
    super(description);
  }
}
