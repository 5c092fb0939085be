package logic.base;

/**
 * A contradiction described by its message alone.
 */
public class GenericContradictionException extends ContradictionException {

  public GenericContradictionException(String description) {
    // The description becomes the exception message, read through getMessage.
    super(description);
  }
}
