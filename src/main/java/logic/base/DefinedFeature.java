/*
 * Makes a timeline feature whose truth value at a time is computed from a stored formula rather
 * than from stored facts. Evaluation decodes argument values from the feature's slot index in the
 * Interpretation, binds them and the time variable, evaluates the definition, then restores every
 * binding it changed. When the feature is cached, each result is written back into the
 * Interpretation as a singleton true or false set, so later calls that find a restricted
 * (non-full) slot reuse it instead of evaluating again. setDefinition must run before any
 * evaluation, since the constructor leaves the saved variables, argument domains and sizes unset.
 */
package logic.base;

import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalVariable;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;
import logic.value.ValueVariable;

import util.ProgramError;

public final class DefinedFeature extends TimelineFeature {

    /**
     * Formula whose simple evaluation gives the feature's value, evaluated while args and
     * timequant are bound for the slot being computed.
     */
    private InternalFormula definition;
    private ValueVariable[] args;
    /**
     * Variables whose bindings evaldef reads before evaluating and restores afterwards; their
     * count picks the switch case and so how many of args get bound, at most four.
     */
    private ValueVariable[] savevars;
    /**
     * Time variable bound to the evaluation time during each definition evaluation or split search
     * and put back to its prior binding afterwards.
     */
    private TemporalVariable timequant;
    /**
     * Singleton sets of the range's TRUE and FALSE, written into the Interpretation for cached
     * results and returned directly for uncached ones.
     */
    private final ValueSet trueset;
    private final ValueSet falseset;
    /**
     * Per-argument domain and its size, filled by setDefinition; sizes[i] is the modulus used when
     * decoding argument i from a slot index.
     */
    private ValueDomain[] argdomains;
    private int[] sizes;
    /**
     * When true, evaldef stores every result it computes in the Interpretation at (index, time).
     */
    private final boolean cached;

    public boolean isCached() {
        return cached;
    }

    /**
     * Installs the definition and precomputes each argument's domain and size; it must be called
     * before evaluation, because evaldef needs savevars, argdomains and sizes, none of which the
     * constructor sets.
     */
    public void setDefinition(TemporalVariable timevar,
                              ValueVariable[] args,
                              ValueVariable[] save, InternalFormula def) {
        timequant = timevar;
        this.args = args;
        this.definition = def;
        this.savevars = save;
        int len = args.length;
        argdomains = new ValueDomain[len];
        sizes = new int[len];
        for (int i = 0; i < len; i++) {
            argdomains[i] = args[i].getDomain();
            sizes[i] = argdomains[i].size();
        }
    }

