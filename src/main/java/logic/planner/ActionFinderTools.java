package logic.planner;

import logic.base.Constants;
import logic.base.InternalConjunction;
import logic.base.InternalFormula;
import logic.base.InternalMultiArity;
import logic.base.LogicBinary;
import logic.base.LogicFormula;
import logic.base.LogicTruthConstant;
import logic.container.ArrayIF;
import logic.value.ValueDomain;
import logic.value.ValueVariable;

public class ActionFinderTools {
	
	/** Returns the total number of action instances, a product of the domain
	 * sizes of the arguments of the action.
	 */
	public static int getTotalDomainSize(ValueDomain[] sorts) {
		// An empty sorts array gives 1, a single argumentless instance; a sort of size 0 makes the
		// total 0. The product may overflow int for large domains.
		int size = 1;
		for (ValueDomain sort : sorts) {
			size *= sort.size();
		}
		return size;
	}

	/**
	 * Returns the conclusion of the given LogicFormula <code>f</code>: if it
	 * is not a top-level LogicBinary formula with operator IMP, just
	 * <code>f</code> is returned; otherwise the right side (conclusion) of the
	 * LogicBinary <code>f</code> is returned.
	 */
	public static LogicFormula getConclusionOfDepcon(LogicFormula f) {
		if (f instanceof LogicBinary) {
			LogicBinary causal = (LogicBinary) f;
			// Only the right side is returned; the left side is discarded.
			if (causal.getOperator() == Constants.IMP) {
				return causal.getRight();
			} else {
				return causal; // The whole formula
			}
		} else {
			return f; // The whole formula
		}
	}
	 
	 /**
	  * Splits up the simplified <code>f</code> into <code>args.length</code> + 1
	  * InternalFormulas.  Entry i (i &gt; 0) holds the conjunction of the parts
	  * containing <code>args[i-1]</code> that were not taken by a later entry;
	  * entry 0 holds the remaining parts.  Empty entries are LOGICTRUE.
	  * Only a top-level conjunction will be split; otherwise the whole formula
	  * is put in the last entry.
	  * @param f the InternalFormula in internal form.
	  */
	 public static InternalFormula[] splitPerVar(ValueVariable[] args,
			 InternalFormula f) {
		f = f.simplified();
		InternalFormula[] splitforms = new InternalFormula[args.length+1];
		if (f instanceof InternalConjunction) {
			InternalMultiArity conj = (InternalConjunction) f;
			ArrayIF formulas = new ArrayIF(conj.getParts());
			// Goes from the last variable down, so a part containing several arguments goes to the
			// entry of the highest-numbered one; entry 0 then takes everything left.
			for (int i = args.length; i >= 0; i--) {
				//check whether the formulas contain the variable args[i-1]
				for (int k = 0, limit = formulas.size(); k < limit; k++) {
					if (i == 0 || formulas.get(k).
							containsVariable(args[i-1])) {
						if (splitforms[i] == null) {
							splitforms[i] = formulas.get(k);
						} else {
							splitforms[i] = new
							InternalConjunction(splitforms[i],
									formulas.get(k)).simplified();
						}
						// k and limit are stepped back after removal so the part that slides into
						// slot k is not skipped.
						formulas.remove(k);
						k--;
						limit--;
					}
				}
				if (splitforms[i] == null) {
					splitforms[i] = LogicTruthConstant.LOGICTRUE;
				}
			}
		} else {
			// A formula that is not a conjunction goes whole into the entry of the last argument,
			// and all other entries are TRUE.
			splitforms[args.length] = f;
			for (int i = args.length - 1; i >= 0; i--) {
				splitforms[i] = LogicTruthConstant.LOGICTRUE;
			}
		}
		return splitforms;
	 }	
}
