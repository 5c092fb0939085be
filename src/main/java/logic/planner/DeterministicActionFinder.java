/*
 * Decides which parameter instances of an action law schema can be applied in a given
 * interpretation, applies one chosen instance's effects to a successor abstract state, and then
 * reapplies side-effect laws until the state stops changing. The constructor compiles the schema
 * definition into ConditionalEffect objects with createCondeffects, and compiles the side-effect
 * formulas with getSideEffects. getApplicableInstances walks the parameter domains as nested
 * loops, pruning as soon as a partial binding fails, and encodes each surviving combination as one
 * mixed-radix integer. apply turns that integer back into variable bindings. The start time, the
 * parameter variables and the quantifier variables are shared mutable bindings, so every
 * evaluation depends on the bind calls made just before it.
 */
package logic.planner;

import java.util.ArrayList;
import java.util.List;

import logic.base.ElementaryFF;
import logic.base.FluentBinary;
import logic.base.FluentFormula;
import logic.base.FluentNegation;
import logic.base.InternalFormula;
import logic.base.LogicFFF;
import logic.base.LogicFormula;
import logic.base.LogicQuantified;
import logic.base.MultipleValuesTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.base.Variable;
import logic.container.ArrayLF;
import logic.container.ArrayVar;
import logic.reasoning.AbstractState;
import logic.reasoning.Interpretation;
import logic.scenario.InstantiatedScenario;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.time.TemporalVariable;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueVariable;

import util.Circular;
import util.ProgramError;
import util.container.ArrayInt;

public class DeterministicActionFinder extends ApplicableActionFinder {
    
    /**
     * One entry per conjunct of the schema definition, built by createCondeffects; in this class
     * only the first entry is read, through firstcondeffect.
     */
    final ConditionalEffect[] condeffects;
    /**
     * Cached condeffects[0]; every applicability test and every effect application in this class
     * goes through it.
     */
    final ConditionalEffect firstcondeffect;
    /**
     * Conditional effects compiled from the side-effect formulas; applyAllSideEffects runs them to
     * a fixpoint after an action is applied.
     */
    final ConditionalEffect[] sideeffects;
        
    /**
     * Splits the definition into top-level conjuncts. A single conjunct gets this finder; any
     * other count gets MultipleDeterministicActionFinder with the same arguments.
     */
    public static ApplicableActionFinder getFinder(ScenarioContext context, LawSchema schema, ArrayLF lf)
	throws NotWFFException {
	List conjuncts = new ArrayList();
	InstantiatedScenario.separateConjunctions(schema.getDefinition(),
						  conjuncts);
	if (conjuncts.size() == 1) return new DeterministicActionFinder(context,schema,lf);
	else return new MultipleDeterministicActionFinder(context,schema,lf);
    }
    
