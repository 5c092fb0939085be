/*
 * Exercises the scenario parser through its entry points: whole scenarios read by scenario, single
 * formulas and feature expression lists parsed against an existing context, and parameter
 * definitions. The blocks scenario comes from the blocks3.tal resource and is checked by printing
 * its law schemas, feature definitions and control rules back and comparing them with LAWS and
 * CONTROL. The error tests check that each message carries the line and column of the fault.
 */
package logic.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;

import logic.base.DefinedFeature;
import logic.base.FeatureExpression;
import logic.base.LogicBinary;
import logic.base.LogicFFF;
import logic.base.LogicFormula;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.scenario.FeatureDefinition;
import logic.scenario.InputScenario;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.scenario.TextParameterDefinition;
import logic.semantics.defaultpropagator.DefaultPropagation;
import logic.time.TemporalVariable;
import logic.value.ValueConstant;
import logic.value.ValueSet;

import org.junit.Test;

/** The scenario parser: the language, its entry points and its errors. */
public class LogicParserTest {

    /** The text BlockFrame.createOptBlocks(3) builds, copied. */
    private static String blocks() throws IOException {
        // The resource lies beside this class in its package; it is read fully in 4096-byte chunks
        // and decoded as UTF-8.
        InputStream in = LogicParserTest.class.getResourceAsStream("blocks3.tal");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * need_names is handed to scenario unchanged; blocksWorldParsesAndPrintsBack shows that true
     * fills the IndexTimelineEFEs table and false leaves it empty.
     */
    private static InputScenario parse(String text, boolean need_names) throws ParseException {
        return new LogicParser(new ScanInputStream(text)).scenario(need_names);
    }

    /**
     * Passes only when parsing throws a ParseException whose message contains the expected
     * position text; other throwables are not caught and end the test.
     */
    private static void assertParseError(String text, String position) {
        try {
            parse(text, false);
            fail("no error in: " + text);
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(position));
        }
    }

    /**
     * The four law schemas as toString prints them, in the order the LawSchemas map iterates,
     * which the comparison loop relies on.
     */
    private static final String[] LAWS = {
        "[t1, t2] pickup(block) ~> [t1] ontable(block) & clear(block) & handempty -> R([t2] holding(block) & !ontable(block) & !clear(block) & !handempty)",
        "[t1, t2] putdown(block) ~> [t1] holding(block) -> R([t2] !holding(block) & ontable(block) & clear(block) & handempty)",
        "[t1, t2] stack(block1, block2) ~> [t1] holding(block1) & clear(block2) -> R([t2] !holding(block1) & !clear(block2) & on(block1, block2) & clear(block1) & handempty)",
        "[t1, t2] unstack(block1, block2) ~> [t1] on(block1, block2) & clear(block1) & handempty -> R([t2] holding(block1) & clear(block2) & !on(block1, block2) & !clear(block1) & !handempty)",
    };

    /**
     * Control rules in parse order, compared exactly; note that t<maxocc is printed without spaces
     * while t + 1 keeps them, so any change in how the printer spaces operators shows up here.
     */
    private static final String[] CONTROL = {
        "forall t, block [[t] clear(block) & goodtower(block) -> [t + 1] clear(block) | exists block2 [on(block2, block) & goodtower(block2)]]",
        "forall t, block [[t] clear(block) & !goodtower(block) -> [t + 1] !exists block2 [on(block2, block)]]",
        "forall t, block [[t] ontable(block) & exists block2 [goal(on(block, block2)) & [t] !goodtower(block2)] -> [t + 1] !holding(block)]",
        "forall t, block [t<maxocc & [t] holding(block) & exists block2 [goal(on(block, block2)) & [t] goodtower(block2)] -> forall block2 [goal(on(block, block2)) -> [t + 1] on(block, block2)]]",
        "forall t [t<maxocc & [t] handempty & exists block1, block2 [goal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2)] -> exists block1, block2 [goal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2) & [t + 1] holding(block1)]]",
        "forall t [t<maxocc & [t] handempty & !exists block1, block2 [goal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2)] & exists block [goal(ontable(block)) & [t] !ontable(block) & clear(block)] -> exists block [goal(ontable(block)) & [t] !ontable(block) & clear(block) & [t + 1] holding(block)]]",
        "forall t [t<maxocc & [t] handempty & !exists block1, block2 [goal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2)] & !exists block [goal(ontable(block)) & [t] !ontable(block) & clear(block)] & exists block1, block3, block2 [goal(on(block3, block2)) & [t] clear(block1) & on(block1, block3) & clear(block2) & goodtower(block2)] -> exists block1, block3, block2 [goal(on(block3, block2)) & [t] clear(block1) & on(block1, block3) & clear(block2) & goodtower(block2) & [t + 1] holding(block1)]]",
        "forall t [t<maxocc & [t] handempty & !exists block1, block2 [goal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2)] & !exists block1, block3, block2 [goal(on(block3, block2)) & [t] clear(block1) & on(block1, block3) & clear(block2) & goodtower(block2)] & !exists block [goal(ontable(block)) & [t] !ontable(block) & clear(block)] & exists block1, block4, block3, block2 [goal(on(block3, block2)) & [t] clear(block1) & on(block1, block4) & on(block4, block3) & clear(block2) & goodtower(block2)] -> exists block1, block4, block3, block2 [goal(on(block3, block2)) & [t] clear(block1) & on(block1, block4) & on(block4, block3) & clear(block2) & goodtower(block2) & [t + 1] holding(block1)]]",
    };

