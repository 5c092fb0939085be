package logic.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;

import logic.base.InternalFormula;
import logic.base.Truth;
import logic.container.ArrayVar;
import logic.parse.LogicParser;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.reasoning.Query;
import logic.scenario.ActionOccurrence;
import logic.scenario.FullScenario;
import logic.scenario.InputScenario;

/** Both planners on a three-block world: each plan, applied in order, reaches the goal. */
public class PlannerTest {

    static final String INITIAL = "obs [0] ontable(A0) & on(A2, A0) & ontable(A1) & clear(A2) & clear(A1) & handempty"
        + " & !ontable(A2) & !clear(A0) & !holding(A0) & !holding(A1) & !holding(A2)"
        + " & !on(A0, A1) & !on(A0, A2) & !on(A1, A0) & !on(A1, A2) & !on(A2, A1)"
        + " & !on(A0, A0) & !on(A1, A1) & !on(A2, A2)\n";

    static String blocks() throws Exception {
        InputStream in = PlannerTest.class.getResourceAsStream("/logic/parse/blocks3.tal");
        byte[] bytes = new byte[100000];
        int n = 0;
        for (int r; (r = in.read(bytes, n, bytes.length - n)) > 0;) n += r;
        return new String(bytes, 0, n, "UTF-8") + INITIAL;
    }

    static InputScenario parse(String text) throws Exception {
        return new LogicParser(new ScanInputStream(text)).scenario(false);
    }

    /** Adds the plan as occurrences and asks whether the goal holds in every model at its end. */
    static void assertReachesGoal(List plan, String goal) throws Exception {
        StringBuffer text = new StringBuffer(blocks());
        for (int i = 0; i < plan.size(); i++) {
            Object step = plan.get(i);
            String action = step instanceof ActionOccurrence
                ? ((ActionOccurrence) step).toString(false).replaceFirst("^\\[[^]]*\\] ", "")
                : ((AbstractActionFinder.ActionInstance) step).actionAndArgsString(false);
            text.append("occ [").append(i).append(", ").append(i + 1).append("] ").append(action).append('\n');
        }
        InputScenario scenario = new LogicParser(new ScanInputStream(text.toString())).scenario(true);
        FullScenario full = new FullScenario(scenario);
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        ModelSetFinder.propagateInitialInterpretation(set, null);
        ModelSetFinder.expandDestructively(set, null, -2);
        Parser p = new LogicParser(new ScanInputStream("[" + plan.size() + "] " + goal));
        p.setContext(set.context);
        InternalFormula f = p.only_one_logicformula().toInternal(set.context, true, new ArrayVar()).simplified();
        assertEquals(Truth.TRUE, Query.evaluate(f, set));
    }

    static final String GOAL = "on(A0, A1) & on(A1, A2)";

    @Test
    public void plannerFindsAPlanThatReachesTheGoal() throws Exception {
        List plan = Planner.makePlan(parse(blocks() + "goal " + GOAL + "\n"), false, -1, false, false, false,
            false, false, false, false, null, null, null, null);
        assertNotNull(plan);
        assertEquals(6, plan.size());
        assertReachesGoal(plan, GOAL);
    }

    @Test
    public void deterministicPlannerFindsAPlanThatReachesTheGoal() throws Exception {
        for (String modal : new String[] {"", "modal always !on(A2, A1)\n"}) {
            List plan = DeterministicPlanner.makePlan(parse(blocks() + "goal " + GOAL + "\n" + modal), false, -1,
                false, false, false, modal.length() > 0, false, false, true, null, null, null, null);
            assertNotNull(plan);
            assertEquals(6, plan.size());
            assertReachesGoal(plan, GOAL);
        }
    }

    @Test
    public void unreachableGoalGivesNoPlan() throws Exception {
        String text = blocks() + "goal on(A0, A1) & on(A1, A0)\n";
        assertNull(Planner.makePlan(parse(text), false, -1, false, false, false, false, false, false, false,
            null, null, null, null));
        assertNull(DeterministicPlanner.makePlan(parse(text), false, -1, false, false, false, false, false, false,
            true, null, null, null, null));
    }
}
