/*
 * Tests a scenario that uses the fixed-point attachment for a decimal domain, once end to end and
 * once at parse time. The first test writes the scenario to a temporary file, runs
 * Main.do_savevalues on it and compares the table that is written. The second parses text directly
 * and expects a ParseException for an observed number that the domain rejects.
 */
package logic.semantics.fixedpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import logic.Main;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.ScanInputStream;

/** A decimal domain through -savevalues: buying twice takes the price off the balance. */
public class FixedPointAttachmentTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void saveValuesWritesTheDecimalValues() throws Exception {
        // newFile creates the scenario file; out is only a path, and do_savevalues writes it.
        File scen = dir.newFile("fp.tal"), out = new File(dir.getRoot(), "out.txt");
        String text = "attach logic.semantics.fixedpoint.FixedPointAttachment \"cash - 0 20 1\"\n"
            + "attach logic.semantics.domainorder.DomainOrderAttachment \"cash mn mi - ls le eq ge gt - pl mx - mu dv sm\"\n"
            + "feature balance, price: cash\naction buy\n"
            + "acs [t1, t2] buy ~> [t1] ge(balance, price) -> R([t2] balance == mi(value(t1, balance), value(t1, price)))\n"
            + "obs [0] balance == 10 & price == 2.5\nocc [1, 2] buy\nocc [3, 4] buy\n";
        Files.write(scen.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Main.do_savevalues(scen.getPath(), out.getPath(), "balance price");
        // Worked trace: balance is 10 at 0 and 1. The buy over [1, 2] gives 10 - 2.5 = 7.5 at 2,
        // which holds at 3. The buy over [3, 4] gives 7.5 - 2.5 = 5.0 at 4, and price stays 2.5
        // throughout.
        assertEquals("time\tbalance\tprice\n0\t10.0\t2.5\n1\t10.0\t2.5\n2\t7.5\t2.5\n3\t7.5\t2.5\n4\t5.0\t2.5\n",
                     new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aNumberBelowTheMinimumIsNoValue() {
        // This attachment argument differs from the first test's only in its third field, and with
        // it 0 is rejected.
        String text = "attach logic.semantics.fixedpoint.FixedPointAttachment \"cash - 1 20 1\"\n"
            + "feature balance: cash\nobs [0] balance == 0\n";
        // The error must already come from parsing the scenario, before any models are computed.
        ParseException e = assertThrows(ParseException.class,
                                        () -> new LogicParser(new ScanInputStream(text)).scenario(true));
        assertTrue(e.getMessage(), e.getMessage().contains("'0' is not a value in domain cash"));
    }
}
