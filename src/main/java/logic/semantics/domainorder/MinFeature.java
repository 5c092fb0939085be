/*
 * Returns the smaller of two values from one ordered domain, compared by domain index, and the
 * result lies in that same domain. On a tie, single-value evaluation returns the second argument.
 * The set version keeps only the candidates that could still be the minimum.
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
public class MinFeature extends ArithmeticFeature {

	public MinFeature(String n, ValueDomain arg) {
		super(n,new ValueDomain[]{arg,arg},arg);
	}
	
	public Value evalvalue_feature(int time, Interpretation I, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].evalvalue(time,I);
		if(v0 == null) return null;
		Value v1 = params[1].evalvalue(time,I);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) < v1.getindex(argdomain) ? v0 : v1 );
	}
	
	public Value tryevalconstant_feature(ScenarioContext S, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].tryevalconstant(S);
		if(v0 == null) return null;
		Value v1 = params[1].tryevalconstant(S);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) < v1.getindex(argdomain) ? v0 : v1 );
	}

	protected void addvalues_feature(ValueSet s, int time, Interpretation I, HasValue[] params) throws NotWFFException {
		ValueSet vs0 = params[0].evalvalues(time,I,argdomain);
		ValueSet vs1 = params[1].evalvalues(time,I,argdomain);
		int v0M = vs0.lastindex();
		int v1M = vs1.lastindex();
		// add values up to the smaller lastindex
		if( v0M < v1M) {
			s.add(vs0);
			s.addupto(vs1,v0M);
		}
		else if( v1M < v0M) {
			s.addupto(vs0,v1M);
			s.add(vs1);
		}
		else {
			s.add(vs0);
			s.add(vs1);
		}
	}
}
