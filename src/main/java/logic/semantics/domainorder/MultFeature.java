/*
 * Multiplies two values from one ordered domain through their indexes. Each index is shifted by
 * the inherited offset, the product is divided by the inherited multiplier, the offset is removed
 * again, and the result is clamped to the domain. Single-value evaluation and constant folding
 * handle single values. addvalues_feature bounds the product over each pair of candidate runs.
 */
package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public class MultFeature extends ArithmeticFeature {

	public MultFeature(String n, ValueDomain arg) {
		super(n,new ValueDomain[]{arg,arg},arg);
	}

	public Value evalvalue_feature(int time, Interpretation I, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].evalvalue(time,I);
		if(v0 == null) return null;
		Value v1 = params[1].evalvalue(time,I);
		if(v1 == null) return null;
		int i0 = v0.getindex(argdomain);
		int i1 = v1.getindex(argdomain);
		// The product is formed in long so that two large shifted indexes cannot overflow int
		// before the division. With offset 0, multiplier 10 and indexes 20 and 30, the result is
		// index 60; integer division truncates.
		int i = (int)( ( (long)(i0+offset) * (long)(i1+offset) ) / multiplier ) - offset;
		if(i < 0) return(argdomain.get(0));
		if(i >= domainsize) return(argdomain.get(domainsize-1));
		return(argdomain.get(i));
	}
	
	public Value tryevalconstant_feature(ScenarioContext S, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].tryevalconstant(S);
		if(v0 == null) return null;
		Value v1 = params[1].tryevalconstant(S);
		if(v1 == null) return null;
		int i0 = v0.getindex(argdomain);
		int i1 = v1.getindex(argdomain);
		int i = (int)( ( (long)(i0+offset) * (long)(i1+offset) ) / multiplier ) - offset;
		if(i < 0) return(argdomain.get(0));
		if(i >= domainsize) return(argdomain.get(domainsize-1));
		return(argdomain.get(i));
	}

	protected void addvalues_feature(ValueSet s, int time, Interpretation I, HasValue[] params) throws NotWFFException {
		ValueSet vs0 = params[0].evalvalues(time,I,argdomain);
		ValueSet vs1 = params[1].evalvalues(time,I,argdomain);
		int offset = this.offset;
		int mult = this.multiplier;
		int dsize = this.domainsize;
		// walk the runs of contained / absent indexes of each set
		int v01;
		for( int v00 = 0 ; v00 < dsize ; v00 = v01+1 ) {
			boolean in0 = vs0.contains(v00);
			v01 = vs0.getend(); 
			if(in0) {
				int v11;
				for( int v10 = 0 ; v10 < dsize ; v10 = v11+1 ) {
					boolean in1 = vs1.contains(v10);
					v11 = vs1.getend();
					if(in1) {
						// products of the interval bounds give the result range
						int a00b00 = (int)( ((long)(v00+offset)*(long)(v10+offset)) / mult );
						int a00b11 = (int)( ((long)(v00+offset)*(long)(v11+offset)) / mult );
						int a01b00 = (int)( ((long)(v01+offset)*(long)(v10+offset)) / mult );
						int a01b11 = (int)( ((long)(v01+offset)*(long)(v11+offset)) / mult );
						int min = a00b00;
						int max = a00b00;
						if( min > a00b11 ) min = a00b11;
						if( min > a01b00 ) min = a01b00;
						if( min > a01b11 ) min = a01b11;
						if( max < a00b11 ) max = a00b11;
						if( max < a01b00 ) max = a01b00;
						if( max < a01b11 ) max = a01b11;
						min = min-offset;
						max = max-offset;
						// Each end is clamped on its own, so the added range stays inside the
						// domain, just as single-value evaluation clamps.
						if(min<0) min = 0; else if(min>=dsize) min = dsize-1;
						if(max<0) max = 0; else if(max>=dsize) max = dsize-1;
						s.add(min,max);
					}
				}
				// A full set cannot grow any further, so the remaining runs are skipped.
				if(s.full()) return;
			}
		}
	}

}
