/*
 * Returns the larger of two values from one ordered domain, compared by domain index, and the
 * result lies in that same domain. On a tie, single-value evaluation returns the second argument.
 * The set version keeps only the candidates that could still be the maximum.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

/** Applicable to argdomains ordered by value. */
public class MaxFeature extends ArithmeticFeature {

	public MaxFeature(String n, ValueDomain arg) {
		super(n,new ValueDomain[]{arg,arg},arg);
	}

	public Value evalvalue_feature(int time, Interpretation I, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].evalvalue(time,I);
		if(v0 == null) return null;
		Value v1 = params[1].evalvalue(time,I);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) > v1.getindex(argdomain) ? v0 : v1 );
	}

	public Value tryevalconstant_feature(ScenarioContext S, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].tryevalconstant(S);
		if(v0 == null) return null;
		Value v1 = params[1].tryevalconstant(S);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) > v1.getindex(argdomain) ? v0 : v1 );
	}

	protected void addvalues_feature(ValueSet s, int time, Interpretation I, HasValue[] params) throws NotWFFException {
		ValueSet vs0 = params[0].evalvalues(time,I,argdomain);
		ValueSet vs1 = params[1].evalvalues(time,I,argdomain);
		int v00 = vs0.firstindex();
		int v10 = vs1.firstindex();
		// add values of greater firstindex
		if( v00 > v10) {
			s.add(vs0);
			s.addfrom(vs1,v00);
		}
		else if( v10 > v00) {
			s.addfrom(vs0,v10);
			s.add(vs1);
		}
		else {
			s.add(vs0);
			s.add(vs1);
		}
	}
}