    /**
     * Returns the encoded indices of all argument combinations whose conditions hold in the
     * interpretation, with the start time bound to effectoffset. quantifiedconditions[0] is tested
     * before any argument is bound, and quantifiedconditions[k] is tested right after argument k-1
     * is bound, so a failing prefix skips its whole subtree. Loops count down, so indices are
     * added in descending order.
     */
    public ArrayInt getApplicableInstances(Interpretation initial,
					   int effectoffset)
	throws NotWFFException, MultipleValuesTimeException {
	Interpretation I = initial;
	start.bind(effectoffset);
	switch (args.length) {
	case 0: {
	    // With no arguments there is exactly one instance, encoded as 0, and it is applicable
	    // exactly when the unbound condition holds.
	    if (!firstcondeffect.quantifiedconditions[0].evaluateSimple(I)) {
		return AbstractActionFinder.nothing;
	    } else return AbstractActionFinder.onlyzero;
	}
	case 1: {
	    if (!firstcondeffect.quantifiedconditions[0].evaluateSimple(I)) {
		return AbstractActionFinder.nothing;
	    } else {
		ValueVariable r0 = args[0];
		Value z0[] = domains[0];
		ArrayInt list = new ArrayInt();
		// Each arguments' domain index runs from sizes[0]-1 down to 0; the encoded instance is
		// just that index.
		for (int i0 = sizes[0]; --i0 >= 0; ) {
		    r0.bind(z0[i0]);
		    if (firstcondeffect.quantifiedconditions[1]
			.evaluateSimple(I))
			list.add(i0);
		}
		return list;
	    }
	}
	case 2: {
	    if (!firstcondeffect.quantifiedconditions[0].evaluateSimple(I)) {
		return AbstractActionFinder.nothing;
	    } else {
		ValueVariable r0 = args[0];
		Value z0[] = domains[0];
		ValueVariable r1 = args[1];
		Value z1[] = domains[1];
		ArrayInt list = new ArrayInt();
		for (int i0 = sizes[0]; --i0 >= 0; ) {
		    r0.bind(z0[i0]);
		    if (firstcondeffect.quantifiedconditions[1]
			.evaluateSimple(I)) {
			for (int i1 = sizes[1]; --i1 >= 0; ) {
			    r1.bind(z1[i1]);
			    if (firstcondeffect.quantifiedconditions[2]
				.evaluateSimple(I))
				list.add(i0 * sizes[1] + i1);
			}
		    }
		}
		return list;
	    }
	}
	case 3: {
	    if (!firstcondeffect.quantifiedconditions[0].evaluateSimple(I)) {
		return AbstractActionFinder.nothing;
	    } else {
		ValueVariable r0 = args[0];
		Value z0[] = domains[0];
		ValueVariable r1 = args[1];
		Value z1[] = domains[1];
		ValueVariable r2 = args[2];
		Value z2[] = domains[2];
		ArrayInt list = new ArrayInt();
		for (int i0 = sizes[0]; --i0 >= 0; ) {
		    r0.bind(z0[i0]);
		    if (firstcondeffect.quantifiedconditions[1]
			.evaluateSimple(I)) {
			for (int i1 = sizes[1]; --i1 >= 0; ) {
			    r1.bind(z1[i1]);
			    if (firstcondeffect.quantifiedconditions[2]
				.evaluateSimple(I)) {
				for (int i2 = sizes[2]; --i2 >= 0; ) {
				    r2.bind(z2[i2]);
				    if (firstcondeffect
					.quantifiedconditions[3]
					.evaluateSimple(I))
					list.add((i0 * sizes[1] + i1)
						 * sizes[2] + i2);
				}
			    }
			}
		    }
		}
		return list;
	    }
	}
	case 4: {
	    if (!firstcondeffect.quantifiedconditions[0].evaluateSimple(I)) {
		return AbstractActionFinder.nothing;
	    } else {
		ValueVariable r0 = args[0];
		Value z0[] = domains[0];
		ValueVariable r1 = args[1];
		Value z1[] = domains[1];
		ValueVariable r2 = args[2];
		Value z2[] = domains[2];
		ValueVariable r3 = args[3];
		Value z3[] = domains[3];
		ArrayInt list = new ArrayInt();
		for (int i0 = sizes[0]; --i0 >= 0; ) {
		    r0.bind(z0[i0]);
		    if (firstcondeffect.quantifiedconditions[1]
			.evaluateSimple(I)) {
			for (int i1 = sizes[1]; --i1 >= 0; ) {
			    r1.bind(z1[i1]);
			    if (firstcondeffect.quantifiedconditions[2]
				.evaluateSimple(I)) {
				for (int i2 = sizes[2]; --i2 >= 0; ) {
				    r2.bind(z2[i2]);
				    if (firstcondeffect
					.quantifiedconditions[3]
					.evaluateSimple(I)) {
					for (int i3 = sizes[3]; --i3 >= 0; ) {
					    r3.bind(z3[i3]);
					    if (firstcondeffect
						.quantifiedconditions[4]
						.evaluateSimple(I))
						list.add
						    (((i0 * sizes[1] + i1)
						      * sizes[2] + i2)
						     * sizes[3] + i3);
					}
				    }
				}
			    }
			}
		    }
		}
		return list;
	    }
	}
	case 5: {
	    if (!firstcondeffect.quantifiedconditions[0].evaluateSimple(I)) {
		return AbstractActionFinder.nothing;
	    } else {
		ValueVariable r0 = args[0];
		Value z0[] = domains[0];
		ValueVariable r1 = args[1];
		Value z1[] = domains[1];
		ValueVariable r2 = args[2];
		Value z2[] = domains[2];
		ValueVariable r3 = args[3];
		Value z3[] = domains[3];
		ValueVariable r4 = args[4];
		Value z4[] = domains[4];
		ArrayInt list = new ArrayInt();
		for (int i0 = sizes[0]; --i0 >= 0; ) {
		    r0.bind(z0[i0]);
		    if (firstcondeffect.quantifiedconditions[1]
			.evaluateSimple(I)) {
			for (int i1 = sizes[1]; --i1 >= 0; ) {
			    r1.bind(z1[i1]);
			    if (firstcondeffect.quantifiedconditions[2]
				.evaluateSimple(I)) {
				for (int i2 = sizes[2]; --i2 >= 0; ) {
				    r2.bind(z2[i2]);
				    if (firstcondeffect
					.quantifiedconditions[3]
					.evaluateSimple(I)) {
					for (int i3 = sizes[3]; --i3 >= 0; ) {
					    r3.bind(z3[i3]);
					    if (firstcondeffect
						.quantifiedconditions[4]
						.evaluateSimple(I)) {
						for (int i4
						     = sizes[4]; --i4 >= 0; ) {
						    r4.bind(z4[i4]);
						    if (firstcondeffect
							.quantifiedconditions[5]
							.evaluateSimple(I))
							list.add
							    (((((i0
								 * sizes[1] + i1)
								* sizes[2] + i2)
							       * sizes[3] + i3)
							      * sizes[4] + i4));
						}
					    }
					}
				    }
				}
			    }
			}
		    }
		}
		return list;
	    }
	}
	// Schemas with more than five parameters are rejected.
	default:
	    throw new ProgramError("Too many args");
	}
    }
    
