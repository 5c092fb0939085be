package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

/**
 * Contract kept by the subclasses. evaluate is three-valued. apply returns whether it changed the
 * interpretation. It sets interpretation.applyAgain when the value cannot be decided yet, and it
 * throws ContradictionException when the requested value is impossible.
 */
public abstract class InternalFormula extends LogicFormula {

  /** Evaluates this formula.
   * @throws NotWFFException if the formula could not be evaluated.
   */
  public abstract Truth evaluate(Interpretation interpretation)
      throws NotWFFException;

  /** Evaluates this formula.
   * @throws NotWFFException if the formula could not be evaluated.
   * @throws MultipleValuesTimeException if some time point in the domain was not unique
   * and the evaluation could not be completed based on that fact.  */
  public abstract boolean evaluateSimple(Interpretation interpretation)
      throws NotWFFException, MultipleValuesTimeException;

  // Application ===============================================================

  /**
   * Applies this formula to an interpretation, setting it to the given value.
   * @throws NotWFFException if the formula could not be applied.
   */
  public abstract boolean apply(Interpretation interpretation, boolean make) throws
      ContradictionException, NotWFFException;

  // Splitting =================================================================

  /**
   * Identifies a point in time at which this formula is currently unknown,
   * for splitting.
   */
  public abstract boolean findSplit(
      Interpretation interpretation, SplitPointEvaluator spe)
      throws NotWFFException;

  // Simplification ============================================================

  public abstract InternalFormula simplified();

  // "General Logic" operations ================================================

public InternalFormula inegated() {
    // Wraps this formula without simplifying it; callers that need a reduced form call
    // simplified() on the result.
    return new InternalNegation(this);
  }

  // Containment within event calculus =========================================

  /**
   * Returns <tt>true</tt> iff this formula contains some formula outside our
   * basic propositional logic.
   */
  public abstract boolean containsComplex();

  // Printing ==================================================================

  public abstract void appendtex(StringBuffer buf);
}
