/*
 * Evaluates three queries in a QueryFrame over the two models of the LogicFrameTest scenario and
 * checks the label for each outcome: true in every model, false in every model, or neither.
 */
package logic.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import util.application.GUIApplication;

public class QueryFrameTest {

    @Test
    public void queryIsEvaluatedAgainstTheModels() throws Exception {
        GUIApplication app = LogicFrameTest.application();
        QueryFrame q = new QueryFrame(app, DefaultInterpretationRendererTest.models(LogicFrameTest.SCENARIO), "test.tal");
        String[][] cases = {
            {"[1] alive | loaded", "Formula is logical consequence"},
            {"[3] alive", "Negation is logical consequence"},
            {"[0] alive", "Neither formula nor negation is logical consequence"},
        };
        for (String[] c : cases) {
            q.input.setText(c[0]);
            q.evaluate();
            // The query text is the assertion message, naming the failing case.
            assertEquals(c[0], c[1], q.resultlabel.getText());
        }
        q.dispose();
    }
}
