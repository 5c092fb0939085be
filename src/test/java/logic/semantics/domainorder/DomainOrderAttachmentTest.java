package logic.semantics.domainorder;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import logic.base.FeatureExpression;
import logic.parse.LogicParser;
import logic.parse.ScanInputStream;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.scenario.FullScenario;
import logic.scenario.InputScenario;
import logic.semantics.plot.PlotAttachment;
import logic.value.ValueSet;

/** Arithmetic and comparisons of an ordered domain inside the models of a scenario. */
public class DomainOrderAttachmentTest {

    /** The values of the features at time 0, "v1 v2 ..." for each model of the scenario. */
    public static List<String> valuesAt0(String text, String features) throws Exception {
        // Names are needed so the EFE tables exist for the models built below.
        InputScenario s = new LogicParser(new ScanInputStream(text)).scenario(true);
        FullScenario full = new FullScenario(s);
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        ModelSetFinder.propagateInitialInterpretation(set, null);
        ModelSetFinder.expandDestructively(set, null, -2);
        FeatureExpression[] fe = new PlotAttachment().parselist(features, s);
        List<String> models = new ArrayList<String>();
        for (int i = 0; i < set.nodes.size(); i++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < fe.length; j++) {
                ValueSet v = fe[j].evalvalues(0, set.nodes.get(i).inter, fe[j].getDomain());
                // A value decided in a model prints plainly; otherwise the remaining set is
                // printed.
                sb.append(j > 0 ? " " : "").append(v.singleton() ? v.onlyvalue().toString() : v.toSetString());
            }
            models.add(sb.toString());
        }
        return models;
    }

    @Test
    public void arithmeticAndComparisonsHoldInTheModels() throws Exception {
        // ls narrows f to {1, 2}; each f gives one model; products past the last value stay at 4.
        String text = "domain num = {0, 1, 2, 3, 4}\n"
            + "attach logic.semantics.domainorder.DomainOrderAttachment\n"
            + "  \"num mn mi - ls le eq ge gt - pl mx - mu dv sm\"\n"
            + "feature f, g, h, k: num\n"
            + "obs [0] f == {1, 2, 3} & ls(f, 3) & g == pl(f, 2) & h == mi(g, f) & k == mu(f, g)\n";
        List<String> models = valuesAt0(text, "f g h k");
        // For f = 1: g = 3, h = 3 - 1 = 2, k = 1 * 3 = 3. For f = 2: g = 4, h = 2, and k = 2 * 4 =
        // 8, clamped to 4.
        assertEquals(2, models.size());
        assertEquals("1 3 2 3", models.get(0));
        assertEquals("2 4 2 4", models.get(1));
    }

    @Test
    public void divisionByARunAroundZeroKeepsEveryQuotient() throws Exception {
        // h == dv(f, g) is applied while g still runs from -2 to 2, where 4/1 and 4/-1 lie outside
        // the corner quotients 4/2 and 4/-2.
        String text = "attach logic.semantics.fixedpoint.FixedPointAttachment \"n - -4 5 0\"\n"
            + "attach logic.semantics.domainorder.DomainOrderAttachment \"n mn mi - ls le eq ge gt - pl mx - mu dv sm\"\n"
            + "feature f, g, h: n\nobs [0] f == 4 & g == {-2, -1, 0, 1, 2} & h == dv(f, g) & g != 0\n";
        // g != 0 drops the model with g = 0, leaving the quotients 4 / -2, 4 / -1, 4 / 1 and 4 / 2
        // in order of g.
        assertEquals("[4 -2 -2, 4 -1 -4, 4 1 4, 4 2 2]", valuesAt0(text, "f g h").toString());
    }

    @Test
    public void sumOverThreeVariablesAddsEveryBinding() throws Exception {
        // With b1 == p the sum is 2 c(p) + 2 c(q): 8 for c(p) = 1, and 10 clamped to 9 for c(p) = 2.
        String text = "domain num = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}\ndomain b = {p, q}\n"
            + "attach logic.semantics.domainorder.DomainOrderAttachment\n"
            + "  \"num mn mi - ls le eq ge gt - pl mx - mu dv sm\"\n"
            + "feature f: num\nfeature c(b): num\n"
            + "obs [0] c(p) == {1, 2} & c(q) == 3 & f == sm(<b1, b2, b3>, b1 == p, c(b2))\n";
        // There are two models, one for each value of c(p), in that order.
        assertEquals("[8, 9]", valuesAt0(text, "f").toString());
    }

    @Test
    public void sumIsRestrictedWhileItsValueIsOpen() throws Exception {
        // The sum is 1 or 2 while f is; only f == 2 puts it in {2, 3}.
        String text = "domain num = {0, 1, 2, 3, 4}\n"
            + "attach logic.semantics.domainorder.DomainOrderAttachment\n"
            + "  \"num mn mi - ls le eq ge gt - pl mx - mu dv sm\"\n"
            + "feature f: num\n"
            + "obs [0] f == {1, 2} & sm(<num>, [0] f == num, num) == {2, 3}\n";
        // With f = 1 the sum is 1, which is outside {2, 3}, so only the f = 2 model remains.
        List<String> models = valuesAt0(text, "f");
        assertEquals(1, models.size());
        assertEquals("2", models.get(0));
    }
}
