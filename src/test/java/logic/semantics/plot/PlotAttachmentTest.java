/*
 * Parses a small scenario carrying the plot attachment and checks its feature list and its single
 * operator. It then applies the operator to the first model after propagation, checks that a
 * PlotFrame window opens, and disposes every window. A list mixing num and boolean features must
 * fail at parse time.
 */
package logic.semantics.plot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import logic.gui.LogicFrame;
import logic.misc.DefaultPreferences;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.ScanInputStream;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.scenario.FullScenario;
import logic.scenario.InputScenario;

import util.application.GUIApplication;
import util.container.Array_ApplicationWindow;

/** The plot attachment's feature list and its "Plot features" operator; it needs an X display. */
public class PlotAttachmentTest {

    static final String DECL = "domain num = {0, 1, 2}\nfeature f, g: num\nfeature b: boolean\n"
        + "action up\nacs [t1, t2] up ~> R([t2] f == 2)\nobs [0] f == 0 & g == 1\nocc [1, 2] up\n";

    @Test
    public void attachmentParsesItsListAndOpensThePlot() throws Exception {
        InputScenario s = new LogicParser(new ScanInputStream(DECL + "attach logic.semantics.plot.PlotAttachment \"f g\"\n"))
            .scenario(true);
        // The attachment is the only one declared, so it sits at index 0.
        PlotAttachment pa = (PlotAttachment) s.context.Attachments.get(0);
        assertEquals("f", pa.fearr[0].toString());
        assertEquals("g", pa.fearr[1].toString());
        assertArrayEquals(new String[] { "Plot features" }, pa.getInterpretationOperatorNames());

        FullScenario full = new FullScenario(s);
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        ModelSetFinder.propagateInitialInterpretation(set, null);
        // The application and its preferences are set up before the LogicFrame that the operator
        // receives is created.
        GUIApplication app = new GUIApplication("VITAL", false);
        DefaultPreferences.setprefs(app.getPreferences(), false, false);
        pa.applyInterpretationOperator(0, set.nodes.get(0).inter, new LogicFrame(app));
        Array_ApplicationWindow w = app.getWindows();
        // The newest window must be the plot frame.
        assertTrue(w.get(w.size() - 1) instanceof PlotFrame);
        // Disposes every window, newest first, so the test leaves none open.
        for (int i = w.size() - 1; i >= 0; i--) w.get(i).dispose();

        try {
            new LogicParser(new ScanInputStream(DECL + "attach logic.semantics.plot.PlotAttachment \"f b\"\n")).scenario(true);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("line 8, column 1")
                       && e.getMessage().contains("All features must have the same domain"));
        }
    }
}