    @Test
    public void blocksWorldParsesAndPrintsBack() throws Exception {
        String text = blocks();
        InputScenario s = parse(text, false);
        ScenarioContext ctx = s.context;

        Iterator laws = s.LawSchemas.values().iterator();
        for (int i = 0; i < LAWS.length; i++) assertEquals(LAWS[i], laws.next().toString());
        // The shape the planners read: [t1] pre -> R([t2] effects), t2 being the law's end.
        LawSchema pickup = (LawSchema) s.LawSchemas.get(ctx.Actions.get("pickup"));
        // The definition of pickup is a binary formula whose right side holds the effects as a
        // LogicFFF; its operator and kind are asserted as the raw numbers shown.
        LogicBinary law = (LogicBinary) pickup.getDefinition();
        LogicFFF effects = (LogicFFF) law.getRight();
        assertEquals(3, law.getOperator());
        assertEquals(44, effects.getKind());
        // The effect interval starts at the law's own end variable, the same object, and covers a
        // single time point.
        assertSame(pickup.getEnd(), effects.getInterval().start);
        assertTrue(effects.getInterval().isSingleton());

        FeatureDefinition def1 = (FeatureDefinition) s.FeatureDefinitions.get(0);
        FeatureDefinition def2 = (FeatureDefinition) s.FeatureDefinitions.get(1);
        assertEquals("forall t2, block [[t2] goodtower(block) <-> [t2] clear(block) & !goal(holding(block)) & [t2] goodtowerbelow(block)]",
                     def1.toString());
        assertEquals("forall t3, block1 [[t3] goodtowerbelow(block1) <-> [t3] ontable(block1) & !exists block2 [goal(on(block1, block2))]"
                     + " | exists block2 [[t3] on(block1, block2) & !goal(ontable(block1)) & !goal(holding(block2)) & !goal(clear(block2))"
                     + " & forall block3 [goal(on(block1, block3)) -> block3=block2] & forall block3 [goal(on(block3, block2)) -> block3=block1]"
                     + " & [t3] goodtowerbelow(block2)]]", def2.toString());
        assertEquals(1, def1.getSavevars().length);
        assertEquals(3, def2.getSavevars().length);

        assertEquals(CONTROL.length, s.ControlRules.size());
        for (int i = 0; i < CONTROL.length; i++) assertEquals(CONTROL[i], s.ControlRules.get(i).toString());

        // Seven features are declared; declared maps names to both timeline features such as on
        // and defined ones such as goodtower.
        assertEquals(7, ctx.Features.size());
        assertTrue(ctx.declared.get("on") instanceof TimelineFeature);
        assertTrue(ctx.declared.get("goodtower") instanceof DefinedFeature);
        // unstack is the fourth action, index 3 counting from 0.
        assertEquals(3, ctx.Actions.get("unstack").index);
        assertTrue(ctx.Propagator instanceof DefaultPropagation);
        // Numbered, but the tables are left to miniCreateEFEs, unless names are asked for.
        assertEquals(25, ctx.numTimelineEFEs);
        assertEquals(0, ctx.IndexTimelineEFEs.length);
        // Parsing again with need_names true fills the table with one entry per numbered
        // expression, 25 here.
        assertEquals(25, parse(text, true).context.IndexTimelineEFEs.length);
    }

    @Test
    public void scenarioErrorsCarryTheirPosition() {
        String decl = "domain d = {a, b}\nfeature f(d): boolean\n";
        assertParseError(decl + "obs [0] f(a) &\n", "line 3, column 15");
        assertParseError(decl + "obs [0] f(c)", "line 3, column 11");
        assertParseError(decl + "obs [0] f(a, b)", "line 3, column 9");
        assertParseError(decl + "obs f(a)", "line 3, column 5");
        assertParseError(decl + "feature f: d", "line 3, column 9");
        // Column 18 is where 1 < 2 starts inside R(...).
        assertParseError(decl + "obs R([0] f(a) & 1 < 2)", "line 3, column 18");
        assertParseError(decl + "attach no.such.Attachment", "line 3, column 1");
        assertParseError(decl + "attach logic.semantics.fixedpoint.FixedPointAttachment \"n\"", "line 3, column 1");
        // For a class that is not an attachment, the message also names the exception after the
        // position.
        assertParseError(decl + "attach java.lang.String", "line 3, column 1: logic.semantics.NoPropagatorException");
        // "/" is no token of the language, so the scanner's TokenMgrError is expected; a
        // ParseException would mean the text reached the parser, and fails the test.
        try {
            parse(decl + "obs [0] f(a) / f(b)", false);
            fail();
        } catch (TokenMgrError e) {
        } catch (ParseException e) {
            fail(e.getMessage());
        }
    }

