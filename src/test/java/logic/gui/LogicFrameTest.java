package logic.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import logic.misc.DefaultPreferences;

import util.application.GUIApplication;
import util.container.Array_ApplicationWindow;

/** The scenario window; it needs an X display (CI runs the tests under xvfb-run). */
public class LogicFrameTest {

    /** Two models: alive or loaded holds at 0, and firing at 2 makes both false. */
    static final String SCENARIO = "feature alive, loaded: boolean\n"
        + "action fire\n"
        + "acs [t1, t2] fire ~> R([t2] !alive & !loaded)\n"
        + "obs [0] alive | loaded\n"
        + "occ [2, 3] fire\n";

    /** Without autokill, so that closing the last window does not end the test run. */
    static GUIApplication application() {
        GUIApplication app = new GUIApplication("VITAL", false);
        DefaultPreferences.setprefs(app.getPreferences(), false, false);
        return app;
    }

    private GUIApplication app = application();

    @After
    public void closeWindows() {
        Array_ApplicationWindow w = new Array_ApplicationWindow(app.getWindows());
        for (int i = 0; i < w.size(); i++) w.get(i).dispose();
    }

    @Test
    public void computeModelsOpensTheModelWindow() throws Exception {
        LogicFrame lf = new LogicFrame(app);
        lf.editor.setText(SCENARIO);
        lf.actComputeModels.actionPerformed(null);
        InterpretationSetFrame f = null;
        // The launcher closes its status window itself; the windows are closed after that.
        boolean status = true;
        for (int i = 0; i < 300 && (f == null || status); i++) {
            Thread.sleep(100);
            Array_ApplicationWindow w = app.getWindows();
            status = false;
            synchronized (w) {
                for (int j = 0; j < w.size(); j++) {
                    if (w.get(j) instanceof InterpretationSetFrame) f = (InterpretationSetFrame) w.get(j);
                    status |= w.get(j) instanceof util.gui.StatusFrame;
                }
            }
        }
        assertNotNull(f);
        assertEquals(2, f.intset.nodes.size());
        // The initial interpretation and the least upper bound come first, then one block per model.
        assertEquals(4, f.list.nodes.size());
        assertTrue(lf.lower.getText(), lf.lower.getText().contains("---- Internal scenario ----"));
    }

    @Test
    public void syntaxErrorIsShownAtItsPosition() throws Exception {
        LogicFrame lf = new LogicFrame(app);
        lf.editor.setText("feature alive: boolean\nobs [0] alive & & alive\n");
        assertNull(lf.parse());
        String shown = lf.lower.getText();
        assertTrue(shown, shown.startsWith("Parse error") && shown.contains("line 2, column 17"));
        assertEquals("feature alive: boolean\nobs [0] alive & ".length(), lf.editor.getCaretPosition());
    }

    @Test
    public void closingTheModelWindowReleasesItsPreferences() throws Exception {
        int observers = app.getPreferences().countObservers();
        new InterpretationSetFrame(app, DefaultInterpretationRendererTest.models(SCENARIO), "test.tal").dispose();
        assertEquals(observers, app.getPreferences().countObservers());
    }
}