    /**
     * Builds the successor state for one encoded instance. A non-null previous state is reused and
     * reset as a successor of original; otherwise a new successor is made. The arguments are
     * decoded and bound, then each effect of firstcondeffect is written into that state.
     */
    public AbstractState apply(Interpretation initial, int effectoffset,
			       int instanceoffset, AbstractState original,
			       AbstractState previous)
	throws NotWFFException, MultipleValuesTimeException {
	AbstractState rc;
	if (previous != null) {
	    rc = previous;
	    rc.makeSuccessorOf(original);
	} else rc = original.makeSuccessor();
	Interpretation I = initial;
	start.bind(effectoffset);
	int nargs = args.length;
	// Decodes the mixed-radix instance number. If offsets were {4,1} and sizes {3,4}, instance 9
	// gives 9/4%3 = 2 and 9/1%4 = 1, which reverses the encoding of getApplicableInstances.
	for (int index = 0; index < nargs; index++)
	    args[index].bind(domains[index][instanceoffset / offsets[index]
					    % sizes[index]]);
	// Branches on the quantifier variables kept as loop variables by createCondeffects; only zero
	// or one of them is supported.
	switch (firstcondeffect.quants.size()) {
	case 0: {
	    Effect[] effects = firstcondeffect.effects;
	    for (int j = 0, len = effects.length; j < len; j++) {
		// Resolves which state slot the effect's feature expression refers to under the current
		// bindings; a negative result means it could not be resolved.
		int index
		    = AbstractActionFinder.getindex(effects[j].efe, effectoffset,
						    I);
		if (index < 0)
		    throw new ProgramError("Shouldn't happen");
		Value val = effects[j].hv.evalvalue(effectoffset, I);
		if (val == null)
		    throw new ProgramError
			      ("Unknown value, shouldn't happen: "
			       + effects[j].hv);
		// A positive effect stores the value's index. A negated Boolean effect stores the other
		// index (1 becomes 0). A negated non-Boolean effect changes the slot only when it
		// currently holds exactly the negated value, and then stores the domain's last index,
		// size()-1.
		if (effects[j].positive)
		    rc.setval(index, val.getindex(effects[j].domain));
		else if (effects[j].domain.isBoolean())
		    rc.setval(index, 1 - val.getindex(effects[j].domain));
		else if ((val.getindex(effects[j].domain)
			  == rc.getonlyvalindex(index)))
		    rc.setval(index, (effects[j].domain.size() - 1));
	    }
	    return rc;
	}
	case 1: {
	    Variable var = firstcondeffect.quants.get(0);
	    var.initloop();
	    // Iterates every value of the quantifier variable. steploop stays outside the labelled
	    // block, so a failed condition still advances the loop.
	    while (var.moreloop()) {
		// the effects apply only when every condition holds
		conditionsHold: {
		    for (int i = 0; i < firstcondeffect.conditions.length; i++) {
			if (!firstcondeffect.conditions[i].evaluateSimple(I))
			    break conditionsHold;
		    }
		    Effect[] effects = firstcondeffect.effects;
		    for (int j = 0, len = effects.length; j < len; j++) {
			int index = AbstractActionFinder.getindex(effects[j].efe,
								  effectoffset,
								  I);
			if (index < 0)
			    throw new ProgramError("Shouldn't happen");
			Value val = effects[j].hv.evalvalue(effectoffset, I);
			if (val == null)
			    throw new ProgramError("Unknown value,"
						   + " shouldn't happen: "
						   + effects[j].hv);
			if (effects[j].positive)
			    rc.setval(index, val.getindex(effects[j].domain));
			else if (effects[j].domain.isBoolean())
			    rc.setval(index,
				      1 - val.getindex(effects[j].domain));
			else if ((val.getindex(effects[j].domain)
				  == rc.getonlyvalindex(index)))
			    rc.setval(index, (effects[j].domain.size() - 1));
		    }
		}
		var.steploop();
	    }
	    return rc;
	}
	default:
	    throw new ProgramError("Not implemented");
	}
    }
    
