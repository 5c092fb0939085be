/*
 * Implements a less-or-equal test on two arguments from one ordered domain by comparing their
 * positions in that domain, and answers with the result domain's TRUE or FALSE. Single-value
 * evaluation and constant folding use the same test. addvalues_feature works out which truth
 * values are still possible from the bounds of both candidate sets.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public class LessEqualFeature extends ArithmeticFeature {

	public LessEqualFeature(String n, ValueDomain arg, ValueDomain rval) {
		super(n,new ValueDomain[]{arg,arg},rval);
	}

	public Value evalvalue_feature(int time, Interpretation I, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].evalvalue(time,I);
		// A null from either argument means no single value is known, so the result is null and
		// the second argument is not evaluated.
		if(v0 == null) return null;
		Value v1 = params[1].evalvalue(time,I);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) <= v1.getindex(argdomain) ? domain.TRUE : domain.FALSE);
	}

	public Value tryevalconstant_feature(ScenarioContext S, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].tryevalconstant(S);
		if(v0 == null) return null;
		Value v1 = params[1].tryevalconstant(S);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) <= v1.getindex(argdomain) ? domain.TRUE : domain.FALSE);
	}

	protected void addvalues_feature(ValueSet s, int time, Interpretation I, HasValue[] params) throws NotWFFException {
		ValueSet vs0 = params[0].evalvalues(time,I,argdomain);
		ValueSet vs1 = params[1].evalvalues(time,I,argdomain);
		int v00 = vs0.firstindex();
		int v0M = vs0.lastindex();
		int v10 = vs1.firstindex();
		// TRUE is possible when the smallest first candidate is at most the largest second one.
		// FALSE is possible when some second candidate lies strictly below the largest first one.
		// For first {2..5} and second {0..3}, 2<=3 and 0<5 hold, so both are added.
		if( v00 <= vs1.lastindex() )
			s.add(domain.TRUE);
		if( v10 < v0M )
			s.add(domain.FALSE);
	}
}
