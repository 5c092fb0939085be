/*
 * Maps a value to its successor in the domain's index order, wrapping from the last value back to
 * the first. The set version shifts each run of candidate indexes up by one.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

/** Applicable to argdomains ordered by a specified order */
public class NextFeature extends ArithmeticFeature {
	public NextFeature(String n, ValueDomain arg) {
		super(n,new ValueDomain[]{arg},arg);
	}

	public Value evalvalue_feature(int time, Interpretation I, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].evalvalue(time,I);
		if(v0 == null) return null;
		int i0 = v0.getindex(argdomain);
		// In a domain of 5 values, index 4 wraps to index 0 and index 2 becomes 3.
		if(i0 == domainsize-1) return( argdomain.get(0));
		else return( argdomain.get(i0+1) );
	}

	public Value tryevalconstant_feature(ScenarioContext S, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].tryevalconstant(S);
		if(v0 == null) return null;
		int i0 = v0.getindex(argdomain);
		if(i0 == domainsize-1) return( argdomain.get(0));
		else return( argdomain.get(i0+1) );
	}

	protected void addvalues_feature(ValueSet s, int time, Interpretation I, HasValue[] params) throws NotWFFException {
		ValueSet vs0 = params[0].evalvalues(time,I,argdomain);
		// walk the runs of contained / absent indexes; the last value wraps to 0
		int v01;
		for( int v00 = 0 ; v00 < domainsize ; v00 = v01+1 ) {
			boolean in0 = vs0.contains(v00);
			v01 = vs0.getend(); 
			if(in0) {
				// A run that ends at the last index cannot shift past it, so its top value wraps
				// to 0 instead. With 5 values, run [3..4] adds 4 and then 0.
				if( v01 != domainsize-1 )
					s.add(v00+1,v01+1);
				else {
					s.add(v00+1,v01);
					s.add(0);
				}
			}
		}
	}
}