    /**
     * Compiles each conjunct of where into a ConditionalEffect with its effect time Rt.
     * Quantifiers that occur in the change formula become loop variables (condquants) and stay
     * free in conditions. Every quantifier is existentially closed in quantifiedconditions, so
     * that form can be tested before those variables are bound. Both forms are split per parameter
     * with splitPerVar, over Zparms.
     */
    static ConditionalEffect[] createCondeffects
	(ScenarioContext context, LogicFormula where, ArrayVar parms,
	 ValueVariable[] Zparms, TemporalVariable Rt)
	throws NotWFFException {
	List temp = new ArrayList();
	InstantiatedScenario.separateConjunctions(where, temp);
	ConditionalEffect[] rc = new ConditionalEffect[temp.size()];
	for (int i = 0; i < rc.length; i++) {
	    InstantiatedScenario.SimpleChange sc
		= (InstantiatedScenario.SimpleChange) temp.get(i);
	    LogicFormula l
		= ActionFinderTools.getConclusionOfDepcon(sc.changeFormula);
	    LogicFormula cond
		= InstantiatedScenario.getPrecondOfDepcon(sc.changeFormula);
	    LogicFormula lcond = cond;
	    ArrayVar condquants = new ArrayVar();
	    // Starts from a copy of parms, so that appending the kept quantifiers does not alter the
	    // caller's list.
	    ArrayVar quants = new ArrayVar(parms);
	    for (int j = 0, numquants = sc.quantifiers.size();
		 j < numquants; j++) {
		// A quantifier that appears in the change formula must be enumerated in apply to address
		// the right feature, so it is kept free in cond. The other quantifiers are only
		// existentially closed.
		if (sc.changeFormula.containsVariable(sc.quantifiers.get(j))) {
		    condquants.add(sc.quantifiers.get(j));
		    quants.add(sc.quantifiers.get(j));
		    lcond = new LogicQuantified(EXISTENTIAL, sc.quantifiers.get(j),
						lcond);
		} else {
		    cond = new LogicQuantified(EXISTENTIAL, sc.quantifiers.get(j), cond);
		    lcond = new LogicQuantified(EXISTENTIAL, sc.quantifiers.get(j), lcond);
		}
	    }
	    // cond is compiled against parms alone, and lcond against parms plus the kept quantifiers,
	    // matching the variables that are free in each.
	    InternalFormula innercond = cond.toInternal(context, true, parms);
	    InternalFormula innerqcond = lcond.toInternal(context, true, quants);
	    if (!(l instanceof LogicFFF))
		throw new ProgramError
			  ("Must be a single reassignment formula: " + l);
	    LogicFFF fff = (LogicFFF) l;
	    // Requires the formula kind REASSIGN, a singleton interval, and an interval starting at Rt.
	    // Anything else is rejected rather than misread.
	    if (fff.getKind() != LogicFFF.FormulaKind.REASSIGN
		|| !fff.getInterval().isSingleton()
		|| fff.getInterval().start != Rt)
		throw new ProgramError("Must be a single reassignment"
				       + " formula: " + fff);
	    // Flattens the conjunction tree into its elementary literals. Operator AND is the only
	    // binary operator accepted. A negated literal is rewritten as an ElementaryFF with flipped
	    // polarity.
	    Circular working = new Circular(false);
	    List temp2 = new ArrayList();
	    working.add(fff.getFormula());
	    // Worklist over the formula tree: a conjunction pushes both sides, and the loop ends when
	    // nothing is left, so each elementary literal is collected exactly once.
	    for (;;) {
		if (working.size() == 0) break;
		FluentFormula ff = (FluentFormula) working.pop();
		if (ff instanceof ElementaryFF) temp2.add(ff);
		else if (ff instanceof FluentBinary) {
		    FluentBinary fb = (FluentBinary) ff;
		    if (fb.getOperator() == AND) {
			working.add(fb.getLeft());
			working.add(fb.getRight());
		    } else
			throw new ProgramError("Must be conjunction: " + ff);
		} else if (ff instanceof FluentNegation) {
		    if (((FluentNegation) ff).getRight()
			instanceof ElementaryFF) {
			ElementaryFF eff
			    = (ElementaryFF) ((FluentNegation) ff).getRight();
			// Rebuilds the literal with the same feature and values but the opposite polarity, so
			// a negation nested in the tree reaches Effect as a negative flag.
			temp2.add(new ElementaryFF(eff.getFE(), eff.getValues(),
						   !eff.isPositive()));
		    } else
			throw new ProgramError
				  ("Negated formula must be elementary: "
				   + ff);
		} else
		    throw new ProgramError
			      ("Must be elementary or binary: " + ff);
	    }
	    Effect[] effects = new Effect[temp2.size()];
	    for (int j = 0, numeffects = temp2.size(); j < numeffects; j++) {
		ElementaryFF eff = (ElementaryFF) temp2.get(j);
		// Each literal must carry exactly one value, because Effect holds a single HasValue.
		if (eff.getValues().size() != 1)
		    throw new ProgramError("Must assign a single value");
		// Feature and value are compiled against quants so that the kept quantifier variables can
		// appear in them.
		effects[j]
		    = new Effect
			  ((NormalFeatureExpression)
			   ((NormalFeatureExpression) eff.getFE())
			       .toInternal(context, quants),
			   eff.getValues().get(0).toInternal(context, quants),
			   eff.isPositive());
	    }
	    rc[i] = new ConditionalEffect(condquants,
					  ActionFinderTools.splitPerVar(Zparms,
									innercond),
					  ActionFinderTools.splitPerVar(Zparms,
									innerqcond),
					  effects, Rt);
	}
	return rc;
    }
    
