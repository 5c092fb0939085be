/*
 * Tests a wrapped InternalFormula as a goal condition of the state given to progress. The result
 * is TRUE only when the formula is TRUE in each of that state's goal interpretations, otherwise
 * FALSE, so progression always yields a constant. simplify never decides it, and substitute passes
 * through to the wrapped formula.
 */
package logic.modal;

import logic.base.InternalFormula;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.Truth;
import logic.reasoning.Interpretation;
import logic.reasoning.StateInterpretation;

import util.ProgramError;

public class ModalGoal extends ModalFormula {
  private final InternalFormula goal;

  public ModalFormula progress(final StateInterpretation prev,
                               final int i) throws NotWFFException {
    final Interpretation[] goalinterpretations = prev.goalinterpretations;

    // Any value other than Truth.TRUE fails at once; with an empty goalinterpretations array the
    // loop is skipped and the result is TRUE.
    for (int j = 0; j<goalinterpretations.length; j++ ) {
      if (goal.evaluate(goalinterpretations[j]) != Truth.TRUE) {
        return FALSE;
      }
    }
    return TRUE;
  }

  public ModalFormula progressSimplify(final StateInterpretation prev,
                                       final int i) throws NotWFFException {
    final Interpretation[] goalinterpretations = prev.goalinterpretations;
    try {
      for (int j = 0; j<goalinterpretations.length; j++ ) {
        // Uses the boolean evaluateSimple instead of the three-valued Truth result of progress.
        if (!goal.evaluateSimple(goalinterpretations[j])) {
          return FALSE;
        }
      }
      return TRUE;
    } catch (MultipleValuesTimeException e) {
      throw new ProgramError ("Can't happen, only timepoint is constant zero: " + this);
    }
  }


  public final String toString(final boolean unicode) {
    final StringBuffer res = new StringBuffer();
    res.append("isgoal");
    res.append("(");
    res.append(goal);
    res.append(")");
    return res.toString();
  }

  public final String toLispString() {
    final StringBuffer res = new StringBuffer();
    res.append("(");
    res.append("isgoal");
    // The goal's text is quoted, so it appears as a string atom in the Lisp form.
    res.append(" \"");
    res.append(goal);
    res.append("\")");
    return res.toString();
  }

  public ModalFormula substitute(final Substitution subst,
                                 final StateInterpretation context) {
    // The cast presumes substituting an InternalFormula yields an InternalFormula.
    final InternalFormula newgoal =
      (InternalFormula) goal.substitute(subst);
    if (newgoal != goal) {
      return new ModalGoal(newgoal);
    } else {
      return this;
    }
  }

  public int count() {
    return 1;
  }

  public ModalFormula simplify(final StateInterpretation context)
    throws NotWFFException {
    // The goal is never folded here; only progression decides it.
    return this;
  }

  public ModalGoal(final InternalFormula left) {
    this.goal = left;
  }
}
