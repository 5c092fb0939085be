/*
 * Adds two values from one ordered domain by summing their indexes together with the inherited
 * offset. The sum is mapped back into the same domain and clamped to its first or last value.
 * Single-value evaluation and constant folding share this rule. addvalues_feature applies it to
 * every pair of candidate runs, and each pair contributes one range.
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
public class PlusFeature extends ArithmeticFeature {
	
	public PlusFeature(String n, ValueDomain arg) {
		super(n,new ValueDomain[]{arg,arg},arg);
	}

	public Value evalvalue_feature(int time, Interpretation I, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].evalvalue(time,I);
		if(v0 == null) return null;
		Value v1 = params[1].evalvalue(time,I);
		if(v1 == null) return null;
		// Indexes 3 and 4 with offset 1 give index 8. A sum at or past domainsize yields the last
		// value.
		int i = v0.getindex(argdomain) + v1.getindex(argdomain) + offset;
		if(i < 0) return(argdomain.get(0));
		if(i >= domainsize) return(argdomain.get(domainsize-1));
		return(argdomain.get(i));
	}
	
	public Value tryevalconstant_feature(ScenarioContext S, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].tryevalconstant(S);
		if(v0 == null) return null;
		Value v1 = params[1].tryevalconstant(S);
		if(v1 == null) return null;
		int i = v0.getindex(argdomain) + v1.getindex(argdomain) + offset;
		if(i < 0) return(argdomain.get(0));
		if(i >= domainsize) return(argdomain.get(domainsize-1));
		return(argdomain.get(i));
	}

	protected void addvalues_feature(ValueSet s, int time, Interpretation I, HasValue[] params) throws NotWFFException {
		ValueSet vs0 = params[0].evalvalues(time,I,argdomain);
		ValueSet vs1 = params[1].evalvalues(time,I,argdomain);
		// walk the runs of contained / absent indexes of each set
		int v01;
		for( int v00 = 0 ; v00 < domainsize ; v00 = v01+1 ) {
			boolean in0 = vs0.contains(v00);
			v01 = vs0.getend(); 
			if(in0) {
				int v11;
				for( int v10 = 0 ; v10 < domainsize ; v10 = v11+1 ) {
					boolean in1 = vs1.contains(v10);
					v11 = vs1.getend();
					if(in1) {
						// Sums are smallest at the two low ends and largest at the two high ends,
						// so each pair of runs adds one clamped range. Runs [1..2] and [3..5] with
						// offset 0 add 4..7.
						int v0 = v00+v10+offset, v1 = v01+v11+offset;
						s.add((v0<0 ? 0 : v0>=domainsize ? domainsize-1:v0),(v1<0 ? 0 : v1>=domainsize ? domainsize-1:v1));
					}
				}
				// Once every value is possible, the remaining runs cannot add anything, so the
				// walk ends.
				if(s.full()) return;
			}
		}
	}
}
