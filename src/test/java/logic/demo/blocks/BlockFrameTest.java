/*
 * Builds the blocks-world window with 6 blocks and, over three rounds of random start and goal
 * layouts, replays the plan from makePlan on a copy of the start layout. Each action's
 * preconditions are checked against the current layout before its effect is applied, and the final
 * layout must equal the goal. clear reports whether no block rests on the given one.
 */
package logic.demo.blocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import logic.misc.DefaultPreferences;
import logic.planner.AbstractActionFinder;
import logic.value.ValueDomain;

import util.application.GUIApplication;

/** The blocks-world demo window; it needs an X display (CI runs the tests under xvfb-run). */
public class BlockFrameTest {

    @Test
    public void planForAFewBlocksReachesTheGoal() throws Exception {
        GUIApplication app = new GUIApplication("VITAL", false);
        DefaultPreferences.setprefs(app.getPreferences(), false, false);
        BlockFrame f = new BlockFrame(app);
        try {
            // As the Create button does, with 6 blocks.
            f.original = f.createOriginal(6);
            assertNotNull(f.original);
            ValueDomain domain = (ValueDomain) f.original.context.ValueDomains.get("block");
            assertEquals(6, domain.size());
            f.initialAnimator = new BlockAnimator(app.getPreferences(), domain);
            f.goalAnimator = new BlockAnimator(app.getPreferences(), domain);
            for (int round = 0; round < 3; round++) {
                f.initialAnimator.randomize();
                f.initialAnimator.fixXY();
                // Redrawn until the goal layout differs from the start, so each round has
                // something to plan.
                do {
                    f.goalAnimator.randomize();
                    f.goalAnimator.fixXY();
                } while (Arrays.equals(f.initialAnimator.below, f.goalAnimator.below));

                List plan = f.makePlan();
                // below[b] is the block under b, -1 for the table, -2 while held.
                int[] below = f.initialAnimator.below.clone();
                // -1 here means the hand is empty.
                int held = -1;
                for (Object o : plan) {
                    AbstractActionFinder.ActionInstance a = (AbstractActionFinder.ActionInstance) o;
                    String name = a.getActionName();
                    int b = a.getArg(0).getindex(domain);
                    if (name.equals("pickup") || name.equals("unstack")) {
                        // pickup and unstack need an empty hand and a clear block, lying on the
                        // table for pickup and on the block named by the second argument for
                        // unstack; the block is then marked held with -2.
                        assertTrue(a.toString(), held == -1 && clear(below, b)
                                   && below[b] == (name.equals("pickup") ? -1 : a.getArg(1).getindex(domain)));
                        held = b;
                        below[b] = -2;
                    } else {
                        int under = name.equals("putdown") ? -1 : a.getArg(1).getindex(domain);
                        // putdown and stack need this very block in hand; stack also needs its
                        // target to be clear and not itself held.
                        assertTrue(a.toString(), held == b && (under == -1 || below[under] != -2 && clear(below, under)));
                        held = -1;
                        below[b] = under;
                    }
                }
                assertArrayEquals(plan.toString(), f.goalAnimator.below, below);
            }
        } finally {
            f.dispose();
        }
    }

    /**
     * A linear scan over all blocks; the table (-1) and the held mark (-2) are never block
     * indexes, so they never make a block unclear.
     */
    private static boolean clear(int[] below, int block) {
        for (int i = 0; i < below.length; i++)
            if (below[i] == block) return false;
        return true;
    }
}
