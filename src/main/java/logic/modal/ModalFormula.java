/*
 * Abstract base of the modal formula tree: each node can be progressed through a state,
 * substituted, simplified against a context, counted and printed. TRUE and FALSE are shared
 * singletons that subclasses compare by identity.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

public abstract class ModalFormula {

  public final static ModalTruthConstant TRUE = ModalTruthConstant.TRUE;
  public final static ModalTruthConstant FALSE = ModalTruthConstant.FALSE;

  public abstract ModalFormula progress(StateInterpretation prev, int i)
    throws NotWFFException;

  public abstract ModalFormula progressSimplify(StateInterpretation prev,
                                                int i)
    throws NotWFFException;

  public final String toString() {
    return toString(false);
  }

  public abstract String toString(boolean unicode);

  // sexp
  public abstract String toLispString();

  public abstract ModalFormula substitute(Substitution subst,
                                          StateInterpretation context);

  public abstract int count();

  /**
   * The default wraps this node in a ModalNegation; the atomic ModalHolds and ModalHoldsNot
   * override it with their direct dual.
   */
  public ModalFormula negated() {
    return new ModalNegation(this);
  }

  public abstract ModalFormula simplify(StateInterpretation context)
    throws NotWFFException;

}
