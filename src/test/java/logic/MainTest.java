/*
 * Drives the command-line jobs of Main and ToOtter on small scenarios written under
 * target/maintest and checks the files they write. It also runs the model search directly through
 * models, to count models and to expect contradictions. write and read handle UTF-8 files that the
 * jobs take by path, and tex runs do_savetex on the door example in one mode and returns what it
 * wrote. The @After hook clears the static Main.pardef after each test, so parameter values given
 * to one run do not carry into the next.
 */
package logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import logic.base.ContradictionException;
import logic.base.Truth;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.scenario.FullScenario;
import logic.time.TemporalConstant;

/** The command-line jobs of logic.Main and logic.ToOtter, through their own methods. */
public class MainTest {

    static final String DOOR = "examples/door.tal";

    /**
     * Creates target/maintest when needed and returns the relative path, which Main and ToOtter
     * then open as a scenario or output argument.
     */
    static String write(String name, String text) throws Exception {
        File f = new File("target/maintest/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f.getPath();
    }

    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
    }

    /**
     * Each mode writes to its own file, tex<mode>.tex, so the calls within one test do not
     * overwrite each other's output.
     */
    static String tex(int mode) throws Exception {
        String out = "target/maintest/tex" + mode + ".tex";
        Main.do_savetex(DOOR, out, false, mode);
        return read(out);
    }

    @After
    public void noParameters() {
        Main.pardef = null;
    }

    @Test
    public void texModesWriteTheirParts() throws Exception {
        assertTrue(tex(Main.TEX_ORIG).contains("\\mylabel{acs2}"));
        String inst = tex(Main.TEX_INST);
        assertTrue(inst.contains("\\mylabel{scd2}") && inst.contains("R([4]"));
        assertTrue(tex(Main.TEX_LSD).contains("\\mylabel{scd2}"));
        assertTrue(tex(Main.TEX_EXP).contains("\\textit{Occlude}(4, \\textsf{at}(\\textsf{alice}))"));
        String circ = tex(Main.TEX_CIRC);
        assertTrue(circ.contains("\\forall \\textit{t} \\;[\\textit{Occlude}(\\textit{t}, \\textsf{locked}) \\logequiv"));
        String all = tex(Main.TEX_ALL);
        assertTrue(all.startsWith("\\documentclass") && all.trim().endsWith("\\end{document}"));
        assertTrue(all.contains("\\section{Circumscribed scenario}") && all.contains("\\section{Internal scenario}"));
        assertTrue(tex(Main.TEX_EXAMPLE).startsWith("\\textbf{Action symbols:} \\textsf{unlock}, \\textsf{enter}"));
    }

    @Test
    public void circumscriptionKeepsCausalIntervalAndCondition() throws Exception {
        String scenario = write("causal.tal", "feature p: boolean\nfeature q: boolean\ndep forall t [ [t] p -> R((t, t+2] q) ]\n");
        String out = "target/maintest/causal.tex";
        Main.do_savetex(scenario, out, false, Main.TEX_CIRC);
        String circ = read(out);
        assertTrue(circ, circ.contains("\\textit{t}_{1}\\leq \\textit{t}+2") && circ.contains("\\textit{Holds}(\\textit{t}, \\textsf{p})"));
    }

    @Test
    public void paramsGiveTheParameterConstantItsValue() throws Exception {
        String scenario = write("param.tal", "domain place = {hall, room, garden}\nfeature at: place\n"
            + "valueconst start: place parameter\naction go\nacs [t1, t2] go ~> R([t2] at == start)\nocc [1, 2] go\n");
        String out = "target/maintest/param.txt";
        // -params start=garden fixes the parameter constant start; go at [1, 2] makes at equal
        // start at time 2, so the saved values end with time 2 and garden.
        Main.main(new String[] {scenario, "-params", "start=garden", "-savevalues", out, "-features", "at"});
        assertTrue(read(out).endsWith("2\tgarden\n"));
    }

    @Test
    public void toOtterWritesEachEncoding() throws Exception {
        String scenario = write("otter.tal", UNKNOWN_F);
        // Indexed by encoding type 0, 1 and 2: the frame axiom each encoding must contain, written
        // without spaces because spaces are stripped from the output before searching.
        String[] frame = {"(Holds(t,f)<->Holds(t+1,f))", "(Holds(t,f,v)<->Holds(t+1,f,v))", "(value(t,f)=v<->value(t+1,f)=v)"};
        for (int type = 0; type < 3; type++) {
            String out = "target/maintest/otter" + type + ".txt";
            ToOtter.main(new String[] {scenario, String.valueOf(type), "-saveotter", out});
            String otter = read(out).replace(" ", "");
            assertTrue(otter, otter.startsWith("set(auto)."));
            assertTrue(otter, otter.contains(frame[type]));
            // g is occluded only at t=2, the end of the single occurrence of a, the one action
            // whose law can change g.
            assertTrue(otter, otter.contains("Occlude(t,g)<->t=2&") && otter.trim().endsWith("end_of_list."));
        }
    }

