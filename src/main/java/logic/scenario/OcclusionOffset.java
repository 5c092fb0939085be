/*
 * Describes one occlusion quantified over a temporal variable: for each value of timequant not
 * marked in impknown, the occluded feature expressions are affected over timequant plus an offset
 * interval, under a condition split into a part independent of that variable and a part dependent
 * on it. getInstance builds an instance from a formula. It pulls top-level "becomes" subformulas
 * at a constant offset from the variable into the B fields. It then picks OcclusionOffsetVariable
 * when an offset term mentions the variable and OcclusionOffsetConstant otherwise. The subclasses
 * implement split search and interval intersection over these shared fields.
 */
package logic.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import logic.base.Constants;
import logic.base.ElementaryFF;
import logic.base.FeatureExpression;
import logic.base.InternalConjunction;
import logic.base.InternalFormula;
import logic.base.LogicBinary;
import logic.base.LogicFFF;
import logic.base.LogicFormula;
import logic.base.MultipleValuesTimeException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.base.UnboundVariableException;
import logic.base.ValueOf;
import logic.container.ArrayFE;
import logic.container.ArrayLF;
import logic.container.ArrayTV;
import logic.container.ArrayVV;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;
import logic.value.HasValue;
import logic.value.HasValueArray;

import util.BooleanIntervalMap;
import util.ProgramError;

public abstract class OcclusionOffset implements Serializable {
	/**
	 * Quantified temporal variable; subclasses bind it to each candidate timepoint while
	 * evaluating the dependent condition and offsets, then bind it to -1 afterwards.
	 */
	public final TemporalVariable timequant;

	/**
	 * Part of the occlusion condition that getInstance obtains via getDependent on the quantified
	 * variable, converted to internal form and simplified.
	 */
	public final InternalFormula depcondition;
	/**
	 * Part of the condition that getInstance obtains via getIndependent; subclasses test it once,
	 * before any binding of the variable.
	 */
	public final InternalFormula indepcondition;

	/** Offset definition */
	public final TemporalTerm occoffsetfrom;
	/**
	 * End of the offset interval; subclasses compare it by reference with occoffsetfrom and skip
	 * evaluating it when both are the same object.
	 */
	public final TemporalTerm occoffsetto;
	/**
	 * Upper timepoint bound for the subclasses' scans over the quantified variable.
	 */
	public final int maxtime;

	/** Set of affected FEs */
	public final NormalFeatureExpression[] occludedEFEs;

	/** Timepoints of the quantified variable that are skipped */
	public final BooleanIntervalMap impknown;

	/** Offset definition */
	public final TemporalTerm Boffset;
	/**
	 * Feature expressions collected from the accepted "becomes" formulas, with value variables
	 * expanded; null when none were gathered.
	 */
	public final NormalFeatureExpression[] BEFEs;
	/**
	 * Conjunction, in internal form, of the accepted "becomes" formulas that share Boffset; null
	 * together with Boffset and BEFEs when none qualify.
	 */
	public final InternalFormula Bcondition;

	/**
	 * Returns true if the given EFE is one of the occluded EFEs
	 */
	public boolean hasConsequence(NormalFeatureExpression efe) {
		// Linear scan using equals; an empty array gives false.
		int l = occludedEFEs.length;
		for (int i = 0; i < l; i++) {
			if (occludedEFEs[i].equals(efe)) return true;
		}
		return false;
	}

	public int hashCode() {
		// Only the dependent condition feeds the hash, so instances that differ in other fields
		// can share a hash.
		return depcondition.hashCode();
	}

	public String affectedString() {
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		for (int i = 0; i < occludedEFEs.length; i++) {
			if (i > 0) buf.append(", ");
			buf.append(occludedEFEs[i]);
		}
		buf.append("}");
		return buf.toString();
	}

	public abstract Object clone();

