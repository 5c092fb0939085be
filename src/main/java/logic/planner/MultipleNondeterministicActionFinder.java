/*
 * Enumerates and applies the grounded instances of a planning action whose conditional effects
 * carry conditions in levels. getApplicableInstances binds the action, walks the cross product of
 * up to three argument domains and tests each effect's quantifiedconditions level by level. It
 * encodes each applicable combination as one mixed-radix integer. apply decodes such an integer
 * back into argument bindings, then writes the effects whose conditions hold into a successor
 * state. Both methods rebind the shared start and argument variables, so bindings stay in place
 * after a call returns.
 */
package logic.planner;

import logic.base.InternalFormula;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.base.Variable;
import logic.container.ArrayLF;
import logic.reasoning.AbstractState;
import logic.reasoning.Interpretation;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.value.Value;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.ProgramError;
import util.container.ArrayInt;

public class MultipleNondeterministicActionFinder extends NondeterministicActionFinder {
	/**
	 * Only TRUE counts as applicable; UNKNOWN and FALSE both reject, while a missing condition at
	 * level j accepts.
	 */
	static public boolean isApplicable(Interpretation ip,ConditionalEffect ce,int j)
		throws logic.base.NotWFFException,logic.base.MultipleValuesTimeException {
		InternalFormula quant = ce.quantifiedconditions[j];
		if (quant == null) return true;
		Truth vl = quant.evaluate(ip);
		return vl == Truth.TRUE;
	}
	public ArrayInt getApplicableInstances(Interpretation ip,int action)
		throws NotWFFException,MultipleValuesTimeException {
		start.bind(action);
		ArrayInt result;
		// nb holds the deepest condition level met by any conditional effect
		switch (args.length) {
		// With no arguments there is a single instance, 0, returned as soon as any effect's
		// level-0 condition holds.
		case 0 :
			for (int k = 0,n = condeffects.length;k < n;++k) {
				if (isApplicable(ip,condeffects[k],0)) return onlyzero;
			}
			return nothing;
		case 1 :
			ValueVariable var = args[0];
			Value[] dom = domains[0];
			result = new ArrayInt();
			for (int ii = 0,nn = dom.length;ii < nn;++ii) {
				var.bind(dom[ii]);
				int nb = -1;
				for (int k = 0,n = condeffects.length;k < n;++k) {
					if (isApplicable(ip,condeffects[k],0)) {
						if (nb < 0) nb = 0;
						if (isApplicable(ip,condeffects[k],1)) {
							result.add(ii);
							break;
						}
					}
				}
				// When no effect passed level 0 for this binding, the whole enumeration stops with
				// what was found so far; nb never rises above 0 in this case.
				switch (nb) {
				case -1 :
					return result;
				case 0 :
					;
					break;
				default :
					throw new ProgramError("Can't happen");
				}
			}
			return result;
		case 2 : {
			ValueVariable var1 = args[0];
			Value[] dom1 = domains[0];
			ValueVariable var2 = args[1];
			Value[] dom2 = domains[1];
			result = new ArrayInt();
			for (int ii = 0,nn = dom1.length;ii < nn;++ii) {
				var1.bind(dom1[ii]);
Z:				for (int jj = 0,nnn = dom2.length;jj < nnn;++jj) {
					var2.bind(dom2[jj]);
					int nb = -1;
					for (int k = 0,n = condeffects.length;k < n;++k) {
						if (isApplicable(ip,condeffects[k],0)) {
							if (nb < 0) nb = 0;
							if (isApplicable(ip,condeffects[k],1)) {
								if (nb < 1) nb = 1;
								if (isApplicable(ip,condeffects[k],2)) {
									// The index is ii times the size of dom2 plus jj; with dom2 of
									// 4 values, ii = 2 and jj = 3 give 11.
									result.add(ii * nnn + jj);
									break;
								} else continue;
							} else continue;
						} else continue;
					}
					// nb = 0 means no effect passed its level-1 test for this var1 value, so break
					// Z skips the remaining dom2 values and moves on to the next var1.
					switch (nb) {
					case -1 :
						return result;
					case 0 :
						break Z;
					case 1 :
						;
						break;
					default :
						throw new ProgramError("Can't happen");
					}
				}
			}
			return result;
		}
		case 3 : {
			ValueVariable var1 = args[0];
			Value[] dom1 = domains[0];
			ValueVariable var2 = args[1];
			Value[] dom2 = domains[1];
			ValueVariable var3 = args[2];
			Value[] dom3 = domains[2];
			result = new ArrayInt();
			for (int ii = 0,nn = dom1.length;ii < nn;++ii) {
				var1.bind(dom1[ii]);
Z:				for (int jj = 0,nnn = dom2.length;jj < nnn;++jj) {
					var2.bind(dom2[jj]);
Y:				for (int jjj = 0,nnnn = dom3.length;jjj < nnnn;++jjj) {
					var3.bind(dom3[jjj]);
					int nb = -1;
					for (int k = 0,n = condeffects.length;k < n;++k) {
						if (isApplicable(ip,condeffects[k],0)) {
							if (nb < 0) nb = 0;
							if (isApplicable(ip,condeffects[k],1)) {
								if (nb < 1) nb = 1;
								if (isApplicable(ip,condeffects[k],2)) {
									if (nb < 2) nb = 2;
									if (isApplicable(ip,condeffects[k],3)) {
										// Mixed-radix index: with domain sizes 3, 4 and 5, ii = 1,
										// jj = 2 and jjj = 3 give (1*4+2)*5+3 = 33.
										result.add((ii * nnn + jj) * nnnn + jjj);
										break;
									} else continue;
								} else continue;
							} else continue;
						} else continue;
					}
					// Breaking Z skips the rest of dom2 for this var1, and breaking Y skips the
					// rest of dom3 for this var2; only nb = 2 keeps the innermost loop going.
					switch (nb) {
					case -1 :
						return result;
					case 0 :
						break Z;
					case 1 :
						break Y;
					case 2 :
						;
						break;
					default :
						throw new ProgramError("Can't happen");
					}
				}
				}
			}
			return result;
		}
		}
		// Actions with more than three arguments are not enumerated.
		throw new ProgramError("Too many args");
	}
	public AbstractState apply(Interpretation ip,int action,int instance,
				      AbstractState inst,AbstractState outst)
		throws NotWFFException,MultipleValuesTimeException {
		AbstractState res;
		// A caller-supplied outst is reused and reset as a successor of inst, instead of
		// allocating a new state.
		if (outst != null) {
			res = outst;
			res.makeSuccessorOf(inst);
		}
		else res = inst.makeSuccessor();
		start.bind(action);
		for (int i = 0,nn = args.length;i < nn;++i) {
			ValueVariable var = args[i];
			Value[] dom = domains[i];
			// Reverses the index built by getApplicableInstances; for sizes 3, 4, 5 and instance
			// 33, offsets 20, 5, 1 give domain positions 1, 2, 3.
			var.bind(dom[(instance / offsets[i]) % sizes[i]]);
		}
		label:
		for (int i = 0,nn = condeffects.length;i < nn;++i) {
			switch (condeffects[i].quants.size()) {
			case 0 :
				// Unlike getApplicableInstances, this tests conditions rather than
				// quantifiedconditions, at every level from 0 to args.length; any FALSE or UNKNOWN
				// skips the whole effect.
				for (int j = 0;j <= args.length;++j) {
					InternalFormula quant = condeffects[i].conditions[j];
					if (quant == null) continue;
					Truth vl = quant.evaluate(ip);
					if (vl == Truth.FALSE || vl == Truth.UNKNOWN) continue label;
				}
				for (int j = 0,jmax = condeffects[i].effects.length;j < jmax;++j) {
					int idx = getindex(condeffects[i].effects[j].efe,action,ip);
					if (idx < 0) throw new ProgramError("Shouldn't happen");
					ValueSet val = condeffects[i].effects[j].values.evalset_exact(action,
												       condeffects[i].effects[j].positive,
												       ip);
					if (val == null) throw new ProgramError("Unknown value, shouldn't happen: "+condeffects[i].effects[j].values);
					// Effects are written in order, so a later effect on the same fluent index
					// overwrites an earlier one.
					res.setval(idx,(ValueSet)val.clone());
				}
				continue label;
			case 1 :
				Variable quantvar = condeffects[i].quants.get(0);
				quantloop:
				for (quantvar.initloop();quantvar.moreloop();quantvar.steploop()) {
					for (int j = 0;j <= args.length;++j) {
						InternalFormula quant = condeffects[i].conditions[j];
						if (quant == null) continue;
						Truth vl = quant.evaluate(ip);
						if (vl == Truth.FALSE || vl == Truth.UNKNOWN) continue quantloop;
					}
					for (int j = 0,jmax = condeffects[i].effects.length;j < jmax;++j) {
						int idx = getindex(condeffects[i].effects[j].efe,action,ip);
						if (idx < 0) throw new ProgramError("Shouldn't happen");
						ValueSet val = condeffects[i].effects[j].values.evalset_exact(action,
													       condeffects[i].effects[j].positive,
													       ip);
						if (val == null) throw new ProgramError("Unknown value, shouldn't happen: "+condeffects[i].effects[j].values);
						res.setval(idx,(ValueSet)val.clone());
					}
				}
				continue label;
			default :
				// Effects with two or more quantified variables are rejected.
				throw new ProgramError("Not implemented");
			}
		}
		return res;
	}

	public MultipleNondeterministicActionFinder(ScenarioContext scontext,LawSchema lawschema,ArrayLF fluents)
	throws NotWFFException {
		// All setup is delegated to NondeterministicActionFinder.
		super(scontext,lawschema,fluents);
	}
}
