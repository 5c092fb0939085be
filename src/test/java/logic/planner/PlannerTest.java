/*
 * Tests run both planners on the blocks example read from examples/blocks.tal and check each plan.
 * The check appends the plan to the scenario text as occurrences, re-parses it, builds the models,
 * and evaluates the goal at the plan's end. Other cases edit the example text so that no plan
 * exists, check that deterministic steps start at their own index, and check that a disjunctive
 * goal yields two goal interpretations. The example file must be reachable from the working
 * directory.
 */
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
import logic.reasoning.CanonicalSets;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.reasoning.Query;
import logic.scenario.ActionOccurrence;
import logic.scenario.FullScenario;
import logic.scenario.InputScenario;
import logic.scenario.InternalScenario;

/** Both planners on the three-block example: each plan, applied in order, reaches the goal. */
public class PlannerTest {

    /**
     * Rereads the file on every call, so each test can edit its own copy with String.replace; the
     * path is relative to the working directory.
     */
    static String blocks() throws Exception {
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("examples/blocks.tal")), "UTF-8");
    }

    /**
     * Parses with the flag false, whereas assertReachesGoal passes true before building models.
     */
    static InputScenario parse(String text) throws Exception {
        return new LogicParser(new ScanInputStream(text)).scenario(false);
    }

    /** Adds the plan as occurrences and asks whether the goal holds in every model at its end. */
    static void assertReachesGoal(List plan, String goal) throws Exception {
        // One occ line is appended per step, with step i occupying [i, i+1], so a six-step plan
        // ends at time 6.
        StringBuffer text = new StringBuffer(blocks());
        for (int i = 0; i < plan.size(); i++) {
            Object step = plan.get(i);
            // A plan may hold ActionOccurrence or ActionInstance steps. An occurrence's string
            // begins with a bracketed time, which the regex strips so only the action and its
            // arguments remain; for example, a leading "[2, 3] " is removed.
            String action = step instanceof ActionOccurrence
                ? ((ActionOccurrence) step).toString(false).replaceFirst("^\\[[^]]*\\] ", "")
                : ((AbstractActionFinder.ActionInstance) step).actionAndArgsString(false);
            // Step 0 gives "occ [0, 1] " followed by the action text and a newline.
            text.append("occ [").append(i).append(", ").append(i + 1).append("] ").append(action).append('\n');
        }
        InputScenario scenario = new LogicParser(new ScanInputStream(text.toString())).scenario(true);
        FullScenario full = new FullScenario(scenario);
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        // The initial interpretation is propagated before the set is expanded, in that order.
        ModelSetFinder.propagateInitialInterpretation(set, null);
        ModelSetFinder.expandDestructively(set, null, -2);
        // The goal is prefixed with the plan length as its time, so a six-step plan is checked
        // with "[6] on(A0, A1) & on(A1, A2)", the end of the last occurrence.
        Parser p = new LogicParser(new ScanInputStream("[" + plan.size() + "] " + goal));
        // The parser gets the model set's context before the formula is read, and the formula is
        // converted against that same context.
        p.setContext(set.context);
        InternalFormula f = p.only_one_logicformula().toInternal(set.context, true, new ArrayVar()).simplified();
        assertEquals(Truth.TRUE, Query.evaluate(f, set));
    }

    static final String GOAL = "on(A0, A1) & on(A1, A2)";

    @Test
    public void plannerFindsAPlanThatReachesTheGoal() throws Exception {
        // All flags are false, the limit is -1 and the trailing arguments are null; the blocks
        // example is expected to need exactly six steps.
        List plan = Planner.makePlan(parse(blocks()), false, -1, false, false, false,
            false, false, false, false, null, null, null, null);
        assertNotNull(plan);
        assertEquals(6, plan.size());
        assertReachesGoal(plan, GOAL);
    }

    @Test
    public void deterministicPlannerFindsAPlanThatReachesTheGoal() throws Exception {
        // The sixth flag (modal) is tried both off and on, and each run must give a six-step plan
        // that reaches the goal; the ninth flag is true, as in every deterministic call here.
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
        // A goal of on(A0, A1) & on(A1, A0) makes a cycle that no stacking satisfies, so both
        // planners must return null. The replace depends on the exact goal text in the file; if
        // that text is absent, a plan is found and the test fails.
        String text = blocks().replace("goal on(A0, A1) & on(A1, A2)", "goal on(A0, A1) & on(A1, A0)");
        assertNull(Planner.makePlan(parse(text), false, -1, false, false, false, false, false, false, false,
            null, null, null, null));
        assertNull(DeterministicPlanner.makePlan(parse(text), false, -1, false, false, false, false, false, false,
            true, null, null, null, null));
    }

    @Test
    public void modalRuleThatEveryPlanBreaksGivesNoPlan() throws Exception {
        // Every plan must hold all three blocks, so no block stays unheld.
        String text = blocks().replace("modal always !on(A2, A1)", "modal exists block [always !holding(block)]");
        // Runs with the modal flag set, so the rule swapped in for "modal always !on(A2, A1)"
        // takes part.
        assertNull(DeterministicPlanner.makePlan(parse(text), false, -1, false, false, false, true, false, false,
            true, null, null, null, null));
    }

    @Test
    public void deterministicPlanStepsStartAtTheirIndex() throws Exception {
        List plan = DeterministicPlanner.makePlan(parse(blocks()), false, -1,
            false, false, false, false, false, false, true, null, null, null, null);
        // Step i must start at time i, the same layout assertReachesGoal assumes when it places
        // step i at [i, i+1].
        for (int i = 0; i < plan.size(); i++)
            assertEquals(i, ((AbstractActionFinder.ActionInstance) plan.get(i)).from);
    }

    @Test
    public void disjunctiveGoalKeepsEachAlternative() throws Exception {
        InputScenario sc = parse(blocks().replace("goal on(A0, A1) & on(A1, A2)", "goal on(A0, A1) | on(A1, A2)"));
        sc.context.miniCreateEFEs();
        // miniCreateEFEs runs before the goal set is built from the same context's feature
        // indices, feature array and canonical sets.
        Interpretation[] goals = GoalSetCreator.createGoalSet(sc.context, new InternalScenario(sc),
            Planner.createFeatureIndices(sc.context), Planner.createFeatureArray(sc.context), new CanonicalSets(sc.context));
        // The formula is read at time 0 so it can be evaluated directly in a goal interpretation.
        Parser p = new LogicParser(new ScanInputStream("[0] on(A0, A1)"));
        p.setContext(sc.context);
        InternalFormula f = p.only_one_logicformula().toInternal(sc.context, true, new ArrayVar()).simplified();
        // The disjunction yields two goal interpretations, one per alternative, and the first must
        // satisfy on(A0, A1).
        assertEquals(2, goals.length);
        assertEquals(Truth.TRUE, f.evaluate(goals[0]));
    }
}