	public int occoffsetfrom(Interpretation ip) throws MultipleValuesTimeException, NotWFFException {
		try {
			// Evaluates the field of the same name; a NegativeTimeException is rethrown with the
			// term, the original exception text and the interpretation in its message.
			return occoffsetfrom.evaluate(ip);
		} catch (NegativeTimeException e) {
			throw new NegativeTimeException(
				"Found occlusion at negative timepoints\n"
					+ "First temporal offset from variable = "
					+ occoffsetfrom
					+ " < 0\n"
					+ e
					+ '\n'
					+ ip);
		}
	}

	public int occoffsetto(Interpretation ip) throws MultipleValuesTimeException, NotWFFException {
		try {
			return occoffsetto.evaluate(ip);
		} catch (NegativeTimeException e) {
			throw new NegativeTimeException(
				"Found occlusion at negative timepoints\n"
					+ "Second temporal offset from variable = "
					+ occoffsetto
					+ " < 0\n"
					+ e
					+ '\n'
					+ ip);
		}
	}

	/**
	 * Flattens nested AND binaries into a list of CHANGETRUE formulas; any other node, and
	 * whatever lies beneath it, is dropped.
	 */
	private static ArrayLF getTopLevelBecomes(LogicFormula rb) {
		/** The stack used in traversing the formula */
		Stack stack = new Stack();

		/** The list to return */
		ArrayLF T = new ArrayLF();

		// Right operands are pushed after left ones and so popped first: for (A AND B) AND C with
		// all three CHANGETRUE the result is [C, B, A], and getInstance fixes its offset from the
		// first acceptable entry in this order.
		stack.add(rb);

		while (!stack.isEmpty()) {
			LogicFormula curr = (LogicFormula) stack.pop();

			// Collect top-level "becomes" formulas, descending through binary operator AND
			if ((curr instanceof LogicFFF) && ((LogicFFF) curr).getKind() == LogicFFF.FormulaKind.CHANGETRUE) {
				T.add(curr);
			} else if ((curr instanceof LogicBinary) && ((LogicBinary) curr).getOperator() == Constants.AND) {
				stack.add(((LogicBinary) curr).getLeft());
				stack.add(((LogicBinary) curr).getRight());
			}
		}

		return T;
	}

	/**
	 * Returns the feature expressions the given effects instantiate to, or null as soon as one
	 * effect fails: its expression is not a NormalFeatureExpression on a TimelineFeature, or a
	 * parameter or value is itself a FeatureExpression or a ValueOf mentioning var. An empty
	 * iterator yields an empty set, not null.
	 */
	private static Set instantiateCompatibleEFEs(TemporalVariable var, Iterator effects) {
		Set l = new HashSet();

		while (effects.hasNext()) {
			ElementaryFF eff = (ElementaryFF) effects.next();
			if (!(eff.getFE() instanceof NormalFeatureExpression)) return null;
			NormalFeatureExpression efe = (NormalFeatureExpression) eff.getFE();
			if (!(efe.feature instanceof TimelineFeature)) return null;
			HasValue[] prms = efe.parameters;
			if (prms != null) {
				int l2 = prms.length;
				for (int j = 0; j < l2; j++) {
					if (prms[j] instanceof FeatureExpression) return null;
					if (prms[j] instanceof ValueOf && prms[j].containsVariable(var)) return null;
				}
			}
			HasValueArray vals = eff.getValues();
			int lv = vals.size();
			for (int j = 0; j < lv; j++) {
				if (vals.get(j) instanceof FeatureExpression) return null;
				if (vals.get(j) instanceof ValueOf && vals.get(j).containsVariable(var)) return null;
			}
			ArrayVV vars = new ArrayVV();
			efe.addValueVariables(vars);
			// Expressions with value variables are replaced by every element of
			// FeatureExpression.expansion; duplicates collapse in the set.
			if (vars.size() > 0) {
				/* Contains value variables => expand */
				for (Object exp : FeatureExpression.expansion(efe)) {
					l.add(exp);
				}
			} else {
				/* Ready already */
				l.add(efe);
			}
		}
		return l;
	}

