/*
 * Atomic test that a feature, applied to parameter terms, has a given value. progress evaluates
 * both sides at timepoint i in the given state and yields TRUE or FALSE. simplify tries to decide
 * it from constants alone and otherwise keeps the node. substitute maps parameters and value, with
 * a shortcut for unary timeline features that takes a parameter array from the state context.
 * negated gives ModalHoldsNot over the same fields.
 */
package logic.modal;

import logic.base.NormalFeature;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.TimelineFeature;
import logic.reasoning.StateInterpretation;
import logic.value.HasValue;
import logic.value.HasValueArray;
import logic.value.Value;
import logic.value.ValueVariable;

public class ModalHolds extends ModalFormula {

  private final NormalFeature feature;
  /**
   * Null when the atom has no parameter list; printing then shows the bare feature symbol.
   */
  private final HasValue[] parameters;
  private final HasValue value;

  public ModalFormula progress(final StateInterpretation prev,
                               final int i) throws NotWFFException {

    // Values are compared with ==, so the result is TRUE only when both evaluations return the
    // same Value object.
    if (feature.evalvalue_feature(i, prev, parameters) ==
      value.evalvalue(i, prev)) {
      return TRUE;
    } else {
      return FALSE;
    }
  }

  public ModalFormula progressSimplify(final StateInterpretation prev,
                               final int i) throws NotWFFException {
    if (feature.evalvalue_feature(i, prev, parameters) ==
      value.evalvalue(i, prev)) {
      return TRUE;
    } else {
      return FALSE;
    }
  }

  public final String toString(final boolean unicode) {
    final StringBuffer res = new StringBuffer();
    res.append("{");
    if (parameters != null) {
      res.append(feature.symbol);
      res.append("(");
      // Exactly feature.arity parameters are printed, so the array must hold at least that many.
      for (int i = 0; i < feature.arity; i++) {
        if (i != 0) res.append(", ");
        res.append(parameters[i].toString(unicode));
      }
      res.append(")");
    } else {
      res.append(feature.symbol);
    }
    res.append(" == ");
    res.append(value.toString(unicode));
    res.append("}");
    return res.toString();
  }

  public final String toLispString() {
    final StringBuffer res = new StringBuffer();
    res.append("(== ");
    if (parameters != null) {
      res.append("(");
      res.append(feature.symbol);
      for (int i = 0; i < feature.arity; i++) {
        res.append(" ");
        res.append(parameters[i].toString(false));
      }
      res.append(")");
    } else {
      res.append(feature.symbol);
    }
    res.append(" ");
    res.append(value.toString(false));
    res.append(")");
    return res.toString();
  }

  public ModalFormula substitute(final Substitution subst,
                                 final StateInterpretation context) {
    final HasValue[] params2;
    final HasValue value2;

    // special case for unary TimelineFeatures: reuse the canonical parameter array
    if (feature instanceof TimelineFeature && (feature.arity == 1)) {
      final TimelineFeature tf = (TimelineFeature) feature;
      final HasValue param = parameters[0];
      // When the single parameter is a variable that the substitution binds, the bound value's
      // index in the feature domain selects a ready parameter array from context.canonicalArrays
      // at row tf.index. Repeated substitutions of the same value therefore get the same array
      // object.
      if (param instanceof ValueVariable) {
        final Object res = subst.result(param);
        if (res != param) {
          // The cast assumes the variable is bound to a Value rather than to another term.
          final Value flatres = (Value) res;
          final int flatindex = flatres.getindex(feature.domain);

          params2 = context.canonicalArrays[tf.index][flatindex];
        } else {
          params2 = HasValueArray.substitute(parameters, subst);
        }
      } else {
        // A non-variable parameter is unaffected by substitution, so the array is kept.
        params2 = parameters;
      }
    } else {
      params2 = HasValueArray.substitute(parameters, subst);
    }
    value2 = value.substitute(subst);
    // Returning this when nothing changed lets parent nodes detect the no-change case by identity.
    if (params2 == parameters && value2 == value) {
      return this;
    }
    return new ModalHolds(feature, params2, value2);
  }

  public int count() {
    return 1;
  }

  public ModalFormula negated() {
    // The direct dual avoids a ModalNegation wrapper around an atom.
    return new ModalHoldsNot(feature, parameters, value);
  }

  public ModalFormula simplify(final StateInterpretation context)
    throws NotWFFException {
    final Value leftval = feature.tryevalconstant_feature(context.context,
                                                          parameters);
    // Either side not constant in context.context gives null, so the atom stays undecided until
    // progression.
    if (leftval == null) return this;
    final Value rightval = value.tryevalconstant(context.context);
    if (rightval == null) return this;
    // Same identity comparison as in progress.
    if (leftval == rightval) return TRUE;
    return FALSE;
  }


  /**
   * Takes feature and parameters from the expression; the parameters array is shared, not copied.
   */
  public ModalHolds(final NormalFeatureExpression left,  // left==right
                    final HasValue right) {
    this.feature = left.feature;
    this.parameters = left.parameters;
    this.value = right;
  }

  public ModalHolds(final NormalFeature feature,  // feature(parameters)==value
                    final HasValue[] parameters,
                    final HasValue value) {
    this.feature = feature;
    this.parameters = parameters;
    this.value = value;
  }
}
