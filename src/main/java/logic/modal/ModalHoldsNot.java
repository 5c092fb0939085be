/*
 * Atomic test that a feature, applied to parameter terms, does not have a given value, the dual of
 * ModalHolds. progress and progressSimplify evaluate both sides at timepoint i and return FALSE on
 * a match and TRUE otherwise. simplify does the same when both sides are constant in the context.
 * substitute mirrors ModalHolds, canonical-array shortcut included, and negated turns it back into
 * ModalHolds.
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

public class ModalHoldsNot extends ModalFormula {
	
	private final NormalFeature feature;
	private final HasValue[] parameters;
	private final HasValue value;

	public ModalFormula progress(final StateInterpretation prev,
			final int i) throws NotWFFException {

		// Identity comparison: only the same Value object counts as a match, and any two distinct
		// objects yield TRUE.
		if (feature.evalvalue_feature(i,prev,parameters) == value.evalvalue(i,prev)) {
			return ModalFormula.FALSE;
		} else {
			return ModalFormula.TRUE;
		}
	}

	public ModalFormula progressSimplify(final StateInterpretation prev,
			final int i) throws NotWFFException {
		if (feature.evalvalue_feature(i,prev,parameters) == value.evalvalue(i,prev)) {
			return ModalFormula.FALSE;
		} else {
			return ModalFormula.TRUE;
		}
	}

	public final String toString(final boolean unicode) {
		final StringBuffer res = new StringBuffer();
		res.append("{");
		if (parameters != null) {
			res.append(feature.symbol);
			res.append("(");
			for (int i = 0; i < feature.arity; i++) {
				if (i != 0)
					res.append(", ");
				res.append(parameters[i].toString(unicode));
			}
			res.append(")");
		} else {
			res.append(feature.symbol);
		}
		// Printed as "feature == !value" in infix form and with the "!==" head in Lisp form.
		res.append(" == !");
		res.append(value.toString(unicode));
		res.append("}");
		return res.toString();
	}

	public final String toLispString() {
		final StringBuffer res = new StringBuffer();
		res.append("(!== ");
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

	public ModalFormula substitute(final Substitution subst, final StateInterpretation context) {
		final HasValue[] params2;
		final HasValue value2;

		// special case for unary TimelineFeatures: reuse the canonical parameter array
		if (feature instanceof TimelineFeature && (feature.arity == 1)) {
			TimelineFeature tf = (TimelineFeature) feature;
			HasValue param = parameters[0];
			// A bound variable parameter is replaced by the array stored at
			// context.canonicalArrays[tf.index] for the value's domain index, instead of a newly
			// built array.
			if (param instanceof ValueVariable) {
				Object res = subst.result(param);
				// res differs from param only when the substitution binds this variable.
				if (res != param) {
					Value flatres = (Value)res;
					int flatindex = flatres.getindex(feature.domain);
					
					params2 = context.canonicalArrays[tf.index][flatindex];
				} else {
					params2 = HasValueArray.substitute(parameters, subst);
				}
			} else {
				// A non-variable parameter is unaffected, so the original array is kept.
				params2 = parameters;
			}
		} else {
			params2 = HasValueArray.substitute(parameters, subst);
		}
		value2 = value.substitute(subst);
		// Identity is kept when neither parameters nor value changed, matching the no-change
		// checks of parent nodes.
		if (params2 == parameters && value2 == value)
			return this;
		return new ModalHoldsNot(feature, params2, value2);
	}

	public int count() {
		return 1;
	}

	public ModalFormula negated() {
		// Negating returns the positive atom over the same shared fields.
		return new ModalHolds(feature, parameters, value);
	}

	public ModalFormula simplify(final StateInterpretation context) throws NotWFFException {
		final Value leftval = feature.tryevalconstant_feature(context.context, parameters);
		// Undecidable from constants, so the atom waits for progression.
		if (leftval == null)
			return this;
		final Value rightval = value.tryevalconstant(context.context);
		if (rightval == null)
			return this;
		// Equal constants make the inequality false; e.g. both sides folding to the same Value
		// object gives FALSE.
		if (leftval == rightval)
			return FALSE;
		return TRUE;
	}

	/**
	 * Takes feature and parameters from the expression, sharing its parameters array.
	 */
	public ModalHoldsNot(final NormalFeatureExpression left, // left!=right
			 final HasValue right) {
		this.feature = left.feature;
		this.parameters = left.parameters;
		this.value = right;
	}

	public ModalHoldsNot(final NormalFeature feature, // feature(parameters)!=value
	 final HasValue[] parameters, final HasValue value) {
		this.feature = feature;
		this.parameters = parameters;
		this.value = value;
	}
}
