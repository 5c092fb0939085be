/*
 * Boolean feature over one parameter that answers whether the parameter's value lies in
 * checkdomain, returning the result domain's TRUE or FALSE. Single-value, constant and set
 * evaluation all apply the same membership test, and an unknown parameter value passes through as
 * null. The feature cannot be reassigned and never proposes a split point.
 */
package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public final class ValuetypeFeature extends NormalFeature {
	final private ValueDomain checkdomain;

	public Value evalvalue_feature(int evaltime, Interpretation I, HasValue[] parms) throws NotWFFException {
		// Only the first parameter is read; a null value from it is passed on as null rather than
		// turned into FALSE.
		HasValue v = parms[0].evalvalue(evaltime, I);
		if(v == null) {
			return null;
		}
		if(v.belongsTo(checkdomain)) {
			return domain.TRUE;
		} else {
			return domain.FALSE;
		}
	}

	public Value tryevalconstant_feature(ScenarioContext sc, HasValue[] parms) throws NotWFFException {
		HasValue v = parms[0].tryevalconstant(sc);
		if(v == null) {
			return null;
		}
		if(v.belongsTo(checkdomain)) {
			return domain.TRUE;
		} else {
			return domain.FALSE;
		}
	}

	protected void addvalues_feature(ValueSet tar, int time, Interpretation I, HasValue[] parms)
			throws NotWFFException {
		ValueSet vs = parms[0].evalvalues(time, I, sorts[0]);
		int s = sorts[0].size();
		int i = 0;
		// walk the runs of contained values in vs
		while(i < s) {
			boolean some = vs.contains(i);
			// getend is taken as the last index of the run whose membership contains just tested;
			// e.g. size 5 with {1,2} contained: i=0 runs to 0 and is skipped, i=1 runs to 2 and
			// adds results for 1 and 2, i=3 runs to 4 and is skipped.
			int end = vs.getend();
			if(some) {
				for(int j = i; j <= end; j++) {
					if(sorts[0].get(j).belongsTo(checkdomain)) {
						tar.add(domain.TRUE);
					} else {
						tar.add(domain.FALSE);
					}
				}
			}
			// Jumping past the run, contained or not, moves the loop forward by at least one index
			// per pass.
			i = end + 1;
		}
	}

	public boolean isReassignable() {
		return false;
	}

	public boolean findSplit_feature(Interpretation I, SplitPointEvaluator s, int eval, NormalFeatureExpression parmstore) throws NotWFFException {
		return false;
	}

	public ValuetypeFeature(String finame, ValueDomain[] sorts, ValueDomain checkdomain, ValueDomain dom) {
		super(finame, sorts, dom);
		this.checkdomain = checkdomain;
	}
}
