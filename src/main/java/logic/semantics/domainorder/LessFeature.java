/*
 * Implements a strict less-than on two arguments from one ordered domain, with truth values in the
 * result domain. Evaluation compares domain indexes, and addvalues_feature derives the possible
 * truth values from the argument bounds. The two restrict_feature methods work backwards: given a
 * required or forbidden truth value, they narrow each argument's candidate indexes and set the
 * interpretation's applyAgain flag. A conflict between the current candidates and the request is
 * raised as a HoldsContradictionException.
 */
package logic.semantics.domainorder;

import logic.base.ContradictionException;
import logic.base.HoldsContradictionException;
import logic.base.MultipleValuesTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

/** Applicable to argdomains ordered by '<'. */
public class LessFeature extends ArithmeticFeature {

	public LessFeature(String n, ValueDomain arg, ValueDomain domain) {
		super(n,new ValueDomain[]{arg,arg},domain);
	}

	public Value evalvalue_feature(int time, Interpretation I, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].evalvalue(time,I);
		if(v0 == null) return null;
		Value v1 = params[1].evalvalue(time,I);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) < v1.getindex(argdomain) ? domain.TRUE : domain.FALSE);
	}

	public Value tryevalconstant_feature(ScenarioContext S, HasValue[] params) throws NotWFFException {
		Value v0 = params[0].tryevalconstant(S);
		if(v0 == null) return null;
		Value v1 = params[1].tryevalconstant(S);
		if(v1 == null) return null;
		return( v0.getindex(argdomain) < v1.getindex(argdomain) ? domain.TRUE : domain.FALSE);
	}
	protected void addvalues_feature(ValueSet s, int time, Interpretation I, HasValue[] params) throws NotWFFException {
		ValueSet vs0 = params[0].evalvalues(time,I,argdomain);
		ValueSet vs1 = params[1].evalvalues(time,I,argdomain);
		int v00 = vs0.firstindex();
		int v0M = vs0.lastindex();
		int v10 = vs1.firstindex();
		// TRUE needs some first candidate strictly below some second one, and FALSE needs some
		// second candidate at or below some first one. For first {4..6} and second {0..4}, 4<4
		// fails, so only FALSE is added.
		if( v00 < vs1.lastindex() )
			s.add(domain.TRUE);
		if( v10 <= v0M )
			s.add(domain.FALSE);
	}

	/**
	 * Narrows the arguments so that the comparison can only take values in vset. It either throws
	 * or returns false, and leaves the actual narrowing to the argument restrictions.
	 */
	public boolean restrict_feature(ValueSet vset, int time, Interpretation I, NormalFeatureExpression expr) throws ContradictionException, NotWFFException {
		ValueSet vset0 = expr.evalvalues(time,I,domain);
		if(vset0.subset(vset)) // redundant
			return(false);
		if(vset0.disjoint(vset)) // contradiction
			throw new HoldsContradictionException(expr,null,true,Truth.UNKNOWN,time,time, vset0,null, vset,I,domain);
		// fails only if vset is not a singleton
		Value v;
		if((v=vset.onlyvalue()) == null)
			throw new ProgramError("Can't happen");
		// v is now the only value in vset
		ValueSet vpar0 = expr.parameters[0].evalvalues(time, I, argdomain);
		ValueSet vpar1 = expr.parameters[1].evalvalues(time, I, argdomain);
		// FALSE means first >= second. The first argument is limited to indexes from the second's
		// smallest candidate upward, and the second to indexes up to the first's largest.
		if(v == domain.FALSE) {
			// absent values don't get any info
			ValueSet vx;
			vx = argdomain.getSet(false);
			vx.add(vpar1.firstindex(),vx.maxsize()-1);
			try { expr.parameters[0].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
			vx = argdomain.getSet(false);
			vx.add(0,vpar0.lastindex());
			try { expr.parameters[1].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
		}
		else {
			// TRUE means first < second, so each bound moves by one. For first {2..6} and second
			// {0..4}, the first is limited to 0..3 and the second to indexes from 3 upward.
			ValueSet vx = argdomain.getSet(false);
			vx.add(0,vpar1.lastindex()-1);
			try { expr.parameters[0].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
			vx = argdomain.getSet(false);
			vx.add(vpar0.firstindex()+1,vpar0.maxsize()-1);
			try { expr.parameters[1].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
		}
		// The flag is set after every narrowing attempt, whether or not any argument set actually
		// shrank.
		I.applyAgain = true;
		return(false);
	}

	// restricts both parameters so that the feature does (truth) or does not (!truth) take value v
	public boolean restrict_feature(Value v, boolean truth, int time, Interpretation I, NormalFeatureExpression expr) throws ContradictionException, NotWFFException {
		ValueSet vset0 = expr.evalvalues(time,I,domain);
		// When the truth value is already fixed, the request either agrees and needs nothing, or
		// conflicts and is reported as a contradiction.
		if(vset0.singleton()) {
			if(vset0.contains(v)) {
				if(truth) return(false);
				else throw new HoldsContradictionException(expr,null,truth,Truth.UNKNOWN,time,time, vset0,null, domain.getSet(v),I,domain);
			}
			else {
				if(truth) throw new HoldsContradictionException(expr,null,truth,Truth.UNKNOWN,time,time, vset0,null, domain.getSet(v),I,domain);
				else return(false);
			}
		}
		ValueSet vpar0 = expr.parameters[0].evalvalues(time, I, argdomain);
		ValueSet vpar1 = expr.parameters[1].evalvalues(time, I, argdomain);
		// Requiring FALSE and forbidding TRUE both demand first >= second, so they share this
		// branch. The other two combinations demand first < second.
		if((v == domain.FALSE) == truth) {
			// absent values don't get any info
			ValueSet vx;
			vx = argdomain.getSet(false);
			vx.add(vpar1.firstindex(),vx.maxsize()-1);
			try { expr.parameters[0].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
			vx = argdomain.getSet(false);
			vx.add(0,vpar0.lastindex());
			try { expr.parameters[1].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
		}
		else {
			ValueSet vx = argdomain.getSet(false);
			vx.add(0,vpar1.lastindex()-1);
			try { expr.parameters[0].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
			vx = argdomain.getSet(false);
			vx.add(vpar0.firstindex()+1,vpar0.maxsize()-1);
			try { expr.parameters[1].restrict(vx,time,I); } catch(MultipleValuesTimeException e) {} // can't fail
		}
		I.applyAgain = true;
		return(false);
	}
}