    /**
     * Compiles every formula in lf into conditional effects for side effects. The outer quantifier
     * variable is used as the effect time. Any directly nested universal value-variable
     * quantifiers become parameters, and each of them is enumerated when the side effect is
     * applied.
     */
    public static ConditionalEffect[] getSideEffects
	(ScenarioContext context, ArrayLF lf) throws NotWFFException {
	List tempcondeffects = new ArrayList();
	for (int i = 0; i < lf.size(); i++) {
	    LogicFormula lfi = lf.get(i);
	    ArrayVar quants = new ArrayVar();
	    // Rejects any formula that does not open with a quantifier of the accepted shape; its
	    // variable is later cast to TemporalVariable.
	    if (!(lfi instanceof LogicQuantified)
		|| (!(((LogicQuantified) lfi).getVariable()
		      instanceof TemporalVariable)
		    && ((LogicQuantified) lfi).getKind() == UNIVERSAL))
		throw new NotWFFException
			  ("Must be universally quantified over time: "
			   + lfi);
	    quants.add(((LogicQuantified) lfi).getVariable());
	    LogicFormula where = ((LogicQuantified) lfi).getRight();
	    // Peels consecutive universal quantifiers over value variables, stopping at the first
	    // other construct, which becomes the body passed to createCondeffects.
	    while ((where instanceof LogicQuantified
		    && ((LogicQuantified) where).getKind() == UNIVERSAL)
		   && (((LogicQuantified) where).getVariable()
		       instanceof ValueVariable)) {
		quants.add((((LogicQuantified) where).getVariable()));
		where = ((LogicQuantified) where).getRight();
	    }
	    // Excludes position 0, the time variable, so Zquants holds only the value parameters, in
	    // quantifier order.
	    ValueVariable[] Zquants = new ValueVariable[quants.size() - 1];
	    for (int k = 0; k < Zquants.length; k++)
		Zquants[k] = (ValueVariable) quants.get(k + 1);
	    ConditionalEffect[] condeffects
		= createCondeffects(context, where, quants, Zquants,
				    (TemporalVariable) quants.get(0));
	    for (int k = 0; k < condeffects.length; k++) {
		// Every quantifier is already collected into quants, so none should be kept as a loop
		// variable here. Finding one is treated as an internal error, since Zquants is appended
		// next.
		if (condeffects[k].quants.size() != 0)
		    throw new ProgramError
			      ("I assumed createCondeffects"
			       + " wouldn't add anything to quants");
		// The value parameters become the loop variables that applySideEffect enumerates, one
		// nesting level each.
		for (int l = 0; l < Zquants.length; l++)
		    condeffects[k].quants.add(Zquants[l]);
		tempcondeffects.add(condeffects[k]);
	    }
	}
	ConditionalEffect[] rc = new ConditionalEffect[tempcondeffects.size()];
	for (int i = 0; i < tempcondeffects.size(); i++)
	    rc[i] = (ConditionalEffect) tempcondeffects.get(i);
	return rc;
    }
    
