package logic.scenario;

import java.io.Serializable;

import logic.base.Constants;
import logic.base.EFEMap;
import logic.base.InternalDisjunction;
import logic.base.InternalFormula;
import logic.base.LogicFormula;
import logic.base.LogicTruthConstant;
import logic.base.MultipleValuesTimeException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.UnboundVariableException;
import logic.base.UnknownButNoSplitpointException;
import logic.container.ArrayOL;
import logic.container.ArrayOO;
import logic.container.ArrayOT;
import logic.container.ArrayOcc;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;
import logic.time.TemporalVariable;

import util.BooleanIntervalMap;
import util.Mint;
import util.ProgramError;

/** Holds the occlusion conditions of all normal features in a scenario:
    occlusion intervals, term occlusion, causal (offset) occlusion and
    loop occlusion.<p>
*/

public class OcclusionDefinition implements Serializable, Constants {

    /** Occlusion condition meaning "never occluded" */
    public static final LogicTruthConstant NEVER = Constants.LOGICFALSE;

    /** Occlusion condition meaning "always occluded" */
    public static final LogicTruthConstant ALWAYS = Constants.LOGICTRUE;

    /** Contains, per feature, the {@link ArrayOcc} of {@link Occlusion intervals}
        from schedule statements and dynamic fluent statements.
        Functions have no entry.<p>
    */
    public final EFEMap constOccluded;

    /** Contains, per feature, the {@link ArrayOT} of occlusion conditions
        whose start and end are given as temporal terms.<p>
    */
    public final EFEMap termOccluded;

    /** Contains, per feature, the number of causal and loop occlusion
        items affecting it.<p>
    */
    public final EFEMap numComplexOccluded;

    /** Contains all the occlusion statements from causal constraints. */
    public final ArrayOO offsetOccluded;

    /** Contains all the occlusion statements from loop constraints. */
    public final ArrayOL loopOccluded;

    /** We need to know about the number of time points in the scenario */
    public final int maxtime;

    /** We need to know about the normal features in the scenario */
    final NormalFeatureExpression[] IndexTimelineEFEs;

    /** We need to know about the overall timeline context */
    final ScenarioContext context;

    /** Pretty print instance */
    public String toString(boolean verbose) {

        StringBuffer sb = new StringBuffer();
        int maxOccludableIndex = context.maxOccludable;

        if (maxOccludableIndex == 0) {
            return "All features are functions; no features are occluded.";
        }

        boolean haveoccludables = false;

        for (int index=0; index<maxOccludableIndex; index++) {

            // A feature without fixed intervals is skipped entirely, so its term and causal
            // entries are not printed either.
            ArrayOcc occ = (ArrayOcc)constOccluded.mapping[index];

            if (occ == null) {
                continue;
            }

            haveoccludables = true;
            NormalFeatureExpression fe = IndexTimelineEFEs[index];
            sb.append("Occlusion from schedule statements and dynamic fluent statements for ").
                    append(fe.toString(verbose)).append(":\n");

            if (occ != null) {
                int s = occ.size();
                for (int k=0; k<s; k++) {
                    sb.append("\t").append(occ.get(k).toString()).append("\n");
                }
            }

            ArrayOT ot = (ArrayOT)termOccluded.mapping[index];

            if (ot != null) {
                int s = ot.size();
                for (int k=0; k<s; k++) {
                    sb.append("\t").append(ot.get(k).toString()).append("\n");
                }
            }


            // Loop items also raise this counter, although the text only mentions causal
            // occlusion.
            Mint counter = (Mint)numComplexOccluded.mapping[index];

            if (counter != null) {
                 if (counter.value() > 0) {
                     sb.append("\t[Causal occlusion: ").
                         append(counter.value()).
                         append(" items, see below]\n");
                 }
            }
        }

        if (!haveoccludables) {
            sb.append("No normal/term occlusion.\n");
        }

        int s = offsetOccluded.size();

        if (s>0) {
            sb.append("\nOcclusion from causal constraints:\n");
            for (int k=0; k<s; k++) {
                sb.append("\t").append(offsetOccluded.get(k).toString()).append("\n");
            }
        } else {
            sb.append("No causal occlusion.\n");
        }

        s = loopOccluded.size();

        if (s>0) {
            sb.append("\nOcclusion from loop constraints:\n");
            for (int k=0; k<s; k++) {
                sb.append("\t").append(loopOccluded.get(k).toString()).append("\n");
            }
        } else {
            sb.append("No loop occlusion.\n");
        }

        return sb.toString();
    }

