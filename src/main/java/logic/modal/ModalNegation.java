/*
 * Represents the negation of one modal formula. The rewrites progress, progressSimplify and
 * simplify each rewrite the body and pass the result through negate, which folds the constants and
 * keeps this node when the body is unchanged. substitute likewise builds a new node only when the
 * body changes.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

/**
 * "not right". Negation commutes with progression, so each rewrite negates the rewritten body:
 * TRUE and FALSE swap, and an unchanged body gives this node back.
 */
public class ModalNegation extends ModalFormula {

  private final ModalFormula right;

  /**
   * Constants are checked by reference: a body that rewrites to TRUE gives FALSE. Any other new
   * body chooses its own negation, so when the new body is a ModalNegation, its negated call
   * returns its inner formula and the double negation collapses.
   */
  private ModalFormula negate(final ModalFormula right_new) {
    if (right_new == TRUE) return FALSE;
    if (right_new == FALSE) return TRUE;
    if (right_new == right) return this;
    return right_new.negated();
  }

  public ModalFormula progress(final StateInterpretation prev,
                               final int i) throws NotWFFException {
    return negate(right.progress(prev,i));
  }

  public ModalFormula progressSimplify(final StateInterpretation prev,
                                       final int i) throws NotWFFException {
    return negate(right.progressSimplify(prev,i));
  }

  public final String toString(final boolean unicode) {
    return "(" + (unicode ? "\u00ac" : "!") + right.toString(unicode) + ")";
  }

  public final String toLispString() {
    return "(not " + right.toLispString() + ")";
  }

  public ModalFormula substitute(final Substitution subst,
                                 final StateInterpretation context) {
    final ModalFormula right2 = right.substitute(subst,context);
    if (right2 == right) return this;
    return new ModalNegation(right2);
  }

  public int count() {
    // Counts this node plus every node of its body, so !true counts 2.
    return 1 + right.count();
  }

  /** A double negation gives back the body. */
  public ModalFormula negated() {
    return right;
  }

  public ModalFormula simplify(final StateInterpretation context)
    throws NotWFFException {
    return negate(right.simplify(context));
  }

  public ModalNegation(final ModalFormula right) {
    this.right = right;
  }
}