    /**
     * Tests the condition stored for one nesting level under the current bindings; a null entry
     * means nothing constrains that level.
     */
    public final boolean isApplicableSideEffect
	(Interpretation initial, ConditionalEffect ce, int level)
	throws NotWFFException, MultipleValuesTimeException {
	InternalFormula f = ce.quantifiedconditions[level];
	if (f == null) return true;
	return f.evaluateSimple(initial);
    }
    
    /**
     * Writes every effect of ce under the current bindings and reports whether any slot actually
     * changed. A negative effect always stores 1 minus the value's index, whatever the domain.
     * Unchanged slots are not written.
     */
    final boolean applySideEffectBound
	(AbstractState s, Interpretation initial, int effectoffset,
	 ConditionalEffect ce)
	throws NotWFFException {
	boolean rc = false;
	Effect[] effects = ce.effects;
	for (int j = 0, len = effects.length; j < len; j++) {
	    int index
		= AbstractActionFinder.getindex(effects[j].efe, effectoffset,
						initial);
	    Value val = effects[j].hv.evalvalue(effectoffset, initial);
	    if (index < 0)
		throw new ProgramError("Shouldn't happen");
	    if (val == null)
		throw new ProgramError("Unknown value, shouldn't happen: "
				       + effects[j].hv);
	    int newval;
	    if (effects[j].positive)
		newval = val.getindex(effects[j].domain);
	    else
		newval = 1 - val.getindex(effects[j].domain);
	    // Comparing before writing keeps rc false when the state already matches, which lets
	    // applyAllSideEffects detect its fixpoint.
	    if (s.getonlyvalindex(index) != newval) {
		s.setval(index, newval);
		rc = true;
	    }
	}
	return rc;
    }
    