    @Test
    public void formulaAgainstAContext() throws Exception {
        ScenarioContext ctx = parse(blocks(), false).context;
        // A single formula using the blocks constants A0 and A1 and maxocc from the blocks
        // context; printing drops the spaces around <.
        Parser p = new LogicParser(new ScanInputStream("[0] on(A0, A1) & t < maxocc\n"));
        p.setContext(ctx);
        LogicFormula f = p.only_one_logicformula();
        assertTrue(f instanceof LogicBinary);
        assertEquals("[0] on(A0, A1) & t<maxocc", f.toString());

        // on takes two blocks, so the one-argument use fails at column 5, where on starts; the
        // trailing comment with no newline after it must still scan.
        p = new LogicParser(new ScanInputStream("[0] on(A0) // comment on the last line"));
        p.setContext(ctx);
        try {
            p.only_one_logicformula();
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("line 1, column 5:"));
        }
    }

    @Test
    public void featureExpressionList() throws Exception {
        ScenarioContext ctx = parse(blocks(), false).context;
        // Items may be separated by spaces or commas: three items are read from a mix of both.
        Parser p = new LogicParser(new ScanInputStream("clear(A0) holding(A1), handempty\n"));
        p.setContext(ctx);
        FeatureExpression[] list = p.featureexpressionlist();
        assertEquals(3, list.length);
        assertEquals("holding(A1)", list[1].toString());
        assertTrue(list[2] instanceof NormalFeatureExpression);

        // An argument naming the domain rather than a value is rejected, with the error at column
        // 1, the start of the expression.
        p = new LogicParser(new ScanInputStream("clear(block)\n"));
        p.setContext(ctx);
        try {
            p.featureexpressionlist();
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("line 1, column 1:"));
        }
    }

    @Test
    public void parameterConstantTakesItsValueFromTheDefinition() throws Exception {
        String text = "domain d = {a, b, c}\nfeature f: d\nvalueconst k: d = {a, b} parameter\n";
        Parser p = new LogicParser(new ScanInputStream(text));
        // The definition k=c replaces the declared set {a, b}, even with a value outside it,
        // leaving k with the single value c.
        p.setParameterDefinition(new TextParameterDefinition("k=c"));
        ScenarioContext ctx = p.scenario(false).context;
        ValueSet set = ctx.ValueRestrictions.getRestriction((ValueConstant) ctx.declared.get("k")).getSet();
        assertTrue(set.singleton());
        assertEquals("c", set.onlyvalue().toString());

        p = new LogicParser(new ScanInputStream(text));
        // z is not in domain d, so parsing fails at column 12, the k of the valueconst line.
        p.setParameterDefinition(new TextParameterDefinition("k=z"));
        try {
            p.scenario(false);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("line 3, column 12:"));
        }

        // Without a definition the declared values stay, with a warning.
        p = new LogicParser(new ScanInputStream(text));
        StringWriter warnings = new StringWriter();
        p.setWarnings(warnings);
        ctx = p.scenario(false).context;
        assertEquals(2, ctx.ValueRestrictions.getRestriction((ValueConstant) ctx.declared.get("k")).getSet().size());
        assertTrue(warnings.toString(), warnings.toString().startsWith("Warning:  line 3, column 12:"));
    }

    @Test
    public void goalsAndAttachments() throws Exception {
        // num and the values n2, n3 and n5 are nowhere declared in the text itself, yet the
        // observation and the goal parse and print back with them once the attachment line is
        // read.
        InputScenario s = parse("attach logic.semantics.fixedpoint.FixedPointAttachment \"num n 0 10 0\"\n"
                                + "feature level: num\nfeature on: boolean\n"
                                + "obs [n2] level == n5\ngoal on & level == n3", false);
        assertEquals("[n2] level == n5", s.Observations.get(0).toString());
        assertEquals(1, s.context.Attachments.size());
        // A goal without a time prefix holds at the canonical t the planners bind.
        LogicFFF goal = (LogicFFF) s.GoalStatements.get(0);
        assertSame(TemporalVariable.getCanonical("t", s.context), goal.getInterval().start);
        assertEquals("[t] on & level == n3", goal.toString());
    }
}
