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
import logic.base.Truth;
import logic.base.Variable;
import logic.container.ArrayLF;
import logic.container.ArrayVar;
import logic.reasoning.AbstractState;
import logic.reasoning.Interpretation;
import logic.scenario.InstantiatedScenario;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.time.TemporalVariable;
import logic.value.DomainHasValueArray;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.ProgramError;
import util.container.ArrayInt;

/**
   A {@link ApplicableActionFinder} for actions with nondeterministic effects.

   <p> The finder will dispatch to a subclass if the schema definition
   consists of more than one conjunct.

   <p>
   A ConditionalEffect takes care of one fully conditional Depcon.  Therefore,
   these are stratified per quantifier and per condition.

   TODO: Deterministic  NC get index in most inner loop
   TODO: quantors according to effect first

   TODO: Determine which value is used from the value sets, and which
   conditions

   TODO: Get rid of all instances of evaluatedeterministic,
   evaluateindeterministic

   TODO: Somewhere during applying action, add assertion that the deterministic
   effects (conclusionnfluents) are exactly known.

   TODO: Move effecttime.bind() to apply(), then all effecttime member variables can be removed
*/
public class NondeterministicActionFinder extends ApplicableActionFinder {

    /**
       A single effect ('postcondition') of the action as described by the
       {@link LogicFFF ConclusionNFluent}, e.g. in the Depcon

       <p>

       <pre>
       Conclusion NFluent([time Start] &lt;= [time End]) holds where
       quantifiers { ... }
       precondition { ... }
       conditions { }
       changes { ... } ;
       </pre>

       the single change expression
       <pre>
              punished(p, v, End) := win(p, v, Start) ? TRUE : FALSE
       </pre>
       is decomposed into one ConditionalEffect.
       This <i>single</i> ConditionalEffect describes <i>two</i> facts
       ({@link ElementaryFF}):

       <ol>
       <li> punished(p,v, End) = TRUE iff win(p,v,Start) = TRUE
       <li> punished(p,v, End) = FALSE iff win(p,v,Start) = FALSE
       </ol>
    */
    public static final class Effect {
	/** Advanced state formula on the left hand side, e.g. punished(p, v, END) in this example. */
	public final NormalFeatureExpression efe;

	/**
	    The index of the timeline feature of {@link #efe}.
	*/
	public final int featureindex;

	/**
	   The valueset on the right hand side of the {@link ElementaryFF} that contains the assignment.
	   E.g. [win(p,v,START)] in the example.
	*/
	public final DomainHasValueArray values;
	/**
	 * When false, the values describe a negated assignment, as produced from a FluentNegation in
	 * createCondeffects.
	 */
	public final boolean positive;

	public final ValueDomain domain;

	public String toString() {
	    return "Effect<" + efe + ", " + values + ", " + positive + ">";
	}

	public Effect(NormalFeatureExpression efe, DomainHasValueArray values, boolean positive) {
	    super();
	    this.efe = efe;
	    this.values = values;
	    this.positive = positive;
	    // The feature of efe must be a TimelineFeature, or this cast throws.
	    this.featureindex = ((TimelineFeature) efe.getFeature()).index;
	    this.domain = efe.getDomain();
	}
    }

    /**
       One fully conditional concept is described by exactly one {@link ConditionalEffect}.
    */
    public static final class ConditionalEffect {
	/**
	 * The value variables that are quantified over inside this
	 * {@link ConditionalEffect} and its conditions.
	 * These are for example the variables 'p' and 'v' in:
	 *
	 * <pre>
             Conclusion NFluent([Start] <= [End]) holds where
             quantifiers { p, v :/ valid(End, p, v) }
             precondition { ... }
             conditions { valid(End, p, v) }
             changes { punished(p, v, End) := win(p, v, Start) ? TRUE : FALSE } ;
	 * </pre>

	 */
	public final ArrayVar quants;
	/** The precondition split per argument, quantified over those
	    quantifiers that do not occur in the change formula. */
	public final InternalFormula[] conditions;

