/*
 * Declares a lookup-table function over d×d and reads its results through the values of the
 * resulting model at time 0. A table with the wrong number of entries must fail at parse time with
 * a positioned message.
 */
package logic.semantics.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.ScanInputStream;
import logic.semantics.domainorder.DomainOrderAttachmentTest;

/** A lookup-table feature declared with function f(d, d): r = {...}. */
public class FunctionFeatureTest {

    static final String DECL = "domain num = {0, 1, 2, 3}\ndomain d = {x, y}\n";

    @Test
    public void tableGivesTheValuesFirstArgumentMostSignificant() throws Exception {
        // With x = 0 and y = 1, tab(a, b) is entry a × 2 + b. So tab(y, x) is entry 2, giving 2,
        // and tab(x, y) is entry 1, giving 1, hence "2 1".
        String text = DECL + "function tab(d, d): num = {0, 1, 2, 3}\nfeature p: d\nfeature f, g: num\n"
            + "obs [0] p == y & f == tab(p, x) & g == tab(x, p)\n";
        assertEquals(Arrays.asList("2 1"), DomainOrderAttachmentTest.valuesAt0(text, "f g"));
        try {
            new LogicParser(new ScanInputStream(DECL + "function tab(d, d): num = {0, 1, 2}")).scenario(false);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("line 3, column 27: the table of 'tab' needs 4 values"));
        }
    }
}