    // Argument values are decoded from the timeline index using the feature's offsets.
    private boolean evaldef(int time, Interpretation ipr, int index)
        throws NotWFFException, MultipleValuesTimeException {
        // Argument i's value index is ((index - offset) / offsets[i]) % sizes[i], inverting the
        // sum EFEMap.getindex builds. With offset 10, offsets {1,3}, sizes {3,4} and index 15,
        // argument 0 gets (5/1)%3 = 2 and argument 1 gets (5/3)%4 = 1, matching 10 + 1*2 + 3*1 =
        // 15. Only as many arguments as there are saved variables get bound, and only those that
        // exist in args.
        boolean b;
        // Kept so the finally blocks can restore the time variable even when the definition
        // throws.
        int binding = timequant.getBinding();
        int len = args.length;
        switch (savevars.length) {
        // With no saved variables only the time is bound; no argument is bound at all.
        case 0:
            timequant.bind(time);
            try {
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
            }
            break;
        case 1: {
            // Prior binding of the saved variable, restored by rebind in finally so the decoded
            // argument value does not stay bound after this call, even on an exception.
            Value b1 = savevars[0].getBinding();
            Value v1 =
                (len <= 0) ? null : argdomains[0].get(((index-offset)/offsets[0]) %
                                                      sizes[0]);
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
            }
            break;
        }
        case 2: {
            Value b1 = savevars[0].getBinding();
            Value b2 = savevars[1].getBinding();
            Value v1 =
                (len <= 0) ? null : argdomains[0].get(((index-offset)/offsets[0]) %
                                                      sizes[0]);
            Value v2 =
                (len <= 1) ? null : argdomains[1].get(((index-offset)/offsets[1]) %
                                                      sizes[1]);
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                if (len > 1) args[1].bind(v2);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
                savevars[1].rebind(b2);
            }
            break;
        }
        case 3: {
            Value b1 = savevars[0].getBinding();
            Value b2 = savevars[1].getBinding();
            Value b3 = savevars[2].getBinding();
            Value v1 =
                (len <= 0) ? null : argdomains[0].get(((index-offset)/offsets[0]) %
                                                      sizes[0]);
            Value v2 =
                (len <= 1) ? null : argdomains[1].get(((index-offset)/offsets[1]) %
                                                      sizes[1]);
            Value v3 =
                (len <= 2) ? null : argdomains[2].get(((index-offset)/offsets[2]) %
                                                      sizes[2]);
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                if (len > 1) args[1].bind(v2);
                if (len > 2) args[2].bind(v3);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
                savevars[1].rebind(b2);
                savevars[2].rebind(b3);
            }
            break;
        }
        case 4: {
            Value b1 = savevars[0].getBinding();
            Value b2 = savevars[1].getBinding();
            Value b3 = savevars[2].getBinding();
            Value b4 = savevars[3].getBinding();
            Value v1 =
                (len <= 0) ? null : argdomains[0].get(((index-offset)/offsets[0]) %
                                                      sizes[0]);
            Value v2 =
                (len <= 1) ? null : argdomains[1].get(((index-offset)/offsets[1]) %
                                                      sizes[1]);
            Value v3 =
                (len <= 2) ? null : argdomains[2].get(((index-offset)/offsets[2]) %
                                                      sizes[2]);
            Value v4 =
                (len <= 3) ? null : argdomains[3].get(((index-offset)/offsets[3]) %
                                                      sizes[3]);
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                if (len > 1) args[1].bind(v2);
                if (len > 2) args[2].bind(v3);
                if (len > 3) args[3].bind(v4);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
                savevars[1].rebind(b2);
                savevars[2].rebind(b3);
                savevars[3].rebind(b4);
            }
            break;
        }
        default:
            // More than four saved variables are rejected with ProgramError before any binding or
            // evaluation happens.
            throw new ProgramError("Defined features with >4 saved variables: Not implemented!");

        }
        // Storing happens only after the definition evaluated without throwing; on an exception
        // the slot keeps whatever set it held.
        if (cached) {
            if (b) ipr.setval(index, time, trueset);
            else ipr.setval(index, time, falseset);
        }
        return b;
    }

    /**
     * Same bind, evaluate, restore and cache steps as the decoding version, but the argument
     * values arrive as v1 to v4; v_i is bound only when both the saved-variable count and
     * args.length reach i.
     */
    private boolean evaldef(int time, Interpretation ipr,
                            int index, Value v1,Value v2,Value v3,Value v4)
        throws NotWFFException, MultipleValuesTimeException {
        boolean b;
        int binding = timequant.getBinding();
        int len = args.length;
        switch (savevars.length) {
        case 0:
            timequant.bind(time);
            try {
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
            }
            break;
        case 1: {
            Value b1 = savevars[0].getBinding();
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
            }
            break;
        }
        case 2: {
            Value b1 = savevars[0].getBinding();
            Value b2 = savevars[1].getBinding();
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                if (len > 1) args[1].bind(v2);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
                savevars[1].rebind(b2);
            }
            break;
        }
        case 3: {
            Value b1 = savevars[0].getBinding();
            Value b2 = savevars[1].getBinding();
            Value b3 = savevars[2].getBinding();
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                if (len > 1) args[1].bind(v2);
                if (len > 2) args[2].bind(v3);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
                savevars[1].rebind(b2);
                savevars[2].rebind(b3);
            }
            break;
        }
        case 4: {
            Value b1 = savevars[0].getBinding();
            Value b2 = savevars[1].getBinding();
            Value b3 = savevars[2].getBinding();
            Value b4 = savevars[3].getBinding();
            timequant.bind(time);
            try {
                if (len > 0) args[0].bind(v1);
                if (len > 1) args[1].bind(v2);
                if (len > 2) args[2].bind(v3);
                if (len > 3) args[3].bind(v4);
                b = definition.evaluateSimple(ipr);
            } finally {
                timequant.bind(binding);
                savevars[0].rebind(b1);
                savevars[1].rebind(b2);
                savevars[2].rebind(b3);
                savevars[3].rebind(b4);
            }
            break;
        }
        default:
            throw new ProgramError("Defined features with >4 saved variables: Not implemented!");

        }
        if (cached) {
            if (b) ipr.setval(index, time, trueset);
            else ipr.setval(index, time, falseset);
        }
        return b;
    }

    /**
     * Returns the value at time for parameters p, or null when there is no slot index (index below
     * zero) or the definition throws MultipleValuesTimeException. In the cached branch a full set
     * means the slot is still unrestricted, so the definition is evaluated and its result stored;
     * any narrower set is answered through onlyvalue without evaluating. The uncached branch
     * evaluates on every call.
     */
    @Override
	public Value evalvalue_feature(int time, Interpretation ipr, HasValue[] p)
        throws NotWFFException, NegativeTimeException {
        if (cached) {
            int index = ipr.getindex(this,p, time);
            if (index<0) return null;
            ValueSet old = ipr.getval(index,time);
            if (old.full()) {
                try {
                    boolean b = evaldef(time, ipr, index);
                    if (b) return domain.TRUE;
                    else return domain.FALSE;
                }
                catch(MultipleValuesTimeException e) {
                    return null;
                }
            }
            else {
                return old.onlyvalue();
            }
        }
        else {
            try {
                int index = ipr.getindex(this,p, time);
                if (index<0) return null;
                boolean b = evaldef(time, ipr, index);
                if (b) return domain.TRUE;
                else return domain.FALSE;
            }
            catch(MultipleValuesTimeException e) {
                return null;
            }
        }
    }

    /**
     * Returns the possible values as a set. In the cached branch a full slot is evaluated first,
     * which stores trueset or falseset, and the slot is then reread; if evaluation throws
     * MultipleValuesTimeException the slot is returned as it stands. The uncached branch returns
     * trueset or falseset itself, or null on that exception.
     */
    @Override
	public ValueSet evalvalues_feature(int time,
                                        Interpretation ipr,
                                        HasValue[] args, ValueDomain dom)
        throws NotWFFException,NegativeTimeException {
        if (cached) {
            int index = ipr.getindex(this,args,time);
            // Without a slot index the answer starts as an empty set of dom and is filled by
            // addvalues_feature.
            if (index<0) {
                ValueSet a = dom.getSet(false);
                addvalues_feature(a,time,ipr,args);
                return a;
            }
            ValueSet old = ipr.getval(index,time);
            if (old.full()) {
                try {
                    evaldef(time, ipr, index);
                    return ipr.getval(index,time);
                }
                catch(MultipleValuesTimeException e) {
                    return ipr.getval(index,time);
                }
            }
            else {
                return old;
            }
        }
        else {
            try {
                int index = ipr.getindex(this,args,time);
                if (index<0) {
                    ValueSet a = dom.getSet(false);
                    addvalues_feature(a,time,ipr,args);
                    return a;
                }
                boolean b = evaldef(time, ipr, index);
                if (b) return trueset;
                else return falseset;
            }
            catch(MultipleValuesTimeException e) {
                return null;
            }
        }
    }

    /**
     * Tells whether the slot is ready for restriction: true when it is already narrower than full
     * or when evaluation succeeds, false only when the definition throws
     * MultipleValuesTimeException. For an uncached feature a successful evaluation stores nothing,
     * so the slot stays full.
     */
    private boolean tryevaluate(int index, Interpretation ipr, int time)
        throws NotWFFException, NegativeTimeException {
        ValueSet old = ipr.getval(index,time);
        if (old.full()) {
            try {
                evaldef(time, ipr, index);
                return true;
            }
            catch(MultipleValuesTimeException e) {
                return false;
            }
        }
        else return true;
    }

    /**
     * Every call throws ProgramError; this class gives no way to add values for parameters that
     * have no slot index.
     */
    @Override
	protected void addvalues_feature
        (ValueSet s, int time, Interpretation ipr, HasValue[] args)
        throws NotWFFException {
        throw new ProgramError("Not implemented");
    }

    /**
     * Narrows the slot to s over the single instant time, after making sure the definition has
     * been evaluated for it. When there is no slot index or evaluation fails, it sets applyAgain
     * so the restriction is tried again later and returns false without changing anything.
     */
    @Override
	public boolean restrict_feature(ValueSet s,
                                     int time, Interpretation ipr,
                                     NormalFeatureExpression nfe)
        throws ContradictionException, NotWFFException {
        int index = ipr.getindex(this,nfe.parameters,time);
        if (index<0) {
            ipr.applyAgain = true;
            return false;
        }
        if (tryevaluate(index,ipr,time)) return ipr.restrict(index,time,time,s);
        else {
            ipr.applyAgain = true;
            return false;
        }
    }

    /**
     * Same scheme for a single value v with polarity b, except that with no slot index it still
     * sets applyAgain but also passes the restriction to the arguments through restrictArguments
     * and returns that result.
     */
    @Override
	public boolean restrict_feature(Value v, boolean b, int time, Interpretation ipr,
                                     NormalFeatureExpression nfe)
        throws ContradictionException, NotWFFException {
        int index = ipr.getindex(this,nfe.parameters,time);
	if (index<0) {
	    ipr.applyAgain = true;
	    return ipr.restrictArguments(nfe,time,time,v,b);
	}
        if (tryevaluate(index,ipr,time)) return ipr.restrict(index,time,time,v,b);
        else {
            ipr.applyAgain = true;
            return false;
        }
    }

    /**
     * Reports no split when there is no slot index, the slot is already a singleton, or grounding
     * at time yields null. If the evaluator finds the grounded expression itself good enough, that
     * counts as found; otherwise the search moves into the definition.
     */
    @Override
	public boolean findSplit_feature(Interpretation ipr,
                                      SplitPointEvaluator eval,
                                      int time, NormalFeatureExpression exp)
        throws NotWFFException {
        try {
            int index = ipr.getindex(this,exp.parameters,time);
            if (index<0) return false;
            ValueSet set = ipr.getval(index,time);
            if (set.singleton()) return false;
            exp = ((NormalFeatureExpression) exp.ground(time,ipr));
            if (exp == null) return false;
            if (eval.goodenough(exp,time,ipr)) return true;
            // timequant is bound to time only while the definition is searched for a split, and
            // gets its former binding back afterwards.
            int binding = timequant.getBinding();
            timequant.bind(time);
            try {
                return definition.findSplit(ipr,eval);
            } finally {
                timequant.bind(binding);
            }
        }
        catch(NegativeTimeException e) {
            throw new ProgramError("Can't happen");
        }
    }

    /**
     * Marks the feature semidynamic and builds the true and false singletons from range; args and
     * definition given here are replaced when setDefinition runs, and savevars, argdomains and
     * sizes stay unset until then.
     */
    public DefinedFeature(String name, ValueDomain[] sorts,
                          ValueDomain range,
                          TemporalVariable timequant,
                          ValueVariable[] args,
                          InternalFormula definition,
                          boolean cached) {
        super(name, sorts, range);
        this.timequant = timequant;
        this.args = args;
        this.definition = definition;
        this.semidynamic = true;
        trueset = range.getSet(range.TRUE);
        falseset = range.getSet(range.FALSE);
        this.cached = cached;
    }
}
