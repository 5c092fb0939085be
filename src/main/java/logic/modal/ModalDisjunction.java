/*
 * Represents a two-operand "or" over modal formulas and rewrites it when a state is applied or
 * when constants become known. progress, progressSimplify and simplify share one pattern. Each
 * rewrites the left operand, short-circuits on the shared TRUE/FALSE singletons, then rewrites the
 * right, and builds a new node only when an operand changed. substitute maps both operands without
 * short-circuiting.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

public class ModalDisjunction extends ModalFormula {

  private final ModalFormula left;
  private final ModalFormula right;

  public ModalFormula progress(final StateInterpretation prev,
                               final int i) throws NotWFFException {
    final ModalFormula left_new = left.progress(prev,i);
    // FALSE is the identity of "or", so the disjunction collapses to the right operand's
    // progressed form; e.g. (a | b) with a going to FALSE yields progressed b.
    if (left_new == FALSE) return right.progress(prev,i);
    // A TRUE left side satisfies the whole disjunction and the right side is never progressed.
    if (left_new == TRUE)  return TRUE;
    final ModalFormula right_new = right.progress(prev,i);
    if (right_new == FALSE) return left_new;
    if (right_new == TRUE)  return TRUE;
    // Unchanged operands return this, keeping identity for the == checks in parent nodes.
    if (left_new == left && right_new == right) return this;
    return new ModalDisjunction(left_new, right_new);
  }

  public ModalFormula progressSimplify(final StateInterpretation prev,
                                       final int i) throws NotWFFException {
    final ModalFormula left_new = left.progressSimplify(prev,i);
    if (left_new == FALSE) return right.progressSimplify(prev,i);
    if (left_new == TRUE)  return TRUE;
    final ModalFormula right_new = right.progressSimplify(prev,i);
    if (right_new == FALSE) return left_new;
    if (right_new == TRUE)  return TRUE;
    if (left_new == left && right_new == right) return this;
    return new ModalDisjunction(left_new, right_new);
  }

  public final String toString(final boolean unicode) {
    final StringBuffer res = new StringBuffer();
    res.append("(");
    res.append(left.toString(unicode));
    // U+2228 is the logical-or sign; plain mode uses "|".
    res.append(unicode?" \u2228 ":" | ");
    res.append(right.toString(unicode));
    res.append(")");
    return res.toString();
  }

  public final String toLispString() {
    final StringBuffer res = new StringBuffer();
    res.append("(or ");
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
    if (left2 == left && right2 == right) return this;
    return new ModalDisjunction(left2,right2);
  }

  public int count() {
    // Counts this node plus every node of both operands.
    return 1 + left.count() + right.count();
  }

  public ModalFormula simplify(final StateInterpretation context)
    throws NotWFFException {
    final ModalFormula left2 = left.simplify(context);
    // Same short-circuit order as progress, but against the context instead of a state.
    if (left2 == FALSE) return right.simplify(context);
    if (left2 == TRUE) return TRUE;
    final ModalFormula right2 = right.simplify(context);
    if (right2 == FALSE) return left2;
    if (right2 == TRUE) return TRUE;
    if (left2 == left && right2 == right) return this;
    return new ModalDisjunction(left2,right2);
  }

  public ModalDisjunction(final ModalFormula left, final ModalFormula right) {
    this.left = left;
    this.right = right;
  }

}