    /** Retrieve the conditions under which a NormalFeatureExpression is occluded */
    public ArrayOcc getConditions(NormalFeatureExpression efe) {
        return (ArrayOcc)constOccluded.get(efe);
    }

    public ArrayOT getTermConditions(NormalFeatureExpression efe) {
        return (ArrayOT)termOccluded.get(efe);
    }

    /** Adds a condition under which a NormalFeatureExpression is occluded
    * during the interval [from, to], splitting occlusion intervals where needed.
    * @param efe the NormalFeatureExpression
    * @param con the condition under which the expression is occluded
    * @param from the starting time of the occlusion
    * @param to the ending time of the occlusion
    * @param isai if true, affected intervals are replaced by copies instead of being modified in place
    */
    public void addcondition(NormalFeatureExpression efe, InternalFormula con, int from, int to, boolean isai) {

        Occlusion occ;
        boolean done = false;

        ArrayOcc occl = (ArrayOcc)constOccluded.get(efe);

        if (occl == null) {
            throw new IllegalArgumentException("Called addcondition("+efe+") for a function");
        }

        if (!efe.feature.isReassignable()) {
            throw new IllegalArgumentException("Called addcondition(" + efe + ") for a non-reassignable feature.");
        }

        int i=0;
        // Skips to the first interval whose end is at or after "from". The intervals run without
        // gaps from 0 to maxtime, so "from" must not exceed maxtime; a larger value runs off the
        // end of the list.
        while ((occ=occl.get(i)).end < from) {
            i++;
        }

        /*
        Create a node at "from", iff "from" != the start point of the occlusion
        at point "i" and that occlusion is not always occluded
        */

        if ((occ.start < from) && (occ.condition != ALWAYS)) {

            occl.insert(i, new Occlusion(occ.start, from-1, occ.condition));
            i++;

            // With isai, existing Occlusion objects are never mutated; they are only replaced in
            // the list. Any other holder of the old objects therefore keeps its values. "done"
            // records that occ is already a fresh object created here.
            if (isai) {
                occl.put(i, occ = new Occlusion(from, occ.end, occ.condition));
                done = true;
            } else {
                occ.start = from;
            }
        }

        // Walks the intervals that overlap [from, to] until "to" is reached. Running past the last
        // interval means "to" was beyond maxtime.
        for (;;) {
            // Can only happen once an earlier interval ended exactly at "to", or when the caller
            // passed to < from.
            if (to < occ.start) {
                return; // Already represented
            } else if (occ.condition == ALWAYS) {

                // true or con is still true, so ALWAYS intervals are skipped rather than given a
                // disjunction.
                if (occ.end >= to) {
                    // The rest of the interval is already always occluded
                    return;
                }
                // Otherwise we can continue
                else {
                    try {
                        occ = occl.get(++i);
                    } catch (IndexOutOfBoundsException e) {
                        throw new ProgramError(
                            "Illegal timepoint for occlusion: " +
                                from + "/" + to + "/" + maxtime + "/" + occ);
                    }
                    // The next interval is an original list object, so with isai it must still be
                    // copied before it is changed.
                    done = false;
                }
            } else {

                /* Split if necessary */

                if (occ.end > to) {

                    Occlusion split;
                    occl.insert(i, split = new Occlusion(occ.start, to, occ.condition));
                    done = true;

                    if (isai) {
                        occl.put(i+1, new Occlusion(to+1, occ.end, occ.condition));
                    } else {
                        occ.start = to+1;
                    }
                    occ = split;
                }

                // Copies an interval that this call did not create before changing its condition.
                if (isai && !done) {
                    occ = new Occlusion(occ.start, occ.end, occ.condition);
                    occl.put(i, occ);
                }

                // false or con equals con, so NEVER is replaced outright and no disjunction is
                // built.
                if (occ.condition == NEVER) {
                    occ.condition = con;
                } else {
                    occ.condition = new InternalDisjunction(occ.condition, con);
                }

                if (occ.end == to) {
                    return;
                } else {
                    try {
                        occ = occl.get(++i);
                    } catch (IndexOutOfBoundsException e) {
                        throw new ProgramError(
                            "Illegal timepoint for occlusion: " +
                                from + "/" + to + "/" + maxtime + "/" + occ);
                    }
                    done = false;
                }
            }
        }
    }

