package logic.base;

/**
 * A quantified fluent formula, such as FluentExistentialValue. The subclass holds the variable
 * and the body.
 */
public abstract class FluentQuantified extends FluentFormula {

  /** A quantifier prints as {@code exists x [..]}, so it is atomic. */
  public int getpri() { return MAXPRI; }

  /** The quantifier symbol. */
  public abstract String getconn(boolean unicode);
}