    public void applyAllSideEffects(AbstractState s, Interpretation initial,
				    int effectoffset)
	throws NotWFFException, MultipleValuesTimeException {
	// Runs full passes over all side effects and stops after the first pass in which nothing
	// changed. A later side effect can enable an earlier one, which is why a single pass is not
	// enough.
	for (;;) {
	    boolean changed = false;
	    for (int c = 0; c < sideeffects.length; c++)
		changed |= applySideEffect(s, initial, effectoffset,
					   sideeffects[c]);
	    if (!changed) break;
	}
    }
    
    /**
     * Binds the effect time, checks the level-0 condition, then enumerates up to three parameters.
     * Condition k is tested after parameter k-1 is bound, so failing prefixes are pruned. The
     * result is true if any application changed the state.
     */
    public boolean applySideEffect(AbstractState s, Interpretation initial,
				   int effectoffset, ConditionalEffect ce)
	throws NotWFFException, MultipleValuesTimeException {
	boolean changed = false;
	ce.effecttime.bind(effectoffset);
	if (!isApplicableSideEffect(initial, ce, 0)) return false;
	switch (ce.quants.size()) {
	case 0:
	    // The compound assignment simply returns the result of the single application.
	    return changed |= applySideEffectBound(s, initial, effectoffset,
						   ce);
	case 1: {
	    ValueVariable R0 = (ValueVariable) ce.quants.get(0);
	    for (R0.initloop(); R0.moreloop(); R0.steploop()) {
		if (isApplicableSideEffect(initial, ce, 1))
		    changed |= applySideEffectBound(s, initial, effectoffset,
						    ce);
	    }
	    return changed;
	}
	case 2: {
	    ValueVariable R0 = (ValueVariable) ce.quants.get(0);
	    ValueVariable R1 = (ValueVariable) ce.quants.get(1);
	    for (R0.initloop(); R0.moreloop(); R0.steploop()) {
		if (isApplicableSideEffect(initial, ce, 1)) {
		    for (R1.initloop(); R1.moreloop(); R1.steploop()) {
			if (isApplicableSideEffect(initial, ce, 2))
			    changed |= (applySideEffectBound
					(s, initial, effectoffset, ce));
		    }
		}
	    }
	    return changed;
	}
	case 3: {
	    ValueVariable R0 = (ValueVariable) ce.quants.get(0);
	    ValueVariable R1 = (ValueVariable) ce.quants.get(1);
	    ValueVariable R2 = (ValueVariable) ce.quants.get(2);
	    for (R0.initloop(); R0.moreloop(); R0.steploop()) {
		if (isApplicableSideEffect(initial, ce, 1)) {
		    for (R1.initloop(); R1.moreloop(); R1.steploop()) {
			if (isApplicableSideEffect(initial, ce, 2)) {
			    for (R2.initloop(); R2.moreloop(); R2.steploop()) {
				if (isApplicableSideEffect(initial, ce, 3))
				    changed |= (applySideEffectBound
						(s, initial, effectoffset, ce));
			    }
			}
		    }
		}
	    }
	    return changed;
	}
	default:
	    throw new ProgramError("Too many args");
	}
    }
    
