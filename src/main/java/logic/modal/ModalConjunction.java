/*
 * Represents a two-operand "and" over modal formulas and rewrites it when a state is applied or
 * when constants become known. progress, progressSimplify and simplify share one pattern. Each
 * rewrites the left operand, short-circuits on the shared TRUE/FALSE singletons, then rewrites the
 * right, and builds a new node only when an operand changed. substitute maps both operands without
 * short-circuiting.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

public class ModalConjunction extends ModalFormula {

  private final ModalFormula left;
  private final ModalFormula right;

  public ModalFormula progress(final StateInterpretation prev,
                               final int i) throws NotWFFException {
    final ModalFormula left_new = left.progress(prev,i);
    // A FALSE left side decides the conjunction, so the right side is never progressed; e.g. (a &
    // b) with a progressing to FALSE returns FALSE without touching b.
    if (left_new == FALSE) return FALSE;
    // TRUE is the identity of "and", so the result is just the right operand's progressed form.
    if (left_new == TRUE)  return right.progress(prev,i);
    final ModalFormula right_new = right.progress(prev,i);
    if (right_new == FALSE) return FALSE;
    if (right_new == TRUE)  return left_new;
    // Returning this when neither side changed preserves identity, which the == checks in parent
    // nodes rely on to avoid rebuilding.
    if (left_new == left && right_new == right) return this;
    return new ModalConjunction(left_new, right_new);
  }

  public ModalFormula progressSimplify(final StateInterpretation prev,
                                       final int i) throws NotWFFException {
    final ModalFormula left_new = left.progressSimplify(prev,i);
    if (left_new == FALSE) return FALSE;
    if (left_new == TRUE)  return right.progressSimplify(prev,i);
    final ModalFormula right_new = right.progressSimplify(prev,i);
    if (right_new == FALSE) return FALSE;
    if (right_new == TRUE)  return left_new;
    if (left_new == left && right_new == right) return this;
    return new ModalConjunction(left_new, right_new);
  }

  public final String toString(final boolean unicode) {
    final StringBuffer res = new StringBuffer();
    res.append("(");
    res.append(left.toString(unicode));
    // U+2227 is the logical-and sign; plain mode uses "&".
    res.append(unicode?" \u2227 ":" & ");
    res.append(right.toString(unicode));
    res.append(")");
    return res.toString();
  }

  public final String toLispString() {
    final StringBuffer res = new StringBuffer();
    res.append("(and ");
    res.append(left.toLispString());
    res.append(" ");
    res.append(right.toLispString());
    res.append(")");
    return res.toString();
  }

  public ModalFormula substitute(final Substitution subst,
                                 final StateInterpretation context) {
    final ModalFormula left2 = left.substitute(subst,context);
    final ModalFormula right2 = right.substitute(subst,context);
    // Both sides are always substituted, since no constant can arise here; a new node is built
    // only if a side changed.
    if (left2 == left && right2 == right) return this;
    return new ModalConjunction(left2,right2);
  }

  public int count() {
    // Counts this node plus every node of both operands, e.g. (a & b) over two leaf atoms gives 3.
    return 1 + left.count() + right.count();
  }

  public ModalFormula simplify(final StateInterpretation context)
    throws NotWFFException {
    final ModalFormula left2 = left.simplify(context);
    if (left2 == FALSE) return FALSE;
    if (left2 == TRUE) return right.simplify(context);
    final ModalFormula right2 = right.simplify(context);
    if (right2 == FALSE) return FALSE;
    if (right2 == TRUE) return left2;
    if (left2 == left && right2 == right) return this;
    return new ModalConjunction(left2,right2);
  }

  public ModalConjunction(final ModalFormula left, final ModalFormula right) {
    this.left = left;
    this.right = right;
  }
}