	/**
	   The precondition split per argument, quantified over all
	   quantifiers of the change.
	 **/
	public final InternalFormula[] quantifiedconditions;

	/**
	   The elementary effects of the change.
	**/
	public final Effect[] effects;

	/** A temporal variable to get indices from the next state */
	public final TemporalVariable effecttime;
	public String toString() {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("ConditionalEffect<quants=").append(quants);
	    buffer.append(",conditions={").append(conditions.length).append(":");
	    for (int i = 0; i < conditions.length; i++) {
		if (i != 0) {
		    buffer.append(",");
		}
		buffer.append("<").append(conditions[i]).append(">");
	    }
	    buffer.append("},quantifiedconditions={").append(quantifiedconditions.length).append(":");
	    for (int i = 0; i < quantifiedconditions.length; i++) {
		if (i != 0) {
		    buffer.append(",");
		}
		buffer.append("<").append(quantifiedconditions[i]).append(">");
	    }
	    buffer.append("},effects={").append(effects.length).append(":");
	    for (int i = 0; i < effects.length; i++) {
		if (i != 0) {
		    buffer.append(",");
		}
		buffer.append("<").append(effects[i]).append(">");
	    }
	    buffer.append("}>");
	    return buffer.toString();
	}

	public ConditionalEffect(ArrayVar quants,
				 InternalFormula[] conditions,
				 InternalFormula[] quantifiedconditions,
				 Effect[] effects,
				 TemporalVariable effecttime) {
	    super();
	    this.quants = quants;
	    this.conditions = conditions;
	    this.quantifiedconditions = quantifiedconditions;
	    this.effects = effects;
	    this.effecttime = effecttime;
	}
    }

    /**
     * One entry per conjunct of the definition; this class reads only the first, through
     * firstcondeffect.
     */
    final ConditionalEffect[] condeffects;
    final ConditionalEffect firstcondeffect;
    final ConditionalEffect[] sideeffects;

    /**
     * Returns a plain finder when the definition has exactly one conjunct and the
     * multiple-conjunct subclass otherwise, so this class only ever needs condeffects[0].
     */
    public static ApplicableActionFinder getFinder(ScenarioContext context, LawSchema lawSchema, ArrayLF lf) throws NotWFFException {
	List l = new ArrayList();
	InstantiatedScenario.separateConjunctions(lawSchema.getDefinition(), l);
	if (l.size() == 1) {
	    return new NondeterministicActionFinder(context, lawSchema, lf);
	} else {
	    return new MultipleNondeterministicActionFinder(context, lawSchema, lf);
	}
    }