    public void addtermcondition(NormalFeatureExpression efe,
        InternalFormula condition, TemporalTerm start, TemporalTerm end) {

        ArrayOT otlist;

        if ((otlist = (ArrayOT)termOccluded.get(efe)) == null) {
            termOccluded.put(efe, otlist = new ArrayOT());
        }

        otlist.add(new OcclusionTerm(start, end, condition));
    }

    public void addoffsetcondition(TemporalVariable tvar,
        LogicFormula coffset, TemporalTerm start, TemporalTerm end,
        NormalFeatureExpression[] effects,
        ScenarioContext context)
        throws NotWFFException {

        // Each causal occlusion gets its own interval map sized to maxtime, starting all false.
        OcclusionOffset oo = OcclusionOffset.getInstance(
            tvar, coffset, start, end,
            maxtime, effects,
            new BooleanIntervalMap(maxtime, false),
            context);

        offsetOccluded.add(oo);

        // Counts one item per entry in effects; a feature listed twice is counted twice.
        // addPossibleIntersections relies on a count above zero to search the causal and loop
        // lists.
        for (int i=0; i<effects.length; i++) {

            NormalFeatureExpression effect = effects[i];
            Mint complexOccluded = (Mint)numComplexOccluded.get(effect);

            if (complexOccluded == null) {
                 numComplexOccluded.put(effect, new Mint(1));
             } else {
                 complexOccluded.inc();
             }
        }
    }

    public void addloopcondition(ArrayVar qvars,
        LogicFormula cloop, TemporalTerm start, TemporalTerm end,
        NormalFeatureExpression[] affected, ScenarioContext context)
        throws NotWFFException {

        // The loop condition is stored in internal, simplified form; the quantified variables are
        // kept separately in qvars.
        InternalFormula icond = cloop.toInternal(context, true, new ArrayVar()).simplified();

        OcclusionLoop occloop = new OcclusionLoop(qvars, icond, start, end, affected);

        loopOccluded.add(occloop);

        // Keeps the complex-occlusion count per affected feature, in the same way as
        // addoffsetcondition.
        for (int i=0; i<affected.length; i++) {

            System.out.println(affected[i]);
            NormalFeatureExpression effect = affected[i];

            Mint complexOccluded = (Mint)numComplexOccluded.get(effect);

            if (complexOccluded == null) {
                 numComplexOccluded.put(effect, new Mint(1));
             } else {
                 complexOccluded.inc();
             }
        }
    }