    /**
     * The parameter list passed to createCondeffects is start, end, then the schema arguments, in
     * that order. The arguments are the split variables, and the end time is the effect time.
     */
    public DeterministicActionFinder(ScenarioContext context,
				     LawSchema schema, ArrayLF lf)
	throws NotWFFException {
	super(context, schema);
	ArrayVar quants = new ArrayVar();
	quants.add(schema.getStart());
	quants.add(schema.getEnd());
	for (int k = 0; k < args.length; k++)
	    quants.add(args[k]);
	condeffects
	    = createCondeffects(context, schema.getDefinition(), quants, args,
				end);
	// hasSideEffects lets callers skip applyAllSideEffects when lf produced no side-effect
	// conditions.
	sideeffects = getSideEffects(context, lf);
	hasSideEffects = sideeffects.length > 0;
	firstcondeffect = condeffects[0];
    }
    
    /**
     * One literal of a reassignment: the compiled feature expression, the value to assign, and
     * whether the literal was negated.
     */
    public static final class Effect {
	public final NormalFeatureExpression efe;
	public final int featureindex;
	public final HasValue hv;
	public final boolean positive;
	public final ValueDomain domain;
	public String toString() {
	    return ("Effect<" + efe + ", " + hv + ", " + positive + ">");
	}
	public Effect(NormalFeatureExpression efei, HasValue hvi,
		      boolean positivei) {
	    efe = efei;
	    hv = hvi;
	    positive = positivei;
	    // The feature must be a TimelineFeature; its index is cached here.
	    featureindex = ((TimelineFeature) efe.getFeature()).index;
	    domain = efe.getDomain();
	}
    }
    
    /**
     * A compiled conjunct. quants are extra loop variables; conditions and quantifiedconditions
     * are indexed by nesting level, as produced by splitPerVar; effects are applied together at
     * effecttime.
     */
    public static final class ConditionalEffect {
	public final ArrayVar quants;
	public final InternalFormula[] conditions;
	public final InternalFormula[] quantifiedconditions;
	public final Effect[] effects;
	public final TemporalVariable effecttime;
	public String toString() {
	    // Debug rendering that shows the length of each array before its elements.
	    StringBuffer buf = new StringBuffer();
	    buf.append("ConditionalEffect<quants=").append(quants);
	    buf.append(",").append("conditions={").append(conditions.length)
		.append(":");
	    for (int i = 0; i < conditions.length; i++) {
		if (i != 0) buf.append(",");
		buf.append("<").append(conditions[i]).append(">");
	    }
	    buf.append("},quantifiedconditions={");
	    buf.append(quantifiedconditions.length).append(":");
	    for (int i = 0; i < quantifiedconditions.length; i++) {
		if (i != 0) buf.append(",");
		buf.append("<").append(quantifiedconditions[i]).append(">");
	    }
	    buf.append("},effects={").append(effects.length).append(":");
	    for (int i = 0; i < effects.length; i++) {
		if (i != 0) buf.append(",");
		buf.append("<").append(effects[i]).append(">");
	    }
	    buf.append("}>");
	    return buf.toString();
	}
	public ConditionalEffect(ArrayVar quantsi,
				 InternalFormula[] conditionsi,
				 InternalFormula[] quantifiedconditionsi,
				 Effect[] effectsi, TemporalVariable sttimei) {
	    quants = quantsi;
	    conditions = conditionsi;
	    quantifiedconditions = quantifiedconditionsi;
	    effects = effectsi;
	    effecttime = sttimei;
	}
    }
}