    /**
     * Lists the argument instances whose precondition is TRUE at time; quantifiedconditions[k]
     * must depend only on the first k arguments, so a failing check prunes every deeper binding.
     */
    @Override
    public ArrayInt getApplicableInstances(Interpretation interpretation,
					   int time) throws NotWFFException,
							    MultipleValuesTimeException {

	start.bind(time);
	switch(args.length){
	case 0:
	    // Entry 0 depends on no argument, so one FALSE or unknown result rules out every instance.
	    if (firstcondeffect.quantifiedconditions[0].evaluate(interpretation) != Truth.TRUE) {
		return AbstractActionFinder.nothing;
	    }
	    return AbstractActionFinder.onlyzero;
	case 1: {
	    if (firstcondeffect.quantifiedconditions[0].evaluate(interpretation) != Truth.TRUE) {
		return AbstractActionFinder.nothing;
	    }
	    ValueVariable loopvar = args[0];
	    Value[] loopvalues = domains[0];
	    ArrayInt result = new ArrayInt();
	    // Counts down, so indices are added in descending order.
	    for (int i = sizes[0] - 1; i >= 0; i--) {
		loopvar.bind(loopvalues[i]);
		if (firstcondeffect.quantifiedconditions[1].evaluate(interpretation) == Truth.TRUE) {
		    result.add(i);
		}
	    }
	    return result;
	}
	case 2: {
	    if (firstcondeffect.quantifiedconditions[0].evaluate(interpretation) != Truth.TRUE) {
		return AbstractActionFinder.nothing;
	    }
	    ValueVariable loopvar0 = args[0];
	    Value[] loopvalues0 = domains[0];
	    ValueVariable loopvar1 = args[1];
	    Value[] loopvalues1 = domains[1];
	    ArrayInt result = new ArrayInt();
	    for (int i0 = sizes[0] - 1; i0 >= 0; i0--) {
		loopvar0.bind(loopvalues0[i0]);
		if (firstcondeffect.quantifiedconditions[1].evaluate(interpretation) != Truth.TRUE) {
		    continue;
		}
		for (int i1 = sizes[1] - 1; i1 >= 0; i1--) {
		    loopvar1.bind(loopvalues1[i1]);
		    if (firstcondeffect.quantifiedconditions[2].evaluate(interpretation) != Truth.TRUE) {
			continue;
		    }
		    // Mixed-radix index with the last argument varying fastest, e.g. sizes {3,4}, i0=2,
		    // i1=1 gives 2*4+1 = 9.
		    result.add(i0 * sizes[1] + i1);
		}
	    }
	    return result;
	}
	case 3: {
	    if (firstcondeffect.quantifiedconditions[0].evaluate(interpretation) != Truth.TRUE) {
		return AbstractActionFinder.nothing;
	    }
	    ValueVariable loopvar0 = args[0];
	    Value[] loopvalues0 = domains[0];
	    ValueVariable loopvar1 = args[1];
	    Value[] loopvalues1 = domains[1];
	    ValueVariable loopvar2 = args[2];
	    Value[] loopvalues2 = domains[2];
	    ArrayInt result = new ArrayInt();
	    for (int i0 = sizes[0] - 1; i0 >= 0; i0--) {
		loopvar0.bind(loopvalues0[i0]);
		if (firstcondeffect.quantifiedconditions[1].evaluate(interpretation) != Truth.TRUE) {
		    continue;
		}
                for (int i1 = sizes[1] - 1; i1 >= 0; i1--) {
		    loopvar1.bind(loopvalues1[i1]);
		    if (firstcondeffect.quantifiedconditions[2].evaluate(interpretation) != Truth.TRUE) {
			continue;
		    }
		    for (int i2 = sizes[2] - 1; i2 >= 0; i2--) {
			loopvar2.bind(loopvalues2[i2]);
			if (firstcondeffect.quantifiedconditions[3].evaluate(interpretation) != Truth.TRUE) {
			    continue;
			}
			// Same encoding for three arguments, e.g. sizes {2,3,4}, (1,2,3) gives (1*3+2)*4+3 =
			// 23.
			result.add((i0 * sizes[1] + i1) * sizes[2] +
				   i2);
		    }
		}
	    }
	    return result;
	}
	default:
	    throw new ProgramError("Too many args");
	}
    }