	public OcclusionOffset(
		TemporalVariable timequant,
		TemporalTerm occoffsetfrom,
		TemporalTerm occoffsetto,
		int maxtime,
		InternalFormula indepcondition,
		InternalFormula depcondition,
		NormalFeatureExpression[] occludedEFEs,
		BooleanIntervalMap impknown,
		TemporalTerm Beffectfrom,
		ArrayFE BEFEs,
		InternalFormula Bcondition)
		throws UnboundVariableException {
		this.timequant = timequant;
		this.occoffsetfrom = occoffsetfrom;
		this.occoffsetto = occoffsetto;
		this.maxtime = maxtime;
		this.indepcondition = indepcondition;
		this.depcondition = depcondition;
		this.occludedEFEs = occludedEFEs;
		this.impknown = impknown;
		this.Boffset = Beffectfrom;
		// The ArrayFE is copied into a fresh array, casting each element; a null ArrayFE leaves
		// BEFEs null.
		this.BEFEs = (BEFEs == null ? null : new NormalFeatureExpression[BEFEs.size()]);
		this.Bcondition = Bcondition;
		if (BEFEs != null) {
			int l = BEFEs.size();
			for (int i = 0; i < l; i++) {
				this.BEFEs[i] = (NormalFeatureExpression) BEFEs.get(i);
			}
		}
	}