    /** Try to determine a split point for any occlusion condition */
    public boolean findSplit(Interpretation itp, SplitPointEvaluator evaluator) throws UnboundVariableException, UnknownButNoSplitpointException, NotWFFException {

        int size;
        ArrayOcc el;
        ArrayOT otlist;
        OcclusionOffset offset;
        OcclusionLoop loop;

        boolean saw_any=false;
        Object[] occlist = constOccluded.mapping;
        int c = occlist.length;

        for (int i=0; i<c; i++) {

            el = (ArrayOcc)occlist[i];
            if (el == null) {
                continue;
            }
            size = el.size();
            // Every non-function feature has at least one fixed interval, so saw_any is true as
            // soon as one such feature remains.
            saw_any = saw_any || size > 0;

            for (int k=0; k<size; k++) {
                if (el.get(k).findSplit(itp, evaluator)) {
                    return true;
                }
            }
        }

        occlist = termOccluded.mapping;

        // Reuses c from constOccluded. Both maps are built from the same context, so their indices
        // refer to the same features.
        for (int i=0; i<c; i++) {

            otlist = (ArrayOT)occlist[i];
            if (otlist == null) {
                continue;
            }
            size = otlist.size();
            saw_any = saw_any || size > 0;

            for (int k=0; k<size; k++) {
                if (otlist.get(k).findSplit(itp, evaluator)) {
                    return true;
                }
            }
        }

        size = offsetOccluded.size();
        saw_any = saw_any || size > 0;

        for (int i=0; i<size; i++) {
            offset = offsetOccluded.get(i);
            if (offset.findSplit(itp, evaluator)) {
                return true;
            }
        }

        size = loopOccluded.size();
        saw_any = saw_any || size > 0;

        for (int i=0; i<size; i++) {
            loop = loopOccluded.get(i);
            if (loop.findSplit(itp, evaluator)) {
                return true;
            }
        }

        // A false return means that no occlusion condition needs splitting.
        if (saw_any && evaluator.bestSoFar() == null) {
            // Occlusion conditions exist, but no split point was found
            throw new UnknownButNoSplitpointException();
        }

        return false;
    }

    /** Marks in tmpBIM the periods within [targetStart, targetEnd] in which term, causal or loop occlusion of 'target' may apply; returns true if any was marked */
    public boolean addPossibleIntersections(NormalFeatureExpression target, int targetStart, int targetEnd, Interpretation itp, BooleanIntervalMap tmpBIM) throws NotWFFException {

        boolean basicExceptionsActive = false;

        // First part: term occlusion

        int size;
        ArrayOT otlist = (ArrayOT)termOccluded.get(target);

        if (otlist == null) {
            size = 0;
        } else {
            size = otlist.size();
        }

        for (int i=0; i<size; i++) {
            basicExceptionsActive |= otlist.get(i).addPossibleIntersections(targetStart, targetEnd, itp, tmpBIM);
        }

        // Second part: causal and loop occlusion

        Mint counterObject = (Mint)numComplexOccluded.get(target);

        // Without any causal or loop item for this feature, the causal and loop lists are not
        // searched.
        if (counterObject == null || counterObject.value() <= 0) {
            return basicExceptionsActive;
        }

        OcclusionOffset exception;

        size = offsetOccluded.size();

        for (int i=0; i<size; i++) {
            exception = offsetOccluded.get(i);
            if (exception.hasConsequence(target)) {
                basicExceptionsActive |= exception.addPossibleIntersections(targetStart, targetEnd, itp, tmpBIM);
            }
        }

        OcclusionLoop exceptionLoop;

        size = loopOccluded.size();

        for (int i=0; i<size; i++) {
            exceptionLoop = loopOccluded.get(i);
            if (exceptionLoop.hasConsequence(target)) {
                // Loop occlusion is not evaluated here, so the whole range is marked
                tmpBIM.set(targetStart, targetEnd, true);
                basicExceptionsActive = true;
            }
        }

        return basicExceptionsActive;
    }

