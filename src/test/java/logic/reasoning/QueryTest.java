/*
 * Checks the three-valued answers of Query.evaluate over sets of models built from small
 * scenarios. Each test builds a set with models, which parses the scenario, propagates the initial
 * interpretation and then expands the set. It then parses a query in that set's context with query
 * and compares the Truth result. In the shared scenario f is left open at 0, so the expanded set
 * has two models that agree on some formulas and differ on others.
 */
package logic.reasoning;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import logic.base.InternalFormula;
import logic.base.Truth;
import logic.container.ArrayVar;
import logic.parse.LogicParser;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.scenario.FullScenario;
import logic.scenario.InputScenario;

/** A query over the models of a small scenario: f is unknown at 0 and decides whether g becomes true. */
public class QueryTest {

    static final String SCENARIO = "feature f: boolean\nfeature g: boolean\naction a\n"
        + "acs [t1, t2] a ~> [t1] f -> R([t2] g)\nobs [0] !g\nocc [1, 2] a\n";

    static Truth query(InterpretationSet set, String formula) throws Exception {
        Parser p = new LogicParser(new ScanInputStream(formula));
        p.setContext(set.context);
        // The same context goes to the parser and to toInternal, so the query and the models share
        // one context.
        InternalFormula f = p.only_one_logicformula().toInternal(set.context, true, new ArrayVar()).simplified();
        return Query.evaluate(f, set);
    }

    static InterpretationSet models(int create) throws Exception {
        return models(SCENARIO, create);
    }

    static InterpretationSet models(String text, int create) throws Exception {
        InputScenario scenario = new LogicParser(new ScanInputStream(text)).scenario(true);
        FullScenario full = new FullScenario(scenario);
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        // Propagation must run before the expansion, which works on the propagated set.
        ModelSetFinder.propagateInitialInterpretation(set, null);
        // With create 0 the set stays at one node (see the second test); with -2 it is split into
        // the models.
        ModelSetFinder.expandDestructively(set, null, create);
        return set;
    }

    @Test
    public void queryIsTrueFalseOrUnknownOverTheModels() throws Exception {
        InterpretationSet set = models(-2);
        assertEquals(2, set.nodes.size());
        // Both models agree that g at 2 equals f, so the equivalence is TRUE. Nothing occurs
        // before 2, so g is FALSE at 1. Whether g holds at 2 differs between the models, so the
        // answer is UNKNOWN.
        assertEquals(Truth.TRUE, query(set, "[2] f <-> g"));
        assertEquals(Truth.FALSE, query(set, "[1] g"));
        assertEquals(Truth.UNKNOWN, query(set, "[2] g"));
    }

    @Test
    public void queryOnAnUnexpandedSetSplitsToDecide() throws Exception {
        InterpretationSet set = models(0);
        assertEquals(1, set.nodes.size());
        // Only one node exists, yet the equivalence still comes out TRUE rather than UNKNOWN.
        assertEquals(Truth.TRUE, query(set, "[2] f <-> g"));
        assertEquals(Truth.UNKNOWN, query(set, "[2] g"));
    }

    @Test
    public void excludingAValueOfATwoArgumentFeatureKeepsUndecidedArguments() throws Exception {
        InterpretationSet set = models("domain person = {alice, bob}\ndomain place = {hall, room, yard}\n"
            + "feature at(person, person): place\nvalueconst x, y: person\nobs [0] at(x, y) != hall\n", -2);
        assertEquals(4, set.nodes.size());
        // The query repeats the observation, so it must hold in all four models.
        assertEquals(Truth.TRUE, query(set, "[0] at(x, y) != hall"));
    }

    @Test
    public void nestedEquivalenceIsNotFlattened() throws Exception {
        InterpretationSet set = models(-2);
        // g is false at 1, so (g <-> g) is true and !g is true, which gives true <-> true.
        assertEquals(Truth.TRUE, query(set, "[1] (g <-> g) <-> !g"));
        assertEquals(Truth.TRUE, query(set, ".false <-> .false"));
    }

    @Test
    public void equivalenceStaysInsideItsQuantifier() throws Exception {
        InterpretationSet set = models(-2);
        // In the model where g turns true at 2, t = 2 breaks the equivalence; in the other it
        // holds. The models differ, so the answer is UNKNOWN.
        assertEquals(Truth.UNKNOWN, query(set, "forall t [[t] g <-> [0] g]"));
        assertEquals(Truth.UNKNOWN, query(set, "[0, 3] (g <-> [0] g)"));
    }

    @Test
    public void anEmptyIntervalHoldsThoughAPartLacksItsTime() throws Exception {
        // (1, 2) holds no time point; the comparison must not be pulled out of it.
        assertEquals(Truth.TRUE, query(models(-2), "(1, 2) (f & 1 > 2)"));
    }
}