    /**
     * Builds the successor state for one instance from getApplicableInstances; an existing
     * currentsuccessor is reused instead of allocating a new state.
     */
    public AbstractState apply(Interpretation interpretation,
                               int time, int instance,
                               AbstractState state, AbstractState currentsuccessor) throws NotWFFException, MultipleValuesTimeException {
	AbstractState result;
	if(currentsuccessor != null){
	    result = currentsuccessor;
	    result.makeSuccessorOf(state);
	} else {
	    // Producing a successor for non deterministic features
	    result = state.makeSuccessor();
	}
	start.bind(time);

        // Instantiate argument variables with their values for this instance
	int nrofargs0 = args.length;
	for(int i0 = 0; i0 < nrofargs0; i0++){
	    // Decodes the index built in getApplicableInstances, which requires offsets[k] to be the
	    // product of the later sizes, e.g. offsets {4,1}, sizes {3,4}: 9 gives 9/4%3=2 and
	    // 9/1%4=1.
	    args[i0].bind(domains[i0][(instance / offsets[i0]) % sizes[i0]]);
	}

        // Only zero or one quantified effect variable is handled; more raise an error.
        switch(firstcondeffect.quants.size()) {
        case 0: {
	    // simply apply it!
	    Effect[] effects = firstcondeffect.effects;
	    for (int i = 0, length = effects.length; i < length; i++) {
		// A negative index means the effect feature has no slot at this time.
		int seti = AbstractActionFinder.getindex(effects[i].efe, time, interpretation);
		if(seti < 0){
		    throw new ProgramError("Shouldn't happen");
		}
		ValueSet set = effects[i].values.evalset_exact(time, effects[i].positive, interpretation);
		if(set == null){
		    throw new ProgramError("Unknown value, shouldn't happen: " + effects[i].values);
		}
		// The state stores a clone, not the set returned by evalset_exact.
		result.setval(seti, (ValueSet) set.clone());
	    }
	    return result;
	}
        case 1: {
	    // loop over all quantified arguments
	    Variable loopvar0 = firstcondeffect.quants.get(0);
	    loopvar0.initloop();
	    while (loopvar0.moreloop()) {
		// Apply the effects only where all conditions are true
		loop: {
		    for (int i = 0, length = firstcondeffect.conditions.length; i < length; i++) {
			if (firstcondeffect.conditions[i].evaluate(interpretation) != Truth.TRUE) {
			    break loop;
			}
		    }
		    // simply apply it!
		    Effect[] effects = firstcondeffect.effects;
		    for (int i = 0, length = effects.length; i < length; i++) {
			int seti = AbstractActionFinder.getindex(effects[i].efe, time, interpretation);
			if(seti < 0){
			    throw new ProgramError("Shouldn't happen");
			}
			ValueSet set = effects[i].values.evalset_exact(time, effects[i].positive, interpretation);
			if(set == null){
			    throw new ProgramError("Unknown value, shouldn't happen: " + effects[i].values);
			}
			result.setval(seti, (ValueSet) set.clone());
		    }
		}
		loopvar0.steploop();
	    }
	    return result;
	}
	default:
	    throw new ProgramError("Not implemented");
        }
    }

