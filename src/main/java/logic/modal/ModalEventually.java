/*
 * Represents "eventually φ" and rewrites it when a state is applied. progress unfolds it as "φ
 * now, or eventually φ later". A TRUE operand discharges it, a FALSE one leaves it pending
 * unchanged, and anything else becomes a disjunction of the progressed operand with this same
 * node. simplify only folds a constant operand and never unfolds.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

public class ModalEventually extends ModalFormula {

  private final ModalFormula right;

  public ModalFormula progress(final StateInterpretation prev,
                               final int i) throws NotWFFException {
    final ModalFormula right_new = right.progress(prev,i);
    // The operand failed in this state, so the obligation carries over to the next state
    // unchanged.
    if (right_new == FALSE) return this;
    if (right_new == TRUE)  return TRUE;
    if (right_new == FALSE) return this;
    // Keeping this node as the right disjunct makes the obligation persist if the progressed
    // operand later becomes FALSE; e.g. eventually p with p progressing to q gives (q | eventually
    // p).
    return new ModalDisjunction(right_new, this);
  }

  public ModalFormula progressSimplify(final StateInterpretation prev,
                               final int i) throws NotWFFException {
    final ModalFormula right_new = right.progressSimplify(prev,i);
    if (right_new == FALSE) return this;
    if (right_new == TRUE)  return TRUE;
    if (right_new == FALSE) return this;
    return new ModalDisjunction(right_new, this);
  }

  public final String toString(final boolean unicode) {
    final StringBuffer res = new StringBuffer();
    res.append("(eventually ");
    res.append(right.toString(unicode));
    res.append(")");
    return res.toString();
  }

  public final String toLispString() {
    final StringBuffer res = new StringBuffer();
    res.append("(eventually ");
    res.append(right.toLispString());
    res.append(")");
    return res.toString();
  }

  public ModalFormula substitute(final Substitution subst,
                                 final StateInterpretation context) {
    final ModalFormula right2 = right.substitute(subst,context);
    // A new node is built only when the operand changed.
    if (right2 != right) {
      return new ModalEventually(right2);
    } else {
      return this;
    }
  }

  public int count() {
    return 1 + right.count();
  }

  public ModalFormula simplify(final StateInterpretation context)
    throws NotWFFException {
    final ModalFormula right2 = right.simplify(context);
    // A constant operand settles the formula outright, so eventually FALSE is FALSE and eventually
    // TRUE is TRUE.
    if (right2 == FALSE) return FALSE;
    if (right2 == TRUE) return TRUE;
    if (right2 == right) return this;
    return new ModalEventually(right2);
  }

  public ModalEventually(final ModalFormula right) {
    this.right = right;
  }
}
