/*
 * Represents one occlusion statement from a loop constraint: its loop variables, a condition,
 * start and end temporal terms, and the feature expressions it occludes.
 * OcclusionDefinition.addloopcondition creates these and keeps them in its loop list. It asks
 * hasConsequence which targets they affect and calls findSplit during the split-point search.
 * findSplit walks every combination of loop-variable values by recursing one variable per level,
 * and at each binding asks the start term, end term and condition for a split point. Each
 * variable's loop is started with initloop and ended with stoploop on every exit path.
 */
package logic.scenario;

import logic.base.InternalFormula;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.UnboundVariableException;
import logic.base.Variable;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalTerm;

public class OcclusionLoop {

    public final ArrayVar quants;
    public final InternalFormula condition;
    public final TemporalTerm start;
    public final TemporalTerm end;
    public final NormalFeatureExpression[] occludedEFEs;

    public TemporalTerm getStart() {
        return start;
    }

    public TemporalTerm getEnd() {
        return end;
    }

    /**
     * Linear scan using equals; OcclusionDefinition.addPossibleIntersections marks a target's
     * whole range as possibly occluded when this returns true.
     */
    public boolean hasConsequence(NormalFeatureExpression effect) {

        int s = occludedEFEs.length;

        for (int i=0; i<s; i++) {
            if (occludedEFEs[i].equals(effect)) {
                return true;
            }
        }

        return false;
    }

    public String affectedString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append("{");

        for (int i=0; i<occludedEFEs.length; i++) {
            if (i>0) {
                buffer.append(", ");
            }
            buffer.append(occludedEFEs[i]);
        }

        buffer.append("}");

        return buffer.toString();
    }

    public String toString() {
        return new StringBuffer().
            append("OcclusionLoop: ").
            append(quants).append(", ").
            append(condition).append(", ").
            append(start).append(", ").
            append(end).append(", ").
            append(affectedString()).
            toString();
    }

    /** Try to determine a split point for the occlusion loop */
    public boolean findSplit(Interpretation itp, SplitPointEvaluator evaluator) throws NotWFFException {
        return findSplit(itp, evaluator, 0);
    }

    /**
     * dim indexes quants and the outermost call passes 0, so with variables x and y the loop over
     * x runs, and for each x value the call with dim 1 loops over y.
     */
    public boolean findSplit(Interpretation itp, SplitPointEvaluator evaluator, int dim) throws NotWFFException {

        Variable dimensionVariable = (quants.get(dim));

        if (dim == quants.size() - 1) {

            // Innermost variable

            for (dimensionVariable.initloop();
                dimensionVariable.moreloop();
                dimensionVariable.steploop()) {

                // Short-circuit order is start, then end, then condition; the first that reports a
                // split point ends the whole search.
                if (start.findSplit(itp, evaluator) ||
                    end.findSplit(itp, evaluator) ||
                    condition.findSplit(itp, evaluator)) {
                    // Ends this variable's loop before returning early, so its iteration state is
                    // not left open.
                    dimensionVariable.stoploop();
                    return true;
                }
            }

            dimensionVariable.stoploop();
            return false;

        } else {

            for (dimensionVariable.initloop();
                dimensionVariable.moreloop();
                dimensionVariable.steploop()) {

                if (findSplit(itp, evaluator, dim+1)) {
                    dimensionVariable.stoploop();
                    return true;
                }
            }
            dimensionVariable.stoploop();
            return false;
        }
    }

    /** Creates a loop occlusion.
    * @param quants the loop variables
    * @param condition the condition internal formula
    * @param start the temporal term for the start point
    * @param end the temporal term for the end point
    * @param effects the occluded NormalFeatureExpressions
    */
    public OcclusionLoop (ArrayVar quants,
        InternalFormula condition,
        TemporalTerm start,
        TemporalTerm end,
        NormalFeatureExpression[] effects) throws UnboundVariableException {

        this.quants = quants;
        this.condition = condition;
        this.start = start;
        this.end = end;
        this.occludedEFEs = effects;
    }
}