    /**
       Builds one ConditionalEffect per conjunct of the definition.

       <p>
       TODO: collects everything from all quantifiers, regardless of quants
       TODO: quantors of change defcons need to be solved per variable
    **/
    static ConditionalEffect[] createCondeffects(ScenarioContext context,
						 LogicFormula definition,
						 ArrayVar quantifiers,
						 ValueVariable[] args,
						 TemporalVariable effectvariable) throws NotWFFException {
	// Every quantifier of a change goes into quantifiedprecondition; only those absent from the
	// change formula also go into precondition, and the quantifier wrapped last ends up outermost.
	List /*<SimpleChange>*/ changes = new ArrayList();
	InstantiatedScenario.separateConjunctions(definition, changes);
	ConditionalEffect[] result = new ConditionalEffect[changes.size()];
	for (int i = 0; i < result.length; i++) {
	    InstantiatedScenario.SimpleChange next = (InstantiatedScenario.SimpleChange) changes.get(i);
	    LogicFormula conclusion = ActionFinderTools.getConclusionOfDepcon(next.changeFormula);
	    LogicFormula precondition = InstantiatedScenario.getPrecondOfDepcon(next.changeFormula);
	    ArrayVar effectquantifiers = new ArrayVar();
	    ArrayVar deterministicquantifiers = new ArrayVar(quantifiers);
	    LogicFormula quantifiedprecondition = precondition;
	    for (int quantindex = 0, quantcount = next.quantifiers.size(); quantindex < quantcount; quantindex++){
		// Quantifiers used by the change become effect quantifiers and are added to the variables
		// the conversions below treat as bound.
		if(next.changeFormula.containsVariable(next.quantifiers.get(quantindex))){
		    effectquantifiers.add(next.quantifiers.get(quantindex));
		    deterministicquantifiers.add(next.quantifiers.get(quantindex));
		    quantifiedprecondition = new LogicQuantified(EXISTENTIAL, next.quantifiers.get(quantindex), quantifiedprecondition);
		} else {
		    // Variables not occurring in the change formula are quantified in the precondition itself
		    precondition = new LogicQuantified(EXISTENTIAL, next.quantifiers.get(quantindex), precondition);
		    quantifiedprecondition = new LogicQuantified(EXISTENTIAL, next.quantifiers.get(quantindex), quantifiedprecondition);
		}
	    }

	    InternalFormula precond = precondition.toInternal(context, true, quantifiers);
	    InternalFormula quantifiedprecond = quantifiedprecondition.toInternal(context, true, deterministicquantifiers);

	    if (!(conclusion instanceof LogicFFF)) {
		throw new ProgramError("Must be a single reassignment formula: " + conclusion);
	    }
	    LogicFFF conclusionConjunction = (LogicFFF) conclusion;
	    // Only conclusions of this single kind are accepted.
	    if (conclusionConjunction.getKind() != LogicFFF.FormulaKind.REASSIGN) {
		throw new ProgramError("Must be a single reassignment formula: " + conclusionConjunction);
	    }
	    // The effect must hold at exactly one instant, the effect time variable.
	    if (!conclusionConjunction.getInterval().isSingleton() ||
		conclusionConjunction.getInterval().start != effectvariable) {
		throw new ProgramError("Must be a single reassignment formula: " + conclusionConjunction);
	    }

	    // Split top level conjunctions until all that's left is an ElementaryFF
            util.Circular stack = new util.Circular(false);
            List stackffs = new ArrayList();
            stack.add(conclusionConjunction.getFormula());

            // Every formula pushed is either a conjunction to split further or an elementary
            // assignment to collect; binary formulas with any other operator are rejected.
            while(stack.size() != 0){
		// Pop one formula off the stack
		FluentFormula f = (FluentFormula) stack.pop();
		if(f instanceof ElementaryFF){
		    stackffs.add(f);
		} else if(f instanceof FluentBinary){
		    FluentBinary fb = ((FluentBinary) f);
		    if(fb.getOperator() != AND){
			throw new ProgramError("Must be conjunction: " + f);
		    }
		    stack.add(fb.getLeft());
                    stack.add(fb.getRight());
		} else if(f instanceof FluentNegation){
		    if(((FluentNegation) f).getRight() instanceof ElementaryFF){
		    ElementaryFF ff =
			(ElementaryFF) ((FluentNegation) f).getRight();
                    // Negative assignment, no quantors yet, rewrite.
		    stackffs.add(new ElementaryFF(ff.getFE(), ff.getValues(), !ff.isPositive()));
		    } else {
			throw new ProgramError("Negated formula must be elementary: " + f);
		    }
		} else {
		    throw new ProgramError("Must be elementary or binary: " + f);
		}
	    }
	    Effect[] effects = new Effect[stackffs.size()];
	    for(int j = 0, effcount = stackffs.size(); j < effcount; j++){
		ElementaryFF ff = (ElementaryFF) stackffs.get(j);
		// The feature expression is converted with the deterministic quantifiers so the effect
		// variables resolve.
		effects[j] = new Effect((NormalFeatureExpression) ((NormalFeatureExpression) ff.getFE()).toInternal(context, deterministicquantifiers), ff.getValues(), ff.isPositive());
	    }
	    result[i] = new ConditionalEffect(effectquantifiers,
					      ActionFinderTools.splitPerVar(args, precond),
                                              ActionFinderTools.splitPerVar(args, quantifiedprecond),
					      effects,
					      effectvariable);
	}
	return result;
    }

