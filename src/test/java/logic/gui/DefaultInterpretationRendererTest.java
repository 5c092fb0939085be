/*
 * Paints the first model of the LogicFrameTest scenario into an image of preferred size and checks
 * hit-testing against painting. Each pixel in the true or the false colour must map back through
 * pointAtCoordinates to a feature and time whose value in that model is just the value the colour
 * shows. models finds the models by propagating the initial interpretation and then expanding
 * destructively with -2.
 */
package logic.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.misc.DefaultPreferences;
import logic.parse.LogicParser;
import logic.parse.ScanInputStream;
import logic.reasoning.InterpretationNode;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.scenario.FullScenario;
import logic.value.ValueSet;

import util.gui.GUIPreferences;

public class DefaultInterpretationRendererTest {

    /** The models of a scenario, found as Main finds them. */
    static InterpretationSet models(String scenario) throws Exception {
        FullScenario full = new FullScenario(new LogicParser(new ScanInputStream(scenario)).scenario(true));
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        ModelSetFinder.propagateInitialInterpretation(set, null);
        ModelSetFinder.expandDestructively(set, null, -2);
        return set;
    }

    @Test
    public void paintedCellsMapBackToTheirFeatureAndTime() throws Exception {
        InterpretationSet set = models(LogicFrameTest.SCENARIO);
        InterpretationNode node = set.nodes.get(0);
        GUIPreferences prefs = new GUIPreferences();
        DefaultPreferences.setprefs(prefs, false, false);
        InterpretationDisplayPreferences idprefs = new InterpretationDisplayPreferences(new JPanel(), prefs, "int.screen");
        // One break per time point from 0 to maxtime+2, each equal to its own index.
        int[] breaks = new int[set.context.maxtime+3];
        for (int t = 0; t < breaks.length; t++) breaks[t] = t;
        DefaultInterpretationRenderer r = new DefaultInterpretationRenderer(set.context, idprefs, new DefaultFeatureDisplay(set.context), breaks);
        ActionLayout layout = new ActionLayout(set.context, breaks, idprefs);
        // Laid out for this model before getPreferredSize and paint, which both take the layout.
        layout.layout(node.inter, idprefs.linewidth);

        Dimension d = r.getPreferredSize(node, layout);
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, d.width, d.height);
        r.paint(g, node, null, layout);
        g.dispose();

        // Every pixel painted in the colour of true or false lies on a timeline whose value at the
        // time it maps to is just that.
        int green = idprefs.fluentTrueColor.getRGB(), red = idprefs.fluentFalseColor.getRGB();
        // seen[0] counts pixels in the true colour, seen[1] those in the false colour.
        int[] seen = new int[2];
        for (int y = 0; y < d.height; y++)
            for (int x = 0; x < d.width; x++) {
                int rgb = img.getRGB(x, y);
                if (rgb != green && rgb != red) continue;
                PointInfo p = r.pointAtCoordinates(node, null, x, y);
                assertNotNull(p);
                NormalFeatureExpression fe = p.getFeatureExpression();
                // The timeline is fetched with the expression's own parameters; its value at the
                // pixel's time must be a single value, true for green pixels and false for red
                // ones.
                ValueSet v = node.inter.gettl((TimelineFeature) fe.feature, fe.parameters, 0).getval(p.getTime());
                assertTrue(v.singleton());
                assertEquals(rgb == green, v.contains(fe.getDomain().TRUE));
                seen[rgb == green ? 0 : 1]++;
                // Left of the timelines, the same row answers its feature with time -1.
                PointInfo label = r.pointAtCoordinates(node, null, 1, y);
                assertSame(fe, label.getFeatureExpression());
                assertEquals(-1, label.getTime());
            }
        // Both colours must occur, so the test cannot pass on an image where no timeline was
        // painted.
        assertTrue(seen[0] > 0 && seen[1] > 0);
    }
}