    /**
     * Parses the text with names required, builds the full scenario, then propagates the initial
     * interpretation before expanding destructively; create is passed through as given, and
     * modelCounts shows -2 yielding both models of UNKNOWN_F where 0 yields one.
     */
    static InterpretationSet models(String text, int create) throws Exception {
        FullScenario full = Main.createfull(Main.parsebuffer(text.getBytes("UTF-8"), true));
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        ModelSetFinder.propagateInitialInterpretation(set, null);
        ModelSetFinder.expandDestructively(set, null, create);
        return set;
    }

    /**
     * f is never observed, so the condition of a at t1 stays open and modelCounts expects two
     * models; observing f at 0 leaves one.
     */
    static final String UNKNOWN_F = "feature f: boolean\nfeature g: boolean\naction a\n"
        + "acs [t1, t2] a ~> [t1] f -> R([t2] g)\nocc [1, 2] a\nobs [0] !g\n";

    @Test
    public void modelCounts() throws Exception {
        assertEquals(2, models(UNKNOWN_F, -2).nodes.size());
        assertEquals(1, models(UNKNOWN_F, 0).nodes.size());
        assertEquals(1, models(UNKNOWN_F + "obs [0] f\n", -2).nodes.size());
    }

    @Test
    public void termOcclusionStaysInItsOwnModel() throws Exception {
        InterpretationSet set = models("feature f: boolean\nfeature g: boolean\naction a\naction e\n"
            + "acs [t1, t2] a ~> [t1] g -> R((t1, t2] f)\nacs [t1, t2] e ~> R((t1, t2] f)\ntimeconst c: [1, 5]\n"
            + "occ [1, 3] a\nocc [3, 5] a\nocc [c, c+4] e\nobs [0] !g\n", -2);
        // c is the single temporal constant, read from the first restriction; each model must have
        // getocc(0, 4) TRUE exactly when c evaluates to at most 3 in it, and the message prints
        // the model that breaks this.
        TemporalConstant c = set.context.TemporalRestrictions.iterator().next().getConstant();
        for (int i = 0; i < set.nodes.size(); i++) {
            Interpretation inter = set.nodes.get(i).inter;
            assertEquals(inter.toString(), c.evaluate(inter) <= 3, inter.getocc(0, 4) == Truth.TRUE);
        }
    }

    @Test
    public void contradictionsLeaveNoModel() throws Exception {
        // The first text contradicts itself at time 0; in the second, f at 0 makes a set g at 2,
        // and obs [3] !g denies g with no later action to change it.
        String[] contradicting = {"feature f: boolean\nobs [0] f\nobs [0] !f\n", UNKNOWN_F + "obs [0] f\nobs [3] !g\n"};
        for (String text : contradicting) {
            try {
                models(text, -2);
                throw new AssertionError(text);
            } catch (ContradictionException expected) {
            }
        }
    }

    @Test
    public void saveValuesWritesTheFirstModel() throws Exception {
        String scenario = write("dep.tal", "feature p: boolean\nfeature q: boolean\naction a\n"
            + "acs [t1, t2] a ~> R([t2] p)\ndep forall t [ [t] p -> R([t+1] q) ]\n"
            + "obs [0] !p & !q\nocc [1, 2] a\nmaxocc 3\n");
        String out = "target/maintest/values.txt";
        // Deleted first, so whether the file exists after the second run shows only what that run
        // did.
        new File(out).delete();
        Main.main(new String[] {scenario, "-savevalues", out, "-features", "p q"});
        // a ends at 2 and sets p there; the dependency sets q one step later, at 3, which lies
        // within maxocc 3.
        assertEquals("time\tp\tq\n0\tfalse\tfalse\n1\tfalse\tfalse\n2\ttrue\tfalse\n3\ttrue\ttrue\n", read(out));
        new File(out).delete();
        // An unknown feature name in -features makes the run write no file at all.
        Main.main(new String[] {scenario, "-savevalues", out, "-features", "p nosuch"});
        assertFalse(new File(out).exists());
    }
}
