/*
 * A goal formula that is TRUE only when the wrapped formula evaluates TRUE in each of the
 * interpretation's goal interpretations, and FALSE otherwise. It never offers a split point and
 * counts as basic rather than complex. apply does not push values into the wrapped formula. It
 * only checks the requested value against the current evaluation and raises a
 * GenericContradictionException when they disagree.
 */
package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;

public final class InternalGoal extends InternalFormula {

  // Attributes ================================================================

  /** The goal.  Formula. */
  private final InternalFormula goal;

  // Manipulators ==============================================================

  public InternalFormula getGoal() {
    return goal;
  }

  @Override
public boolean containsVariable(Variable x) {
    return goal.containsVariable(x);
  }

  // Evaluation ================================================================

  @Override
public boolean findSplit
      (Interpretation interpretation, SplitPointEvaluator spe) throws NotWFFException {
    // No split point is ever offered inside a goal.
    return false;
  }

  @Override
public Truth evaluate(Interpretation interpretation)
      throws NotWFFException {
    // True only if the goal is true in every goal interpretation
    Interpretation[] goalinterpretations = interpretation.goalinterpretations;
    // With no goal interpretations the result is TRUE. An UNKNOWN sub-result counts as FALSE, so
    // [TRUE, UNKNOWN] gives FALSE.
    for (int i = 0; i < goalinterpretations.length; ++i) {
      Interpretation goalinterpretation = goalinterpretations[i];
      Truth sub = goal.evaluate(goalinterpretation);
      if (sub != Truth.TRUE) {
        if (sub == Truth.FALSE) {
          return sub;
        }
        return Truth.FALSE;
      }
    }

    return Truth.TRUE;
  }

  @Override
public boolean evaluateSimple(Interpretation interpretation)
      throws NotWFFException, MultipleValuesTimeException {
    Interpretation[] goalinterpretations = interpretation.goalinterpretations;
    for (int i = 0; i < goalinterpretations.length; ++i) {
      Interpretation goalinterpretation = goalinterpretations[i];
      // Uses three-valued evaluate on each goal interpretation, so any result other than TRUE,
      // including UNKNOWN, gives false.
      Truth sub = goal.evaluate(goalinterpretation);
      if (sub != Truth.TRUE) {
        return false;
      }
    }

    return true;
  }

  @Override
public boolean apply(Interpretation interpretation, boolean make)
      throws ContradictionException, NotWFFException {
    // No "upward propagation" here; the formula is atomic to its container.

    Truth current = evaluate(interpretation);
    // Already TRUE: making it true changes nothing, while making it false contradicts the goal.
    if (current == Truth.TRUE) {
      if (make) {
        return false;
      }
      throw new GenericContradictionException("Contradiction in goal");
    } else if (current == Truth.FALSE) {
      // Already FALSE: making it true contradicts the goal, while making it false changes nothing.
      if (make) {
        throw new GenericContradictionException("Contradiction in goal");
      }
      return false;
    } else {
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
    return o instanceof InternalGoal && equals((InternalGoal) o);
  }

  public boolean equals(InternalGoal ob) {
    return goal.equals(ob.goal);
  }

  @Override
public void appendtex(StringBuffer buf) {
    buf.append("\\textsf{goal}(");
    goal.appendtex(buf);
    buf.append(")");
  }

  // Simplification ============================================================

  @Override
public InternalFormula simplified() {
    InternalFormula simgoal = goal.simplified();
    // A new wrapper is always built, even when simplification leaves the goal unchanged.
    return new InternalGoal(simgoal);
  }

  // Visitor pattern ===========================================================

  @Override
public Object accept(LogicFormulaVisitor lsv, Object arg) {
    return lsv.visit(this, arg);
  }

  // Containment within event calculus =========================================

  @Override
@SuppressWarnings("static-method")
public boolean containsComplex() {
    // Because this is false, conjunction and disjunction simplification leave a goal part in place
    // instead of moving it to the end.
    return false;
  }

  // Creation ==================================================================

  public InternalGoal(InternalFormula goal) {
    // Immutable
    this.goal = goal;
  }
}
