package logic.scenario;

import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.InternalFormula;
import logic.base.NotEvaluableException;
import logic.base.NotWFFException;
import logic.base.Texified;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

/** Class {@code Constraint} represents a statement of the form
 * {@code constr <formula>}.
 *
 * @see Scenario
 */

public final class Constraint implements Serializable, Texified {

  private final InternalFormula lf;

  /**
     Method apply applies the constraint's formula to the given interpretation and returns the result.
     @param interpret the interpretation
   @exception NotEvaluableException if the constraint's formula cannot be evaluated under the given interpretation.
 */
  public boolean apply(Interpretation interpret)
    throws NotEvaluableException, ContradictionException
    {
    // The second argument passed to the formula's apply is always true for constraints.
    return lf.apply(interpret,
                         true);
  }

  public InternalFormula getFormula()
    {return lf;}

  /**
   * The human-readable String representation of a Constraint.
   */
  public final String toString()
    {return toString(false);}

  /**
   * The human-readable String representation of a Constraint.
   */
  public String toString(boolean verbose)
    {return lf.toString(verbose);}

  /**
   * The machine-readable representation of a Constraint as a String
   * of the line that represents the @code{constr} statement.
   */
  public String scenarioString(boolean verbose)
    {return "constr "+lf.toString(verbose);}

  // Method findSplit delegates the search for a split point to the
  // constraint's formula.
  public boolean findSplit(Interpretation interpr, SplitPointEvaluator evaluator)
    throws NotWFFException
  {
    // Its result is whatever the formula's findSplit returns; the constraint adds nothing of its
    // own.
    return lf.findSplit(interpr, evaluator);
  }

  public void appendtex(StringBuffer stbuf)
    {lf.appendtex(stbuf);}

  /**
   * The formula is kept as given and never replaced after construction.
   */
  public Constraint (final InternalFormula lf)
    {this.lf=lf;}

} // of class Constraint
