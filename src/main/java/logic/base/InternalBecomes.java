/*
 * Holds trivially when its temporal term evaluates to zero, and otherwise behaves as its effect
 * formula right. Evaluation, application and splitting all branch on time.evaluate(interpretation)
 * == 0. If the time has several possible values, evaluate answers UNKNOWN and apply defers by
 * setting applyAgain, while evaluateSimple lets the MultipleValuesTimeException propagate. The TeX
 * form is if(time>0, right).
 */
package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;

public final class InternalBecomes extends InternalFormula {

  // Attributes ================================================================

  /** The time of application of the effect. */
  private final TemporalTerm time;
  /** The effect. */
  private final InternalFormula right;

  // Manipulators ==============================================================

  public TemporalTerm getTime() {
    return time;
  }

  public InternalFormula getRight() {
    return right;
  }

  @Override
public boolean containsVariable(Variable x) {
    return time.containsVariable(x) || right.containsVariable(x);
  }

  // Evaluation ================================================================

  @Override
public boolean findSplit
      (Interpretation interpretation, SplitPointEvaluator spe) throws NotWFFException {
    // Splitting is only sought inside right while the whole formula is still UNKNOWN; once it is
    // known there is nothing to split.
    if (evaluate(interpretation) != Truth.UNKNOWN) {
      return false;
    }

    return right.findSplit(interpretation, spe);
  }

  @Override
public Truth evaluate(Interpretation interpretation)
      throws NotWFFException {
    try {
      // At time zero the formula is TRUE whatever right evaluates to.
      if (time.evaluate(interpretation) == 0) {
        return Truth.TRUE;
      } else {
        return right.evaluate(interpretation);
      }
    } catch (MultipleValuesTimeException e) {
      return Truth.UNKNOWN;
    }
  }

  @Override
public boolean evaluateSimple(Interpretation interpretation)
      throws NotWFFException, MultipleValuesTimeException {
    if (time.evaluate(interpretation) == 0) {
      return true;
    } else {
      return right.evaluateSimple(interpretation);
    }
  }

  @Override
public boolean apply(Interpretation interpretation, boolean make)
      throws ContradictionException, NotWFFException {
    try {
      if (time.evaluate(interpretation) == 0) {
        // Making it true at time zero needs no change, so false reports that nothing was modified.
        if (make) {
          return false;
        } else {
          // The formula is already TRUE at time zero, so it cannot be made false.
          throw new FormulaContradictionException(make, "Tried to make formula false at time zero\n", this, interpretation);
        }
      } else {
        return right.apply(interpretation, make);
      }
    } catch (MultipleValuesTimeException e) {
      // The time is not yet unique; the interpretation is flagged for another pass and no change
      // is reported.
      interpretation.applyAgain = true;
      return false;
    }
  }

  // General operations ========================================================

  @Override
public int getpri() {
    return MAXPRI;
  }

  @Override
public boolean equals(Object o) {
    return o instanceof InternalBecomes && equals((InternalBecomes) o);
  }

  public boolean equals(InternalBecomes ob) {
    return time.equals(ob.time)
        && right.equals(ob.right);
  }

  @Override
public void appendtex(StringBuffer buf) {
    buf.append("\\textit{if}(");
    time.appendtex(buf);
    buf.append(">0, ");
    right.appendtex(buf);
    buf.append(")");
  }

  // Simplification ============================================================

  @Override
public InternalFormula simplified() {
    InternalFormula simright = right.simplified();
    // Only the effect is simplified; the temporal term is reused as is.
    return new InternalBecomes(time, simright);
  }

  // Visitor pattern ===========================================================

  @Override
public Object accept(LogicFormulaVisitor lsv, Object arg) {
    return lsv.visit(this, arg);
  }

  // Containment within event calculus =========================================

  @Override
public boolean containsComplex() {
    // Only the effect decides complexity; the temporal term is not considered.
    return right.containsComplex();
  }

  // Creation ==================================================================

  public InternalBecomes(TemporalTerm time, InternalFormula right) {

    // Immutable
    this.time = time;
    this.right = right;
  }
}
