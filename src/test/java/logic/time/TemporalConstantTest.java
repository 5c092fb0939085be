/*
 * Gives temporal constants an evaluator that reads restrictions from a ConstantDefinitions and
 * checks min, max and single-value evaluation. It checks that a copy of the definitions can be
 * narrowed without changing the original, and how containsModuloCut compares the two. It also
 * checks that the iterator skips a constant with no restriction.
 */
package logic.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;

import logic.base.MultipleValuesTimeException;

import org.junit.Test;

import util.BooleanIntervalMap;

/** Temporal constants evaluate through the restrictions an evaluator keeps. */
public class TemporalConstantTest {

    /**
     * The anonymous evaluator forwards only restriction lookups, and only to the captured
     * definitions.
     */
    private static ConstantEvaluator evaluator(final ConstantDefinitions cd) {
        return new ConstantEvaluator() {
            public TemporalConstantRestriction getRestriction(TemporalConstant c) {
                return cd.getRestriction(c);
            }
        };
    }

    @Test
    public void evaluationAndIndependentCopies() throws Exception {
        ConstantDefinitions cd = new ConstantDefinitions();
        TemporalConstant tag = cd.makeConstant("tag", false);
        BooleanIntervalMap set = new BooleanIntervalMap(10, false);
        // Times 3 through 5 inclusive are possible in a map covering 0 to 10.
        set.set(3, 5, true);
        cd.setRestriction(new TemporalConstantRestriction(tag, set));
        ConstantEvaluator e = evaluator(cd);
        assertEquals(3, tag.evalmin(e));
        assertEquals(5, tag.evalmax(e));
        try {
            // Three possible times cannot give one value, so evaluate throws
            // MultipleValuesTimeException.
            tag.evaluate(e);
            fail("evaluated a constant with three possible times");
        } catch (MultipleValuesTimeException expected) {
        }

        // Clearing 3 and 5 in the copy leaves only 4, while the original still gives 3 and 5, so
        // the copy's map is separate.
        ConstantDefinitions copy = new ConstantDefinitions(cd);
        copy.getRestriction(tag).getSet().set(3, 3, false);
        copy.getRestriction(tag).getSet().set(5, 5, false);
        assertEquals(4, tag.evaluate(evaluator(copy)));
        assertEquals(3, tag.evalmin(e));
        assertEquals(5, tag.evalmax(e));
        // The original's {3, 4, 5} contains the copy's {4}, but not the reverse.
        assertTrue(cd.containsModuloCut(copy));
        assertFalse(copy.containsModuloCut(cd));

        // A restriction left unset is skipped by the iterator, not taken as the end.
        cd.makeConstant("unset", false);
        TemporalConstant late = cd.makeConstant("late", false);
        cd.setRestriction(new TemporalConstantRestriction(late, new BooleanIntervalMap(10, true)));
        // Iteration yields tag then late; "unset" has no restriction and does not end the
        // iteration early.
        Iterator<TemporalConstantRestriction> i = cd.iterator();
        assertEquals(tag, i.next().getConstant());
        assertEquals(late, i.next().getConstant());
        assertFalse(i.hasNext());
    }
}