    /**
     * Each formula must open with a time quantifier followed by value quantifiers; the first
     * quantifier is the effect time and the rest become the arguments every side effect loops
     * over.
     */
    public static ConditionalEffect[] getSideEffects(ScenarioContext context, ArrayLF lf) throws NotWFFException {
	List bareeffects = new ArrayList();
	for (int lfindex = 0; lfindex < lf.size(); lfindex++) {
	    LogicFormula lff = lf.get(lfindex);
	    ArrayVar quantifiers = new ArrayVar();
	    LogicFormula body;
	    if ((lff instanceof LogicQuantified) &&
		(((((LogicQuantified) lff).getVariable() instanceof TemporalVariable) ||
		 ((LogicQuantified) lff).getKind() != UNIVERSAL))) {
		quantifiers.add(((LogicQuantified) lff).getVariable());
		LogicFormula nextlff = ((LogicQuantified) lff).getRight();
		// Collecting stops at the first quantifier that is not UNIVERSAL over a value variable;
		// everything from there on is the body.
		while ((nextlff instanceof LogicQuantified) &&
		       (((LogicQuantified) nextlff).getKind() == UNIVERSAL) &&
		       (((LogicQuantified) nextlff).getVariable() instanceof ValueVariable)) {
		    quantifiers.add(((LogicQuantified) nextlff).getVariable());
		    nextlff = ((LogicQuantified) nextlff).getRight();
		}
		body = nextlff;
		ValueVariable[] args = new ValueVariable[quantifiers.size() - 1];
		for (int i = 0; i < args.length; i++) {
		    args[i] = (ValueVariable) quantifiers.get(i + 1);
		}
		ConditionalEffect[] condeffectsmult =
		    createCondeffects(context,
				      body,
				      quantifiers,
				      args,
				      (TemporalVariable) quantifiers.get(0));
		for(int eindex = 0; eindex < condeffectsmult.length; eindex++){
		    // The side-effect body must not quantify its own variables, because quants is filled
		    // with the arguments below.
		    if(condeffectsmult[eindex].quants.size() != 0){
			throw new ProgramError("I assumed createCondeffects wouldn't add anything to quants");
		    }
		    // Now we're adding the quantifications over argument values,
		    // so that the side effects are applied for all instances.
		    for (int argindex = 0; argindex < args.length; argindex++) {
			condeffectsmult[eindex].quants.add(args[argindex]);
		    }
		    bareeffects.add(condeffectsmult[eindex]);
		}
	    } else {
		// Any formula not opening with a quantifier of this form is rejected.
		throw new NotWFFException("Must be universally quantified over time: " + lff);
	    }
	}
	ConditionalEffect[] bareeffectsarray = new ConditionalEffect[bareeffects.size()];
	for (int i = 0; i < bareeffects.size(); i++) {
	    bareeffectsarray[i] = (ConditionalEffect) bareeffects.get(i);
	}
	return bareeffectsarray;
    }

    // TODO: Build quantor solving into an observer that iterates until done.
    public final boolean isApplicableSideEffect(
	Interpretation interpretation,
	ConditionalEffect sideeffect,
	int quantorindex) throws NotWFFException, MultipleValuesTimeException{
	InternalFormula quantifiedcondition = sideeffect.quantifiedconditions[quantorindex];
	// A null entry means that level has no condition, so it never blocks.
	if (quantifiedcondition == null) {
	    return true;
	} else {
	    return quantifiedcondition.evaluate(interpretation) == Truth.TRUE;
	}
    }

    // Applies the effects for the current bindings; returns whether the state changed
    final boolean applySideEffectBound(AbstractState state,
				       Interpretation interpretation,
				       int time, ConditionalEffect si) throws NotWFFException, MultipleValuesTimeException {
	boolean changed = false;
	Effect[] effects = si.effects;
        for (int i = 0, length = effects.length; i < length; i++) {
	    int seti = AbstractActionFinder.getindex(effects[i].efe, time, interpretation);
	    if(seti < 0){
		throw new ProgramError("Shouldn't happen");
	    }
	    ValueSet set = effects[i].values.evalset_exact(time, effects[i].positive, interpretation);
	    if(set == null){
		throw new ProgramError("Unknown value, shouldn't happen: " + effects[i].values);
	    }
	    // Writing only on a real difference keeps changed false once the state is stable, which
	    // ends the fixpoint loop.
	    if(!state.getval(seti).equals(set)){
		state.setval(seti, set);
		changed = true;
	    }
	}
	return changed;
    }

    public void applyAllSideEffects(AbstractState state,
				    Interpretation interpretation,
				    int time
				    ) throws NotWFFException, MultipleValuesTimeException {
	boolean changed;
        // Fixpoint on the state.
        do{
	    // Side effects can enable one another, so passes repeat until a full pass changes nothing;
	    // this ends only if the side effects stop changing values.
	    changed = false;
             for(int sideeffectindex = 0; sideeffectindex < sideeffects.length; sideeffectindex++){
              changed |= applySideEffect(state, interpretation, time, sideeffects[sideeffectindex]);
          }
	} while(changed);
    }