	public static OcclusionOffset getInstance(
		TemporalVariable var,
		LogicFormula occlusion,
		TemporalTerm occoffsetfrom,
		TemporalTerm occoffsetto,
		int maxtime,
		NormalFeatureExpression[] occludedEFEs,
		BooleanIntervalMap impknown,
		ScenarioContext context)
		throws NotWFFException {
		// The condition is split around var; only the dependent part is searched for "becomes"
		// formulas, and both parts are converted to internal form at the end.
		LogicFormula depcondition = occlusion.getDependent(var);
		LogicFormula indepcondition = occlusion.getIndependent(var);
		ArrayLF affected = getTopLevelBecomes(depcondition);
		/* Check for instantiatable */
		ArrayFE BEFEs = new ArrayFE();
		TemporalTerm Boffset = null;
		Set compatEFEs = new HashSet();
		InternalFormula Bcondition = null;
		ArrayList compatFFFs;
		ArrayList compatEFEs2;
		compatFFFs = new ArrayList();
		compatEFEs2 = new ArrayList();
		int l = affected.size();
		for (int i = 0; i < l; i++) {
			LogicFFF fff = (LogicFFF) affected.get(i);
			/* Check for offset */
			TemporalTerm effectoffset = fff.getInterval().start.getConstantOffsetFrom(var);
			if (effectoffset == null) continue;
			// Formulas whose offset differs from the one already chosen are skipped entirely, so
			// only formulas at the first accepted offset contribute.
			if ((Boffset == null || Boffset.equals(effectoffset))) {
				// compatEFEs is reused for each formula, so clearing it keeps effects of earlier
				// formulas out.
				compatEFEs.clear();
				fff.getFormula().addEFFs(compatEFEs);
				Set compatEFEs3 = instantiateCompatibleEFEs(var, compatEFEs.iterator());
				// A null result rejects the whole formula: it adds no EFEs, no conjunct and cannot
				// set Boffset.
				if (compatEFEs3 != null) {
					Iterator it = compatEFEs3.iterator();
					while (it.hasNext()) {
						NormalFeatureExpression efe = (NormalFeatureExpression) it.next();
						if (!BEFEs.contains(efe)) BEFEs.add(efe);
					}
					// An empty but non-null set still reaches here, so the formula joins
					// Bcondition and may set Boffset while adding no EFEs; the BEFEs.size() check
					// below then passes null for all three B fields.
					InternalFormula f = fff.toInternal(context, true, new ArrayVar());
					if(Bcondition == null) Bcondition = f;
					else Bcondition = new InternalConjunction(Bcondition, f);
					// The first accepted offset is kept; later formulas are conjoined into
					// Bcondition and BEFEs only when they share it.
					if (Boffset == null) Boffset = effectoffset;
				}
			}
		}
		// The offset terms may mention at most one temporal variable, and only var; anything else
		// raises ProgramError.
		ArrayTV vars = new ArrayTV();
		occoffsetfrom.addTemporalVariables(vars);
		occoffsetto.addTemporalVariables(vars);
		if (vars.size() > 1)
			throw new ProgramError("Can't happen, size == " + vars.size());
		if (vars.size() == 1 && !vars.contains(var))
			throw new ProgramError("Can't happen, doesn't contain " + var);
		// In both branches the B fields are passed only when an offset was fixed and at least one
		// EFE was gathered; otherwise all three are null.
		if (occoffsetfrom.containsVariable(var) || occoffsetto.containsVariable(var)) {
			/* Variable occlusion */
			if (Boffset == null || BEFEs.size() == 0) {
				return new OcclusionOffsetVariable(
					var,
					occoffsetfrom,
					occoffsetto,
					maxtime,
					indepcondition.toInternal(context, true, new ArrayVar()).simplified(),
					depcondition.toInternal(context, true, new ArrayVar()).simplified(),
					occludedEFEs,
					impknown,
					null,
					null,
					null);
			} else {
				return new OcclusionOffsetVariable(
					var,
					occoffsetfrom,
					occoffsetto,
					maxtime,
					indepcondition.toInternal(context, true, new ArrayVar()).simplified(),
					depcondition.toInternal(context, true, new ArrayVar()).simplified(),
					occludedEFEs,
					impknown,
					Boffset,
					BEFEs,
					Bcondition.simplified());
			}
		} else {
			/* Constant occlusion */
			if (Boffset == null || BEFEs.size() == 0) {
				return new OcclusionOffsetConstant(
					var,
					occoffsetfrom,
					occoffsetto,
					maxtime,
					indepcondition.toInternal(context, true, new ArrayVar()).simplified(),
					depcondition.toInternal(context, true, new ArrayVar()).simplified(),
					occludedEFEs,
					impknown,
					null,
					null,
					null);
			} else {
				return new OcclusionOffsetConstant(
					var,
					occoffsetfrom,
					occoffsetto,
					maxtime,
					indepcondition.toInternal(context, true, new ArrayVar()).simplified(),
					depcondition.toInternal(context, true, new ArrayVar()).simplified(),
					occludedEFEs,
					impknown,
					Boffset,
					BEFEs,
					Bcondition.simplified());
			}
		}
	}

	/** Adds regions in which there are possible intersections with the given interval */
	public abstract boolean addPossibleIntersections(
		int ts,
		int te,
		Interpretation ip,
		BooleanIntervalMap bim)
		throws NotWFFException;

	public abstract boolean findSplit(Interpretation ip, SplitPointEvaluator spe)
		throws NotWFFException;

	/**
	 * Copy constructor used by clone: impknown is rebuilt through the BooleanIntervalMap
	 * constructor from the source map, while every other field refers to the same object as in the
	 * source.
	 */
	protected OcclusionOffset(OcclusionOffset occ) {
		this.timequant = occ.timequant;
		this.occoffsetfrom = occ.occoffsetfrom;
		this.occoffsetto = occ.occoffsetto;
		this.maxtime = occ.maxtime;
		this.indepcondition = occ.indepcondition;
		this.depcondition = occ.depcondition;
		this.occludedEFEs = occ.occludedEFEs;
		this.impknown = new BooleanIntervalMap(occ.impknown);
		this.Boffset = occ.Boffset;
		this.BEFEs = occ.BEFEs;
		this.Bcondition = occ.Bcondition;
	}

}
