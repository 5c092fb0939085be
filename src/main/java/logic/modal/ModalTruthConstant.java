package logic.modal;

import logic.base.Substitution;
import logic.reasoning.StateInterpretation;

/**
 * The modal truth constants. Only the two instances exist, and every modal formula tests its
 * results against them by reference.
 * <p>
 * Refer to them as ModalFormula.TRUE and ModalFormula.FALSE: ModalFormula's static initialiser
 * reads the fields of this class, so if this class were initialised first, ModalFormula.TRUE and
 * FALSE would stay null.
 */
public final class ModalTruthConstant extends ModalFormula {

  /**
   * With the private constructor, these are the only instances. All identity tests on TRUE and
   * FALSE rely on this.
   */
  public final static ModalTruthConstant TRUE = new ModalTruthConstant(true);
  public final static ModalTruthConstant FALSE = new ModalTruthConstant(false);

  private final boolean value;

  /** A constant does not change when progressed. */
  public ModalFormula progress(final StateInterpretation prev, final int i) {
    // Progress, simplify and substitute all return this same instance, so the result still
    // compares equal by reference.
    return this;
  }

  public ModalFormula progressSimplify(final StateInterpretation prev, final int i) {
    return this;
  }

  public final String toString(final boolean unicode) {
    if (unicode) return value ? "\u22a4" : "\u22a5";
    return value ? "true" : "false";
  }

  public final String toLispString() {
    return value ? "true" : "false";
  }

  public ModalFormula substitute(final Substitution subst,
                                 final StateInterpretation context) {
    return this;
  }

  public int count() {
    return 1;
  }

  public ModalFormula negated() {
    // Negation swaps the two shared instances and never makes a new one.
    return value ? FALSE : TRUE;
  }

  public ModalFormula simplify(final StateInterpretation context) {
    return this;
  }

  /**
   * Private, so that no third constant can exist.
   */
  private ModalTruthConstant(final boolean value) {
    this.value = value;
  }
}
