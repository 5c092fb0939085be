/*
 * Builds a context by hand with three features and checks how createEFEs lays out their ground
 * expressions. The features are a function fn over d, a boolean f over d×d and a nullary g. The
 * checks cover the total count, occludable expressions placed before function ones, each
 * expression's map index equalling its array position, per-feature offsets and declaration order.
 * A final check confirms that miniCreateEFEs keeps the existing index array.
 */
package logic.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import logic.base.EFEMap;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.value.NormalValue;
import logic.value.NormalValueDomain;
import logic.value.ValueDomain;

/** The layout of the ground timeline feature expressions. */
public class ScenarioContextTest {

    @Test
    public void efeIndexIsItsPositionAndOccludableComeFirst() {
        ScenarioContext ctx = new ScenarioContext();
        NormalValueDomain d = new NormalValueDomain("d", null);
        String[] names = {"a", "b", "c"};
        // Values get indices 0, 1, 2 in the order a, b, c, and compress is called after the last
        // add.
        for (int i = 0; i < names.length; i++) d.add(new NormalValue(names[i], i, d));
        d.compress();
        TimelineFeature fn = new TimelineFeature("fn", new ValueDomain[] {d}, d);
        fn.function = true;
        TimelineFeature f = new TimelineFeature("f", new ValueDomain[] {d, d}, ctx.booleandomain);
        TimelineFeature g = new TimelineFeature("g", new ValueDomain[0], d);
        ctx.Features.add(fn);
        ctx.Features.add(f);
        ctx.Features.add(g);
        ctx.createEFEs();

        // fn has one three-valued argument (3), f has two (3 × 3 = 9) and g has none (1), giving
        // 13 in all.
        assertEquals(3 + 9 + 1, ctx.numTimelineEFEs);
        // Only fn is a function, so the 9 + 1 expressions of f and g come first at indices 0 to 9,
        // and fn's three follow at 10 to 12.
        assertEquals(9 + 1, ctx.maxOccludable);
        EFEMap map = new EFEMap(ctx, true);
        for (int k = 0; k < ctx.numTimelineEFEs; k++) {
            NormalFeatureExpression efe = ctx.IndexTimelineEFEs[k];
            assertEquals(k, map.getindex(efe));
            assertEquals(k >= ctx.maxOccludable, efe.feature.isFunction());
        }
        // f's expressions are ordered with the first argument most significant, so offset + 1 × 3
        // + 0 picks b (index 1) then a (index 0).
        NormalFeatureExpression fba = ctx.IndexTimelineEFEs[f.offset + 1 * 3 + 0];
        // Spacing in toString is normalized before comparing.
        assertEquals("f(b, a)", fba.toString().replace(" ", "").replace(",", ", "));
        // Declaration order keeps each feature's expressions together, fn first.
        assertSame(ctx.IndexTimelineEFEs[fn.offset], ctx.DeclTimelineEFEs[0]);
        assertSame(ctx.IndexTimelineEFEs[f.offset], ctx.DeclTimelineEFEs[3]);
        assertTrue(fn.index < f.index && f.index < g.index);

        NormalFeatureExpression[] before = ctx.IndexTimelineEFEs;
        ctx.miniCreateEFEs();
        // The array must be the same object, not a rebuilt copy.
        assertSame(before, ctx.IndexTimelineEFEs);
    }
}
