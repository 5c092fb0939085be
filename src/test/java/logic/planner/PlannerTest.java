package logic.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

/** Both planners on the three-block example: each plan, applied in order, reaches the goal. */
public class PlannerTest {

    static String blocks() throws Exception {
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/blocks.tal")), "UTF-8");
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
        List plan = Planner.makePlan(parse(blocks()), false, -1, false, false, false,
            false, false, false, false, null, null, null, null);
        assertNotNull(plan);
        assertEquals(6, plan.size());
        assertReachesGoal(plan, GOAL);
    }

    @Test
    public void deterministicPlannerFindsAPlanThatReachesTheGoal() throws Exception {
        for (boolean modal : new boolean[] {false, true}) {
            List plan = DeterministicPlanner.makePlan(parse(blocks()), false, -1,
                false, false, false, modal, false, false, true, null, null, null, null);
            assertNotNull(plan);
            assertEquals(6, plan.size());
            assertReachesGoal(plan, GOAL);
        }
    }

    @Test
    public void unreachableGoalGivesNoPlan() throws Exception {
        String text = blocks().replace("goal on(A0, A1) & on(A1, A2)", "goal on(A0, A1) & on(A1, A0)");
        assertNull(Planner.makePlan(parse(text), false, -1, false, false, false, false, false, false, false,
            null, null, null, null));
        assertNull(DeterministicPlanner.makePlan(parse(text), false, -1, false, false, false, false, false, false,
            true, null, null, null, null));
    }
}