    // TODO: all instances of applySideEffect should be via undetermined()
    /**
       Analog of apply().  Instantiate time and quantifiers
       before applying, and use that instantiation to apply the side effect.

       @requires interpretation is deterministic.  Needs to be exact regarding effect!
       TODO: Post condition for apply: the effects are exact, so no NCf are allowed for these features.  CHECK set() in interpretation!
    */
    public boolean applySideEffect(AbstractState state,
				   Interpretation interpretation,
				   int time,
				   ConditionalEffect si
				   ) throws NotWFFException, MultipleValuesTimeException {
	boolean changed = false;
	// Conditions and effects are evaluated against this binding of the effect time.
	si.effecttime.bind(time);
	if(!isApplicableSideEffect(interpretation, si, 0)){
	    return false;
	}
        // Zero to three quantified arguments are handled; each level checks its own condition
        // before the inner loops run, which prunes them.
        switch(si.quants.size()) {
        case 0: {
	    changed |= applySideEffectBound(state, interpretation, time, si);
	    return changed;
	}
	case 1: {
            // One quant
            ValueVariable v1 = (ValueVariable) si.quants.get(0);
            v1.initloop();
            while (v1.moreloop()) {
		if(isApplicableSideEffect(interpretation, si, 1)){
		    changed |= applySideEffectBound(state, interpretation, time, si);
		}
		v1.steploop();
	    }
	    return changed;
	}
        case 2: {
            // Two quants
	    ValueVariable v1 = (ValueVariable) si.quants.get(0);
	    ValueVariable v2 = (ValueVariable) si.quants.get(1);
	    v1.initloop();
	    while (v1.moreloop()) {
		if(isApplicableSideEffect(interpretation, si, 1)){
		    v2.initloop();
		    while (v2.moreloop()) {
			if(isApplicableSideEffect(interpretation, si, 2)){
			    changed |= applySideEffectBound(state, interpretation, time, si);
			}
			v2.steploop();
		    }
		}
		v1.steploop();
	    }
	    return changed;
	}
        case 3: {
            ValueVariable v1 = (ValueVariable) si.quants.get(0);
            ValueVariable v2 = (ValueVariable) si.quants.get(1);
            ValueVariable v3 = (ValueVariable) si.quants.get(2);
	    v1.initloop();
	    while (v1.moreloop()) {
		if(isApplicableSideEffect(interpretation, si, 1)){
		    v2.initloop();
		    while (v2.moreloop()) {
			if(isApplicableSideEffect(interpretation, si, 2)){
			    v3.initloop();
			    while (v3.moreloop()) {
				if(isApplicableSideEffect(interpretation, si, 3)){
				    changed |= applySideEffectBound(state, interpretation, time, si);
				}
				v3.steploop();
			    }
			}
			v2.steploop();
		    }
		}
		v1.steploop();
	    }
	    return changed;
	}
        default:
            throw new ProgramError("Too many args");
        }
    }

    /**
     * Quantifier order is start, end, then the arguments; a definition with no conjunct leaves
     * condeffects empty, and reading entry 0 then throws.
     */
    public NondeterministicActionFinder(ScenarioContext context, LawSchema lawSchema, ArrayLF lf) throws NotWFFException {
	super(context, lawSchema);
	ArrayVar quantifiers = new ArrayVar();
	quantifiers.add(lawSchema.getStart());
	quantifiers.add(lawSchema.getEnd());
	for (int i = 0; i < args.length; i++) {
	    quantifiers.add(args[i]);
	}
	// Effects are placed at the end time variable.
	condeffects = createCondeffects(context, lawSchema.getDefinition(), quantifiers, args, end);
	sideeffects = getSideEffects(context, lf);
	hasSideEffects = sideeffects.length > 0;
	firstcondeffect = condeffects[0];
    }
}
