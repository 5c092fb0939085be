package logic.reasoning;

import logic.base.NormalFeatureExpression;
import logic.time.TemporalConstant;
import logic.value.Value;
import logic.value.ValueConstant;
import logic.value.ValueSet;

/**
 * Keeps track of the best split point as described in {@link SplitPoint}.
 * To determine the best split point, the following criteria are considered:
 * <ol>
 * <li>Smallest time step (split points without a time step count as -1).</li>
 * <li>If there are several split points with the same smallest time step:
 *     Highest goodness.</li>
 * </ol>
 */
public class ChronologicalSplitPointEvaluator extends SplitPointEvaluator {
        
    // Smallest time step of the best split point so far
    int mintime = Integer.MAX_VALUE;
    
    /**
     * Records sp when it is earlier than the best so far, or equally early and better; always
     * returns false, so a search never stops early.
     */
    boolean goodenough (SplitPoint sp, int time) {
        if (time < mintime)
        {
            mintime = time;
            best = sp;
            // Goodness is cached so later candidates are compared without recomputing it.
            bestgoodness = best.goodness();
        }
        else if (time == mintime && sp.goodness() > bestgoodness)
        {
            best = sp;
            bestgoodness = best.goodness();
        }
        
        return false;
    }

    public boolean goodenough (TemporalConstant tc, Interpretation ip) {
        // Timeless split points use -1 and so always take precedence over any time-stamped one.
        return (-1 < mintime || SplitPointTemporalConstant.getGoodness (tc, ip) > bestgoodness) &&
            goodenough (new SplitPointTemporalConstant (tc, ip), -1);
    }

    public boolean goodenough (TemporalConstant tc, int index, int maxtime,
                               Interpretation ip) {
        return (-1 < mintime || SplitPointTemporalComparison.getGoodness
            (tc, index, maxtime, ip) > bestgoodness) &&
            goodenough (new SplitPointTemporalComparison (tc, index, maxtime,
                                                          ip), -1);
    }
    
    public boolean goodenough (NormalFeatureExpression efe, int time, 
                               Interpretation ip) {
        // Goodness is checked first for split points that are not earlier, so a split point
        // object is built only when it could win.
        return (time < mintime || SplitPointEFE.getGoodness (efe, time, ip) > bestgoodness) &&
            goodenough (new SplitPointEFE (efe, time, ip), time);
    }

    public boolean goodenough (NormalFeatureExpression efe, int time, ValueSet vs, 
                               Interpretation ip) {
        return (time < mintime || SplitPointEFESet.getGoodness (efe, time, vs, ip) > bestgoodness) &&
            goodenough (new SplitPointEFESet (efe, time, vs, ip), time);
    }

    public boolean goodenough (ValueConstant vc, Interpretation ip) {
        return (-1 < mintime || SplitPointValueConstant.getGoodness (vc, ip) > bestgoodness) &&
            goodenough (new SplitPointValueConstant (vc, ip), -1);
    }

    public boolean goodenough (ValueConstant vc, Value val, Interpretation ip) {
        return (-1 < mintime || SplitPointValueComparison.getGoodness (vc, val, ip) > bestgoodness) &&
            goodenough (new SplitPointValueComparison (vc, val, ip), -1);
    }
    
    /**
     * @return Current best split point, or null if none has been found.
     */
    public SplitPoint bestSoFar ()
    {
        return best;
    }

    public ChronologicalSplitPointEvaluator (int maxtime)
    {
        super (maxtime); 
    }
    
}