    public boolean tryEvaluatingTime (Interpretation itp) throws NotWFFException,
        NegativeTimeException {

        boolean haveNewConditions = false;
        Object[] terms = termOccluded.mapping;
        int c = terms.length;
        int size;
        int from;
        int to;
        NormalFeatureExpression[] IndexTimelineEFEs = itp.context.IndexTimelineEFEs;

        for (int i=0; i<c; i++) {

            ArrayOT ot = (ArrayOT)terms[i];
            if (ot == null) {
                continue;
            }
            size = ot.size();
            if (size == 0) {
                continue;
            }
            NormalFeatureExpression efe = IndexTimelineEFEs[i];

            // k advances only when a term is kept. A removed term shifts the next one into slot k.
            for (int k=0; k<size;) {

                OcclusionTerm oterm = ot.get(k);

                try {
                    from = oterm.start.evaluate(itp);
                    // A missing end means the occlusion lasts to the last time point.
                    to = oterm.end == null ? maxtime :
                        oterm.end.evaluate(itp);
                } catch (MultipleValuesTimeException x_mvt) {
                    // The interval cannot be evaluated yet; keep the term
                    k++;
                    continue;
                }

                // Once both ends are known, the term becomes fixed intervals. isai keeps Occlusion
                // objects that other holders may see unchanged.
                addcondition(efe, oterm.condition, from, to, true);
                ot.remove(k);
                size--;
                haveNewConditions = true;
            }
        }

        return haveNewConditions;
    }

    /**
     * Clears only the per-feature entries. The causal and loop lists still hold items that name
     * this feature.
     */
    public void remove (int index) {
        constOccluded.mapping[index] = null;
        termOccluded.mapping[index] = null;
        numComplexOccluded.mapping[index] = null;
    }

    /** Constructor.<p>
        Creates a new {@link OcclusionDefinition} in which no non-function
        feature is occluded at any time point.
        @param context the scenario context
        @see logic.scenario.ScenarioContext
    */

    public OcclusionDefinition(ScenarioContext context) {

        this.context = context;
        maxtime = context.maxtime;
        IndexTimelineEFEs = context.IndexTimelineEFEs;

        constOccluded = new EFEMap(context, false);
        termOccluded = new EFEMap(context, false);
        numComplexOccluded = new EFEMap(context, false);
        offsetOccluded = new ArrayOO();
        loopOccluded = new ArrayOL();

        // Set default: non-function features are never occluded

        ArrayOcc neverOccluded;
        int maxOccludableIndex = context.maxOccludable;

        // A function gets no entry, so addcondition rejects it and toString skips it.
        for (int i=0; i<maxOccludableIndex; i++) {

            if (IndexTimelineEFEs[i].feature.isFunction()) {
                continue;
            }
            // Sets the invariant that addcondition relies on: each non-function feature has
            // intervals that start at 0, end at maxtime and leave no gaps.
            neverOccluded = new ArrayOcc(new Occlusion(0, maxtime, NEVER));
            constOccluded.put(IndexTimelineEFEs[i], neverOccluded);
        }
    }

    public OcclusionDefinition(OcclusionDefinition other) {

        context = other.context;
        maxtime = other.maxtime;
        IndexTimelineEFEs = other.IndexTimelineEFEs;
        constOccluded = new EFEMap(other.constOccluded);
        termOccluded = new EFEMap(other.termOccluded);
        numComplexOccluded = new EFEMap(other.numComplexOccluded);
        offsetOccluded = new ArrayOO(other.offsetOccluded);
        loopOccluded = new ArrayOL(other.loopOccluded);

        Object[] constList = constOccluded.mapping;
        Object[] termList = termOccluded.mapping;
        Object[] complexCountList = numComplexOccluded.mapping;
        int maxOccludableIndex = context.maxOccludable;

        // Copies the per-feature lists and counters, so that insert, remove and inc() on this
        // instance leave the other one unchanged.
        for (int i=0; i<maxOccludableIndex; i++) {

            if (constList[i] != null) {
                constList[i] = new ArrayOcc((ArrayOcc)constList[i]);
            }

            if (termList[i] != null) {
                termList[i] = new ArrayOT((ArrayOT)termList[i]);
            }

            if (complexCountList[i] != null) {
                complexCountList[i] = new Mint((Mint)complexCountList[i]);
            }
        }

        // Clones the causal items. Loop items are only shared, and their fields are final.
        int s = offsetOccluded.size();

        for (int i=0; i<s; i++) {
            offsetOccluded.put(i, (OcclusionOffset)offsetOccluded.get(i).clone());
        }
    }
}
