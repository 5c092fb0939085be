/*
 * Represents an existential over one value variable. progress steps the variable through its
 * bindings using initloop, moreloop and steploop. Under each binding it progresses the body,
 * replaces the variable by that binding, and ORs together the results that are not FALSE; any TRUE
 * result settles the whole formula. Zero survivors give FALSE, one is returned alone, two form a
 * ModalDisjunction and more a ModalBigDisjunction. substitute hides the bound variable from outer
 * substitutions.
 */
package logic.modal;

import logic.base.NotWFFException;
import logic.base.SingleSubstitution;
import logic.base.Substitution;
import logic.container.ArrayMF;
import logic.reasoning.StateInterpretation;
import logic.value.ValueVariable;

public class ModalExistential extends ModalFormula {

  private final ValueVariable var;
  private final ModalFormula right;

  public ModalFormula progress(final StateInterpretation prev,
                               final int i) throws NotWFFException {

    // Created lazily so a loop in which every instance is FALSE allocates nothing; results still
    // being null afterwards then means FALSE.
    Substitution subst = null;
    ArrayMF results = null;

    // The loop changes the variable's binding in place, which the body's progression reads, so
    // each instance must be progressed inside the loop.
    for (var.initloop(); var.moreloop(); var.steploop()) {
      final ModalFormula right_new = right.progress(prev,i);
      if (right_new == FALSE) continue;
      if (right_new == TRUE) return TRUE;
      if (subst == null) {
        subst = new SingleSubstitution(var,null);
        results = new ArrayMF();
      }
      ((SingleSubstitution) subst).remap(var.getBinding());
      // The progressed body still mentions the variable, so its binding is fixed in; e.g. bindings
      // a and b with body p(x) progressing to q(x) collect q(a) and q(b).
      results.add(right_new.substitute(subst,prev));
    }

    if (results == null) return FALSE;

    if (results.size() == 1) return results.get(0);
    if (results.size() == 2) {
      return new ModalDisjunction(results.get(0),results.get(1));
    } else {
      return new ModalBigDisjunction(results.getArray(), results.size());
    }
  }

  public ModalFormula progressSimplify(final StateInterpretation prev,
                               final int i) throws NotWFFException {

    Substitution subst = null;
    ArrayMF results = null;

    for (var.initloop(); var.moreloop(); var.steploop()) {
      final ModalFormula right_new = right.progress(prev,i);
      if (right_new == FALSE) continue;
      if (right_new == TRUE) return TRUE;
      if (subst == null) {
        subst = new SingleSubstitution(var,null);
        results = new ArrayMF();
      }
      ((SingleSubstitution) subst).remap(var.getBinding());
      // Each instance is also simplified against prev, so instances that fold to constants are
      // dropped or settle the result before being collected.
      final ModalFormula right_res =
        right_new.substitute(subst,prev).simplify(prev);
      if (right_res == FALSE) continue;
      if (right_res == TRUE) return TRUE;
      results.add(right_res);
    }

    if (results == null) return FALSE;

    if (results.size() == 1) return results.get(0);
    if (results.size() == 2) {
      return new ModalDisjunction(results.get(0),results.get(1));
    } else {
      return new ModalBigDisjunction(results.getArray(), results.size());
    }
  }


  public final String toString(final boolean unicode) {
    final StringBuffer res = new StringBuffer();
    res.append("exists");
    res.append(" ");
    res.append(var.toString(unicode));
    res.append(" ");
    res.append("[");
    res.append(right.toString(unicode));
    res.append("]");
    return res.toString();
  }

  public final String toLispString() {
    final StringBuffer res = new StringBuffer();
    res.append("(");
    res.append("exists");
    res.append(" ");
    res.append(var.toString(false));
    res.append(" ");
    res.append(right.toLispString());
    res.append(")");
    return res.toString();
  }

  public ModalFormula substitute(final Substitution subst,
                                 final StateInterpretation context) {
    // The bound variable is removed from the substitution so that its occurrences inside the body
    // stay untouched.
    final Substitution subst2 = subst.without(var);
    final ModalFormula right2 = right.substitute(subst2,context);
    if (right2 == right) return this;
    return new ModalExistential(var,right2);
  }

  public int count() {
    return 1 + right.count();
  }

  public ModalFormula simplify(final StateInterpretation context)
    throws NotWFFException {
    final ModalFormula right2 = right.simplify(context);
    // A constant body makes the quantifier irrelevant here, so the constant is returned without
    // the quantifier.
    if (right2 == TRUE) return TRUE;
    if (right2 == FALSE) return FALSE;
    if (right2 == right) return this;
    return new ModalExistential(var,right2);
  }

  public ModalExistential(final ValueVariable var, final ModalFormula right) {
    this.var = var;
    this.right = right;
  }
}
