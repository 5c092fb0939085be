/*
 * Checks that TextParameterDefinition reads semicolon-separated "name=values" entries. For a value
 * constant it returns the set of named domain values, and for a temporal constant an interval map
 * of times. An undefined constant gives null, and malformed entries throw
 * IllegalParameterDefinitionException. The constructor builds a three-value color domain, a value
 * constant c, a temporal constant tag and maxtime 10, shared by both tests.
 */
package logic.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import logic.time.TemporalConstant;
import logic.value.NormalValue;
import logic.value.NormalValueDomain;
import logic.value.ValueConstant;
import logic.value.ValueSet;

import org.junit.Test;

import util.BooleanIntervalMap;

/** The -params definitions of scenario constants. */
public class TextParameterDefinitionTest {

    private final ScenarioContext ctx = new ScenarioContext();
    private final NormalValueDomain color = new NormalValueDomain("color", null);
    private final ValueConstant c;
    private final TemporalConstant tag;

    public TextParameterDefinitionTest() {
        color.add(new NormalValue("red", 0, color));
        color.add(new NormalValue("green", 1, color));
        color.add(new NormalValue("blue", 2, color));
        color.compress();
        c = ctx.ValueRestrictions.makeConstant(color, "c", false);
        tag = ctx.TemporalRestrictions.makeConstant("tag", false);
        // maxtime sets the last map index of 10 expected for times within range.
        ctx.maxtime = 10;
    }

    /**
     * Fails unless the exception is thrown; it may come from the constructor or from the lookup,
     * since both sit inside the try. A non-null t selects the temporal lookup.
     */
    private static void assertIllegal(String params, TemporalConstant t, ValueConstant v, ScenarioContext ctx) {
        try {
            ParameterDefinition pd = new TextParameterDefinition(params);
            if (t != null) pd.getTemporalParameterDefinition(t, ctx);
            else pd.getValueParameterDefinition(v, ctx);
            fail("accepted " + params);
        } catch (IllegalParameterDefinitionException e) {
            // expected
        }
    }

    @Test
    public void definitionsOfValueAndTemporalConstants() throws Exception {
        // Spaces around names and values and a trailing semicolon are accepted; "5..7" is an
        // inclusive range.
        ParameterDefinition pd = new TextParameterDefinition(" c = red, blue ; tag=3,5..7;");
        ValueSet vs = pd.getValueParameterDefinition(c, ctx);
        assertEquals(2, vs.size());
        assertTrue(vs.contains(color.get("red")) && vs.contains(color.get("blue")));
        BooleanIntervalMap times = pd.getTemporalParameterDefinition(tag, ctx);
        assertEquals(10, times.lastmapindex());
        // 3 plus 5, 6 and 7 make four times.
        assertEquals(4, times.size());
        assertTrue(times.contains(3) && times.contains(5) && times.contains(7));
        assertFalse(times.contains(4));
        // Points past maxtime widen the map.
        assertEquals(12, new TextParameterDefinition("tag=12").getTemporalParameterDefinition(tag, ctx).lastmapindex());
        // Constants without a definition keep the scenario's.
        assertNull(new TextParameterDefinition("x=1").getValueParameterDefinition(c, ctx));
        assertNull(new TextParameterDefinition("x=1").getTemporalParameterDefinition(tag, ctx));
    }

    @Test
    public void badDefinitions() {
        // The rejected cases in order are an unknown value, an empty list, a missing "=", a
        // non-numeric time, a descending range, a negative time and an empty list element.
        assertIllegal("c=red,purple", null, c, ctx);
        assertIllegal("c=", null, c, ctx);
        assertIllegal("c", null, c, ctx);
        assertIllegal("tag=x", tag, null, ctx);
        assertIllegal("tag=7..5", tag, null, ctx);
        assertIllegal("tag=-1", tag, null, ctx);
        assertIllegal("tag=1,,2", tag, null, ctx);
    }
}
