/*
 * Term giving the value of a feature expression at a time point. Most evaluation methods first
 * evaluate the temporal term to one integer time, then delegate to the feature expression at that
 * time; if the time is not fixed, evaluate throws MultipleValuesTimeException and each method uses
 * its own fallback: a null value, a domain set, filling the target set, flagging the
 * interpretation for a retry, or reporting no split. Instances are immutable, and the rewriting
 * methods return this when nothing changed and a new ValueOf otherwise.
 */
package logic.base;

import java.util.Set;

import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueTerm;

public final class ValueOf implements ValueTerm {
	private final TemporalTerm tt;
	private final FeatureExpression fe;

	public boolean containsVariable(Variable var) {
		return tt.containsVariable(var) || fe.containsVariable(var);
	}

	public void addValueVariables(ArrayVV target) {
		tt.addValueVariables(target);
		fe.addValueVariables(target);
	}

	/**
	 * The associatedTime argument is not used; the expression is paired with this term's own time.
	 */
	public void addOccurringTimeFEs(TemporalTerm associatedTime, Set target) {
		fe.addOccurringTimeFEs(tt, target);
	}

	/**
	 * The lower argument is not used; the time comes only from tt.
	 */
	public Value evalvalue(int lower, Interpretation I) throws NotWFFException {
		try {
			return fe.evalvalue(tt.evaluate(I), I);
		} catch(MultipleValuesTimeException e) {
			// time point not fixed: value unknown
			return null;
		}
	}

	public ValueSet evalvalues(int lower, Interpretation I, ValueDomain evaldomain) throws NotWFFException {
		try {
			int evaltime = tt.evaluate(I);
			// return a copy, not the feature's own set
			return fe.evalvalues(evaltime, I, evaldomain).getCloneFor(evaldomain);
		} catch(MultipleValuesTimeException e) {
			// With no fixed time, the result comes from the feature's domain instead of from any
			// evaluation.
			return fe.getDomain().getPossiblyCanonicalSet(true);
		}
	}

	public void addvalues(ValueSet tar, int lower, Interpretation I) throws NotWFFException {
		try {
			int evaltime = tt.evaluate(I);
			fe.addvalues(tar, evaltime, I);
		} catch(MultipleValuesTimeException e) {
			tar.setall(); // we are at unknown
		}
	}

	/**
	 * The eval argument is ignored; on an unfixed time nothing is restricted and false is
	 * returned, with applyAgain set so the caller can try again later.
	 */
	public boolean restrict(Value v, boolean isPositive, int eval, Interpretation I) throws ContradictionException, NotWFFException {
		try {
			int evaltime = tt.evaluate(I);
			return fe.restrict(v, isPositive, evaltime, I);
		} catch(MultipleValuesTimeException e) {
			// mark that this condition has to be re-tried
			I.applyAgain = true;
			return false;
		}
	}

	public boolean restrict(ValueSet allowed, int eval, Interpretation I) throws ContradictionException, NotWFFException {
		try {
			int evaltime = tt.evaluate(I);
			return fe.restrict(allowed, evaltime, I);
		} catch(MultipleValuesTimeException e) {
			// mark that this condition has to be re-tried
			I.applyAgain = true;
			return false;
		}
	}

	public HasValue substitute(Substitution s) {
		TemporalTerm ntt = tt.substitute(s);
		FeatureExpression nfe = (FeatureExpression)fe.substitute(s);
		// Returning the same object when neither part changed lets callers detect "no change" by
		// identity and avoids an allocation.
		if(ntt == tt && nfe == fe) {
			return this;
		}
		return new ValueOf(ntt, nfe);
	}

	public final String toString() {
		return toString(false);
	}
	
	public String toString(boolean useUnicode) {
		StringBuffer buf = new StringBuffer();
		buf.append("value(").append(tt.toString(useUnicode)).append(", ").append(fe.toString(useUnicode)).append(")");
		return buf.toString();
	}

	public void appendtex(StringBuffer buf) {
		buf.append("\\textit{value}(");
		tt.appendtex(buf);
		TexTools.comma(buf);
		fe.appendtex(buf);
		buf.append(")");
	}

	public boolean equals(Object o) {
		if(!(o instanceof ValueOf)) {
			return false;
		}
		return ((ValueOf)o).tt.equals(tt) && ((ValueOf)o).fe.equals(fe);
	}

	public int hashCode() {
		// Hashes only the feature expression; this stays consistent with equals, since equal
		// objects have equal expressions, but values of one expression at different times share a
		// hash.
		return fe.hashCode();
	}

	public boolean findSplit(Interpretation I, SplitPointEvaluator s, int eval, boolean negated) throws NotWFFException {
		// The time term gets the first chance to propose a split; only if it finds none is the
		// expression checked at the evaluated time, and the negated flag is not passed on.
		if(tt.findSplit(I, s)) {
			return true;
		}
		try {
			int evaltime = tt.evaluate(I);
			return fe.findSplit(I, s, evaltime, false);
		} catch(MultipleValuesTimeException e) {
			return false;
		}
	}

	public HasValue toLSD() {
		// Only the feature expression is rewritten; the time term is kept as it is. The same holds
		// for toLFL and toInternal below.
		FeatureExpression newfe = (FeatureExpression)fe.toLSD();
		if(newfe != fe) {
			return new ValueOf(tt, newfe);
		}
		return this;
	}

	public HasValue toLFL(ScenarioContext sc, ArrayVar free) {
		FeatureExpression newfe = (FeatureExpression)fe.toLFL(sc, free);
		if(newfe != fe) {
			return new ValueOf(tt, newfe);
		}
		return this;
	}

	public HasValue toInternal(ScenarioContext sc, ArrayVar free) {
		FeatureExpression newfe = (FeatureExpression)fe.toInternal(sc, free);
		if(newfe != fe) {
			return new ValueOf(tt, newfe);
		}
		return this;
	}

	public void addEvaluationDescriptions(StringBuffer target, int currentindent, int step, int eval,
	                                      Interpretation I, ValueDomain evaldomain) throws NotWFFException {
		try {
			int evaltime = tt.evaluate(I);
			// Calls evalvalues with eval as its lower argument, which that method ignores, so the
			// printed set is the one at tt's own time.
			target.append("Value function at " + tt + " = " + eval + " -- value: " + evalvalues(eval, I, evaldomain) + "\n");
			fe.addEvaluationDescriptions(target, currentindent + step, step, evaltime, I, evaldomain);
		} catch(MultipleValuesTimeException e) {
			target.append("Value function at " + tt + " temporal constant in " + tt.evalset(I));
		}
	}

	public ValueDomain getTopDomain() {
		return fe.getTopDomain();
	}

	public boolean belongsTo(ValueDomain v) {
		return fe.belongsTo(v);
	}

	public Value tryevalconstant(ScenarioContext sc) throws NotWFFException {
		// Only a NormalFeatureExpression can yield a constant here; any other expression gives
		// null.
		if(fe instanceof NormalFeatureExpression) {
			return ((NormalFeatureExpression)fe).tryevalconstant(sc);
		}
		return null;
	}

	public ValueOf(TemporalTerm timepoint, FeatureExpression f) {
		this.tt = timepoint;
		this.fe = f;
	}
}
