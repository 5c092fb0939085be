/*
 * Command-line front end that reads the options, picks the first matching mode in a fixed order
 * and runs it: saving feature values, writing TeX renderings of a scenario, timing repeated
 * model-set construction, building preference frames repeatedly, planning over one or several
 * files, or opening the GUI window. Most modes share one pipeline. readfile joins the
 * '+'-separated input files into one byte buffer, parsebuffer turns it into an InputScenario using
 * the static pardef, createfull builds a FullScenario, and ModelSetFinder fills an
 * InterpretationSet from it. main assigns pardef before any mode runs, so every parse sees the
 * -params setting. label, data and finaldata produce the tab-aligned console lines of the test and
 * plan modes.
 */
package logic;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.StringTokenizer;

import logic.base.ContradictionException;
import logic.base.Feature;
import logic.base.NotEvaluableException;
import logic.gui.LogicFrame;
import logic.gui.VITALPreferencesFrame;
import logic.misc.DefaultPreferences;
import logic.misc.KeymapSupport;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.parse.TokenMgrError;
import logic.planner.DeterministicPlanner;
import logic.planner.Planner;
import logic.reasoning.InterpretationSet;
import logic.reasoning.MaxoccException;
import logic.reasoning.ModelSetFinder;
import logic.scenario.Action;
import logic.scenario.CircumscribedScenario;
import logic.scenario.FullScenario;
import logic.scenario.IllegalActionException;
import logic.scenario.InputScenario;
import logic.scenario.ParameterDefinition;
import logic.scenario.TextParameterDefinition;
import logic.semantics.defaultpropagator.StandardPropagationMethod;
import logic.semantics.savetext.SaveTextAttachment;
import logic.value.ValueDomain;

import util.CommandLineParser;
import util.ProgramError;
import util.TextFile;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.application.GUIApplication;
import util.container.ArrayString;
import util.gui.GUIPreferences;

public class Main {

    /**
     * Parameter definition handed to every parser that parsebuffer creates; it stays null unless
     * -params is given, and main sets it once before dispatching.
     */
    protected static ParameterDefinition pardef = null;

    /**
     * Selectors for do_savetex: each picks one rendering to write, TEX_ALL writes the whole
     * FullScenario through writetex, and TEX_EXAMPLE writes a symbol summary followed by three
     * renderings.
     */
    public static final int TEX_ORIG = 1;
    public static final int TEX_INST = 2;
    public static final int TEX_LSD = 3;
    public static final int TEX_EXP = 4;
    public static final int TEX_CIRC = 5;
    public static final int TEX_ALL = 6;
    public static final int TEX_EXAMPLE = 7;

    /**
     * Parse errors from the option parser print the usage text and exit with status 0. After that
     * the if/else chain decides priority, so when several mode options are given only the first
     * one in this order runs.
     */
    public static void main(String[] args) throws MaxoccException {
        CommandLineParser clp = getparser();
        try {
            clp.parse(args);
        } catch (NumberFormatException e) {
            System.out.println(e);
            printusage();
            System.exit(0);
        } catch (IllegalArgumentException e) {
            System.out.println(e);
            printusage();
            System.exit(0);
        }

        // Done before any mode so that parsebuffer, which reads pardef, uses these parameters for
        // every scenario.
        if (clp.getstr("-params") != null)
            pardef = parseparams(clp.getstr("-params"));
        // Both options are required; with only one of them this branch is skipped and the chain
        // goes on to the TeX and test options.
        if (clp.getstr("-savevalues") != null && clp.getstr("-features") != null) {
            do_savevalues(clp.getstr("-file"),clp.getstr("-savevalues"),clp.getstr("-features"));
        } else if (clp.getstr("-savetex") != null) {
            do_savetex(clp.getstr("-file"),clp.getstr("-savetex"),clp.getbool("-verbose"),TEX_ALL);
        } else if (clp.getstr("-savetex_orig") != null) {
            do_savetex(clp.getstr("-file"),clp.getstr("-savetex_orig"),clp.getbool("-verbose"),TEX_ORIG);
        } else if (clp.getstr("-savetex_inst") != null) {
            do_savetex(clp.getstr("-file"),clp.getstr("-savetex_inst"),clp.getbool("-verbose"),TEX_INST);
        } else if (clp.getstr("-savetex_lsd") != null) {
            do_savetex(clp.getstr("-file"),clp.getstr("-savetex_lsd"),clp.getbool("-verbose"),TEX_LSD);
        } else if (clp.getstr("-savetex_exp") != null) {
            do_savetex(clp.getstr("-file"),clp.getstr("-savetex_exp"),clp.getbool("-verbose"),TEX_EXP);
        } else if (clp.getstr("-savetex_circ") != null) {
            do_savetex(clp.getstr("-file"),clp.getstr("-savetex_circ"),clp.getbool("-verbose"),TEX_CIRC);
        } else if (clp.getstr("-savetex_example") != null) {
            do_savetex(clp.getstr("-file"),clp.getstr("-savetex_example"),clp.getbool("-verbose"),TEX_EXAMPLE);
        } else if (clp.getint("-test") >= 0) {
            do_test(clp.getstr("-file"),clp.getint("-test"),clp.getbool("-verbose"),
                    clp.getint("-create"),clp.getbool("-memtest"),clp.getbool("-timedetails"));
        } else if (clp.getint("-perftest") >= 0) {
            do_perftest(clp.getint("-perftest"));
        } else if (clp.getbool("-plan")) {
            do_plan(clp.getstr("-file"),clp.getbool("-verbose"),clp.getint("-vv"),
                clp.getbool("-depth"),clp.getbool("-det"),clp.getbool("-twice"),
                clp.getstr("-pretest"),clp.getbool("-sets"),clp.getbool("-modal"),clp.getbool("-simplify"),
                clp.getbool("-nondeterministic"),clp.getbool("-hideplan"));
        } else if (clp.getreststr("-multiplan").size() != 0) {
            do_multiplan(clp.getreststr("-multiplan"),clp.getbool("-verbose"),clp.getint("-vv"),clp.getbool("-depth"),clp.getbool("-det"),clp.getbool("-twice"),
                                    clp.getstr("-pretest"),clp.getbool("-sets"),clp.getbool("-modal"),clp.getbool("-simplify"),
                    clp.getbool("-nondeterministic"),clp.getbool("-hideplan"));
        } else {
            // Fallback when no mode option matched: the GUI opens, loading -file if one was given.
            do_openwin(clp.getstr("-file"),clp.getbool("-small"),clp.getbool("-large"));
        }
    }


    /**
     * Parses the scenario with names required, builds the full scenario, sets up a
     * SaveTextAttachment for the given feature string, and then computes the model set before
     * writing values. Each failure step prints its error and returns without writing the output
     * file.
     */
    public static void do_savevalues(String filename, String valfilename, String featurestr) throws MaxoccException {
        byte[] bytes = readfile(filename);
        InputScenario scenario = parsebuffer(bytes, true);
        FullScenario full = createfull(scenario);
        if (full == null) return;

        SaveTextAttachment sta = new SaveTextAttachment();
        try {
            sta.initialize(featurestr, scenario);
        } catch (logic.semantics.SemanticException e) {
            System.out.println("Error: ");
            e.printStackTrace();
            return;
        }


        // The set is built from the same context, internal form and occurrence definition as the
        // full scenario, so feature lookups by the attachment match it.
        InterpretationSet set = new InterpretationSet(full.context, full.internal, full.occdef);
        try {
            ModelSetFinder.propagateInitialInterpretation(set,null);
            // -2 is also the default of -create, which do_test passes to this same call.
            ModelSetFinder.expandDestructively(set,null,-2);
        } catch (logic.base.ContradictionException e) {
            System.err.println ("Error while creating interpretation set: ");
                                        e.printStackTrace();
                                        return;
        } catch (logic.base.NotEvaluableException e) {
            System.err.println("Error while creating interpretation set: ");
            e.printStackTrace();
            return;
        }

        try {
            // Only the interpretation of the first node in the expanded set is written; the target
            // file is opened through a non-GUI Application.
            sta.saveText(set.nodes.get(0).inter,new TextFile(new Application("VITAL",true),new File(valfilename)));
        } catch (java.io.IOException e) {
            System.err.println("Error while saving values: ");
            e.printStackTrace();
            return;
        } catch (logic.base.NotWFFException e) {
            System.err.println("Error while saving values: ");
            e.printStackTrace();
            return;
        }
    }


    /**
     * Writes one TeX rendering of the scenario selected by id. A file name of "-" writes to
     * standard output. DataOutputStream.writeBytes keeps only the low eight bits of each char, so
     * non-ASCII characters in the TeX text are not written intact.
     */
    public static void do_savetex (String filename, String texfilename, boolean verbose, int id) {
        byte[] bytes = readfile(filename);
        InputScenario scenario = parsebuffer(bytes, true);
        FullScenario full = createfull(scenario);
        if (full == null) return;

        try {
            DataOutputStream out;
            // Standard output is wrapped rather than opened, and the close further down is skipped
            // for it so System.out stays usable.
            if (texfilename.equals("-")) {
                out = new DataOutputStream(System.out);
            } else {
                out = new DataOutputStream(new FileOutputStream(texfilename));
            }
            switch (id) {
                case TEX_ORIG: out.writeBytes(full.original.texString());
                    break;
                case TEX_INST: out.writeBytes(full.instantiated.texString());
                    break;
                case TEX_LSD: out.writeBytes(full.lsd.texString());
                    break;
                case TEX_EXP: out.writeBytes(full.expanded.texString());
                    break;
                case TEX_CIRC:
                    // The circumscribed scenario is built lazily from the expanded scenario and
                    // the occurrence definition, and stored in full so later uses reuse it.
                    if (full.circumscribed == null) full.circumscribed = new CircumscribedScenario(full.expanded, full.occdef);
                    out.writeBytes(full.circumscribed.texString());
                    break;
                case TEX_ALL: full.writetex(out,true);
                    break;
                case TEX_EXAMPLE:
                    StringBuffer sb = new StringBuffer();
                    sb.append("\\textbf{Action symbols:} ");
                    // The flag puts a comma before every symbol except the first, e.g. actions a,
                    // b, c give "a, b, c".
                    boolean added = false;
                    for (Action act : full.context.Actions.values()) {
                        if (added) {
                            sb.append(", ");
                        } else {
                            added = true;
                        }
                        act.appendtex(sb);
                    }
                    sb.append("\\\\\n");
                    sb.append("\\textbf{Feature symbols:} ");
                    added = false;
                    for (Feature fea : full.context.Features) {
                        if (added) {
                            sb.append(", ");
                        } else {
                            added = true;
                        }
                        fea.appendTexSymbolArgsDomain(sb);
                    }
                    sb.append("\\\\\n");
                    // The value-domain heading is written only when the first non-boolean domain
                    // appears, so a scenario with only the boolean domain gets neither the heading
                    // nor its trailing line break.
                    added = false;
                    for (int i = 0, mx = full.context.vdarray.size(); i < mx; i++) {
                        ValueDomain vd = full.context.vdarray.get(i);
                        if (vd == full.context.booleandomain)
                            continue;
                        if (added) {
                            sb.append(", ");
                        } else {
                            added = true;
                            sb.append("\\textbf{Value domains:} ");
                        }
                        vd.appendTexSymbol(sb);
                        sb.append(" = ");
                        vd.appendTexValueDescription(sb);
                    }
                    if (added) sb.append("\\\\\n");
                    sb.append("\n\n");
                    out.writeBytes(sb.toString());

                    // The headings are fixed text: the original scenario follows the first, the
                    // instantiated scenario the second and the expanded scenario the third.
                    out.writeBytes("\n\nThe \\lsd action scenario description is:\n\n");
                    out.writeBytes(full.original.texString());

                    out.writeBytes("\n\nThe expanded action scenario description is:\n\n");
                    out.writeBytes(full.instantiated.texString());

                    out.writeBytes("\n\nThe corresponding set of labeled wffs in \\lfl for the action scenario is:\n\n");
                    out.writeBytes(full.expanded.texString());

                    break;
                // Any id outside the seven constants is a programming error, not a user error, so
                // it is thrown rather than printed.
                default: throw new ProgramError("Unknown ID: " + id);
            }

            if (!texfilename.equals("-"))
                out.close();
        } catch (java.io.IOException e) {
            System.err.println(e);
        }
    }

    /**
     * The order matters: defaults for the small or large layout are set first, and the saved
     * preferences file in the default data directory is then read over them, so saved values win.
     * The keymap is installed before the frame is built, and the optional file is loaded into the
     * frame afterwards.
     */
    public static void do_openwin(String optfilename, boolean small, boolean large) {
        try {
            Application app = new GUIApplication("VITAL",true);
            DefaultPreferences.setprefs(app.getPreferences(),small,large);
            readprefsinto(app.getPreferences(),new File (app.getDefaultDataDirectory(),".VITALprefs").getPath());
            KeymapSupport.installKeymap();
            LogicFrame lf = new LogicFrame(app);
            if (optfilename != null) {
                lf.init(new TextFile(app,new File(optfilename)),true);
            }
        } catch (ApplicationDestroyedException e) {
            System.out.println("Application destroyed");
        }
    }

    /**
     * Treats the argument as a '+'-separated list and returns all files back to back in one
     * buffer. For "a+b" with sizes 100 and 50, the buffer has 150 bytes, a at offsets 0 to 99 and
     * b at 100 to 149. A missing file returns null before anything is read; an I/O error also
     * returns null.
     */
    public static byte[] readfile(String filelist) {
        StringTokenizer st = new StringTokenizer(filelist,"+");
        String[] filenames = new String[st.countTokens()];
        int[] filelengths = new int[filenames.length];
        for (int i = 0; i < filenames.length; i++) {
            filenames[i] = st.nextToken();
        }

        // Determine total size.
        int totlen = 0;
        // Sizes are taken up front from File.length, cast to int, so the buffer is allocated once;
        // the content is then read into this fixed layout.
        for (int i = 0; i < filenames.length; i++) {
            File f = new File(filenames[i]);
            if (!f.exists()) {
                System.out.println("File not found: "+filenames[i]);
                return null;
            }
            filelengths[i] = (int)f.length();
            totlen += filelengths[i];
        }

        byte[] bytes = new byte[totlen];

        int offset = 0;
        try {
            for (int i = 0; i < filenames.length; i++) {
                int cnt = 0;
                FileInputStream f = new FileInputStream(filenames[i]);
                int len = filelengths[i];

                int numr;
                // A single read may return fewer bytes than asked, so the loop repeats, moving
                // offset forward, until the file's expected length is reached or the stream ends.
                // If a file is shorter than its earlier length, the bytes left unread stay zero.
                while (true) {
                    try {
                        numr = f.read(bytes,offset,len-cnt);
                        if (numr > 0) {
                            cnt += numr;
                            offset += numr;
                        }
                    } catch (java.io.EOFException e) {
                        numr = -1;
                    }
                    if (cnt >= len) break;
                    if (numr < 0) {
                        break;
                    }
                }
                f.close();
            }
            return bytes;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds a LogicParser over the byte buffer, sends its warnings to standard output, applies
     * pardef and parses one scenario, passing need_names through. Parse and token errors print a
     * short message to stdout and the stack trace to stderr, then return null.
     */
    public static InputScenario parsebuffer(byte bytes[], boolean need_names) {
        try {
            Compiler.disable();
            Parser p = new LogicParser(new ScanInputStream(bytes));
            p.setWarnings(new OutputStreamWriter(System.out));
            p.setParameterDefinition(pardef);
            return p.scenario(need_names);
        } catch (ParseException e) {
            System.out.println("Parse error");
            System.err.println("Error while parsing scenario:");
            e.printStackTrace();
            return null;
        } catch (TokenMgrError e) {
            System.out.println("Parse error");
            System.err.println("Error while parsing scenario:");
            e.printStackTrace();
            return null;
        } finally {
            // Compiler.enable is in finally so it runs after every parse, whether the parse
            // succeeds or fails.
            Compiler.enable();
        }
    }

    /**
     * Passes a null scenario straight through as null, so callers of parsebuffer then createfull
     * need one null check. A scenario with an empty IndexTimelineEFEs array is rejected with a
     * message and null. Evaluation errors while building end the process with status 0, and the
     * return after System.exit is there only because the compiler requires one.
     */
    public static FullScenario createfull(InputScenario scenario) {
        if (scenario == null) return null;
        if (scenario.context.IndexTimelineEFEs.length == 0) {
            System.out.println("You must define at least one fluent name.");
            return null;
        }

        try {
            return new FullScenario(scenario);
        } catch (NotEvaluableException e) {
            System.out.println("Not evaluable");
            System.err.println("Error while creating scenario: "+
                " Found a non-constant expression.");
            e.printStackTrace();
            System.exit(0);
            return null;
        } catch (IllegalActionException e) {
            System.out.println("Not evaluable");
            System.err.println("Error while creating scenario: "+
                " Found an action occurrence with no corresponding law schema.");
            e.printStackTrace();
            System.exit(0);
            return null;
        }
    }

    /**
     * Creates cnt preference frames one after another against a single GUI application with
     * default preferences, ignoring ApplicationDestroyedException, then ends the process; it
     * prints nothing itself.
     */
    public static void do_perftest(int cnt) {
        Application app = new GUIApplication("VITAL",true);
        DefaultPreferences.setprefs(app.getPreferences(),false,false);
        for (int i = 0; i < cnt; i++)
            try {
                VITALPreferencesFrame pf = new VITALPreferencesFrame(app);
            } catch (ApplicationDestroyedException e) {
            }
        System.exit(0);
    }

    /**
     * Keeps the part after the last '/' and then after the last backslash, so both separator
     * styles work. For "dir/sub\x.lsd" the first step gives "sub\x.lsd" and the second "x.lsd"; a
     * name with neither separator is returned whole.
     */
    public static String getName(String filename) {
        int k = filename.lastIndexOf("/");
        if (k < 0) k = 0; else k++;
        filename = filename.substring(k);
        k = filename.lastIndexOf("\\");
        if (k < 0) k = 0; else k++;
        return filename.substring(k);
    }
    
    /**
     * Duration in milliseconds of the most recent timeParse call.
     */
    public static long millisParse;
    
    public static InputScenario timeParse(String filename) {
        // Stores the negated start time so that adding the end time leaves the difference: start
        // 1000 and end 1030 give -1000 + 1030 = 30.
        millisParse = -System.currentTimeMillis();
        InputScenario res = parsebuffer(readfile(filename),false);
        millisParse += System.currentTimeMillis();
        return res;
    }

    /**
     * The -det option arrives here as nondeterm and selects DeterministicPlanner; otherwise
     * Planner runs once. With -twice the same file is first planned once, or with -pretest another
     * file is planned first. These earlier calls pass false where the labelled call passes true.
     * -twice wins if both are given. sets is ORed with allowNondeterministic, so allowing
     * nondeterminism also switches sets on. Each run parses the file afresh, and a null result
     * prints the no-plan marker.
     */
    public static void do_plan(String filename, boolean verbose, int verbosethreshold, boolean depth, boolean nondeterm, boolean twice, String pretest, boolean sets, boolean modal, boolean simplify, boolean allowNondeterministic, boolean hidePlan) {
        
        try {
            if (nondeterm) {
                if (twice) {
                    DeterministicPlanner.makePlan(parsebuffer(readfile(filename),false),verbose,verbosethreshold,depth,false,sets|allowNondeterministic,modal,simplify,allowNondeterministic,hidePlan,null, null, null, null);
                    // Garbage collection with pauses between the earlier run and the labelled run,
                    // so memory left from the first run is reclaimed before the second starts.
                    try { System.gc(); Thread.sleep(400); System.gc(); Thread.sleep(150); System.gc(); } catch (InterruptedException e) { }
                } else if (pretest != null) {
                    DeterministicPlanner.makePlan(parsebuffer(readfile(pretest),false),verbose,verbosethreshold,depth,false,sets|allowNondeterministic,modal,simplify,allowNondeterministic,hidePlan,null, null, null, null);
                    try { System.gc(); Thread.sleep(400); System.gc(); Thread.sleep(150); System.gc(); } catch (InterruptedException e) { }
                }
                // The label is flushed before planning so the file name shows even if planning
                // takes long or fails.
                label(getName(filename)+":");
                System.out.flush();
                List scen = DeterministicPlanner.makePlan(
                        parsebuffer(readfile(filename),false),verbose,verbosethreshold,depth,true,sets|allowNondeterministic,modal,simplify,allowNondeterministic,hidePlan,null, null, null, null);
                if (scen == null) {
                    System.out.println("## No plan found ##");
                }
            } else {
                label(getName(filename)+":");
                List scen = Planner.makePlan(
                        parsebuffer(readfile(filename),false),verbose,verbosethreshold,depth,true,sets|allowNondeterministic,modal,simplify,allowNondeterministic,hidePlan,null, null, null, null);
                if (scen == null) {
                    System.out.println("## No plan found ##");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the list, then runs do_plan on each file with identical options, including -twice or
     * -pretest for every file, with collection and pauses between files.
     */
    public static void do_multiplan(ArrayString filenames, boolean verbose, int verbosethreshold, boolean depth, boolean nondeterm, boolean twice,
            String pretest, boolean sets, boolean modal, boolean simplify, boolean allowNondeterministic, boolean hidePlan) {
        System.out.println(filenames);
        int cnt = filenames.size();
        for (int i = 0; i < cnt; i++) {
            do_plan(filenames.get(i),verbose,verbosethreshold,depth,nondeterm,twice,pretest,sets,modal,simplify,allowNondeterministic,hidePlan);
            try {
                    System.gc();
                    Thread.sleep(400);
                    System.gc();
                    Thread.sleep(400);
                    System.gc();
            } catch (InterruptedException e) {
            }
        }
    }


    /**
     * Times parsing, scenario building and model-set construction, and prints one tab-separated
     * result line. The file is parsed and built twice, and only the second pass is timed. Each
     * time point is stored negated, so a difference of two stored values gives elapsed time: with
     * t0=1000 and t1=1030, millisparse=-1000 and millisparse2=-1030, so millisp = -1000 - (-1030)
     * = 30.
     */
    public static void do_test(String filename, int cnt, boolean verbose, int create, boolean memtest, boolean timedetails) throws MaxoccException {

        if (verbose) {
            label("Name:");
            System.out.println(getName(filename));
        } else label(getName(filename)+":");
        byte[] bytes = readfile(filename);
        long millisparse,millisparse2,millisinstance,millisinstancecreate;


        if (verbose) {label("Parsing:"); }
        if (verbose) data("First");
        InputScenario s1 = parsebuffer(bytes,true);
        if (s1==null) return;

        if (verbose) finaldata("Creating");

        // First build, not timed; its result is not used later.
        FullScenario fs1 = createfull(s1);


        millisparse = -System.currentTimeMillis();

        if (verbose)  data("Second");
        InputScenario scen = parsebuffer(bytes,true);
        if (scen==null) return;

        millisparse2 = -System.currentTimeMillis();
        long millisp = millisparse - millisparse2;


        if (verbose) finaldata("Creating");
        FullScenario fs = createfull(scen);

        if (verbose) { label("Interpretation:"); data("Instance"); }

        InterpretationSet iset;
        boolean contraflag = false;

        millisinstance = -System.currentTimeMillis();
        // millisfs is the time between the end of parsing and this point, which is the second
        // createfull.
        long millisfs = millisparse2 - millisinstance;

        // With cnt 0 no interpretation is built, iset stays null, and the summary prints zeros in
        // place of node and contradiction counts.
        if (cnt > 0) {
            iset = new InterpretationSet(fs.context,fs.internal,fs.occdef);
            if (verbose) data("Creating");
            try {
                ModelSetFinder.propagateInitialInterpretation(iset,null);
                ModelSetFinder.expandDestructively(iset,null,create);
            } catch (ContradictionException e) {
                // A contradiction is recorded but does not stop the test; the summary then prints
                // "***" instead of a node count.
                contraflag =true;
            } catch (NotEvaluableException e) {
                System.out.println("Not evaluable");
                System.err.println("Error while creating interpretation set: ");
                e.printStackTrace();
                return;
            }
        } else {
                iset = null;
        }
        millisinstancecreate = -System.currentTimeMillis();
        long millisc = millisinstance - millisinstancecreate;
        // millistotal spans from before the timed parse to after the first interpretation run, so
        // it equals millisp + millisfs + millisc.
        long millistotal = millisparse - millisinstancecreate;

        // The reported run time is the set's own millis field, not the wall-clock span around the
        // call.
        long millisBest = cnt > 0 ? iset.millis : 0;
        if (verbose) finaldata(""+millisBest);
        else {
            System.out.print(millisBest);
            System.out.flush();
        }

        // Runs 2 to cnt repeat the construction on the same FullScenario, printing each time with
        // "*" appended when the set has no nodes, and keeping the smallest time in millisBest.
        for (int i = 1; i < cnt; i++) {
            // The static counters are reset only before runs 2 onwards, so with cnt of 2 or more
            // the printed details cover the last run alone.
            if (timedetails) {
                StandardPropagationMethod.timeNochange = 0;
                StandardPropagationMethod.timeConstraints = 0;
                StandardPropagationMethod.timeOcclusion = 0;
                StandardPropagationMethod.timeSplit = 0;
                logic.reasoning.SplitPoint.num = 0;
            }
            if (verbose) {
                label("Interpretation:");
                data("Instance");
            }

            // Dropping the old set before collecting lets its memory be reclaimed before the next
            // run.
            iset = null;

            try {
                    System.gc();
                    Thread.sleep(150);
                    System.gc();
                    Thread.sleep(150);
                    System.gc();
            } catch (InterruptedException e) {
            }

            iset = new InterpretationSet(fs.context,fs.internal,fs.occdef);
            if (verbose) data("Creating");
            try {
                ModelSetFinder.propagateInitialInterpretation(iset,null);
                ModelSetFinder.expandDestructively(iset,null,create);

            } catch (ContradictionException e) {
                contraflag = true;
            } catch (NotEvaluableException e) {
                System.out.println("Not evaluable");
                System.err.println("Error while creating interpretation set: ");
                e.printStackTrace();
                return;
            }

            if (verbose) finaldata(""+iset.millis+(iset.nodes.size() > 0 ? "":"*"));
            else {
                System.out.print("\t"+iset.millis+(iset.nodes.size() > 0 ? "":"*"));
                System.out.flush();
            }
            if (millisBest > iset.millis) millisBest = iset.millis;
        }
        System.out.print("\t[" + millisBest);
        // Node and contradiction counts come from the last run only.
        System.out.print("\t"+(contraflag ? "***" : (cnt>0? (""+iset.nodes.size()) : "0")));
        System.out.print("\t"+(cnt>0? ""+iset.contradictions : "0")+"]");
        System.out.print("\t["+millistotal+" = "+ millisp + "p + " + millisfs + "fs" + " + "+millisc+"c" + "]");
        // Collects first, then prints total heap and used heap in bytes.
        if (memtest) {
                System.gc();
                System.out.print("\t[" + Runtime.getRuntime().totalMemory() + " " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "]");
        }
        if (timedetails) {
                System.out.print("\t[");
                System.out.print(StandardPropagationMethod.timeConstraints);
                System.out.print("\t"+StandardPropagationMethod.timeNochange);
                System.out.print("\t"+StandardPropagationMethod.timeOcclusion);
                System.out.print("\t"+StandardPropagationMethod.timeSplit);
                System.out.print("\t"+(StandardPropagationMethod.timeNochange+StandardPropagationMethod.timeConstraints+StandardPropagationMethod.timeOcclusion+StandardPropagationMethod.timeSplit));
                System.out.print("]");
                System.out.print("\t"+logic.reasoning.SplitPoint.num);
        }
        System.out.println();
    }


    /**
     * Prints the option summary; main calls it when option parsing fails.
     */
    public static void printusage() {
        System.out.println("Usage: java logic.Main <options>");
        System.out.println("\t[[-file] filename]");
        System.out.println("\t[[-test] repetitions [-create num] [-memtest]]");
        System.out.println("\t[-verbose] [-vv num]");
        System.out.println("\t[-savetex filename]");
        System.out.println("\t[-savetex_orig filename]");
        System.out.println("\t[-savetex_inst filename]");
        System.out.println("\t[-savetex_lsd filename]");
        System.out.println("\t[-savetex_exp filename]");
        System.out.println("\t[-savetex_circ filename]");
        System.out.println("\t[-savetex_example filename]");
        System.out.println("\t[-params \"x=y;a=b\"]");
        System.out.println("\t[-large|-small]");
        System.out.println("\t[-perftest num]");
        System.out.println("\t[-plan] [-depth] [-det] [-twice] [-pretest file] [-sets] [-modal [-simplify]]");
    }

    /**
     * Registers every option with its default. The -1 defaults of -test and -perftest let main
     * detect presence with >= 0, and the -create default of -2 reaches expandDestructively
     * unchanged when -create is absent.
     */
    public static CommandLineParser getparser() {
        CommandLineParser clp = new CommandLineParser();

        clp.addstr(null,"-file",null);
        clp.addint(null,"-test",-1);
        clp.addint("-create",null,-2);
        clp.addint("-perftest",null,-1);
        clp.addbool("-memtest",null,false);
        clp.addbool("-verbose","-v",false);
        clp.addint("-vv",null,-1);
        clp.addbool("-large",null,false);
        clp.addbool("-small",null,false);
        clp.addstr("-savetex",null,null);
        clp.addstr("-savetex_orig",null,null);
        clp.addstr("-savetex_inst",null,null);
        clp.addstr("-savetex_lsd",null,null);
        clp.addstr("-savetex_exp",null,null);
        clp.addstr("-savetex_circ",null,null);
        clp.addstr("-savetex_example",null,null);
        clp.addstr("-savevalues",null,null);
        clp.addstr("-features",null,null);
        clp.addstr("-params","-D",null);
        clp.addbool("-timedetails",null,false);

        clp.addbool("-plan",null,false);
        clp.addbool("-depth",null,false);
        clp.addbool("-det",null,false);
        clp.addbool("-twice",null,false);
        clp.addbool("-sets",null,false);
        clp.addbool("-modal",null,false);
        clp.addbool("-simplify",null,false);
        clp.addbool("-nondeterministic",null,false);
        clp.addbool("-hideplan",null,false);
        clp.addstr("-pretest",null,null);
        clp.addreststr("-multiplan",null);
        return clp;
    }

    /**
     * Per the usage text, the string has the form "x=y;a=b".
     */
    public static ParameterDefinition parseparams (String params) {
        return new TextParameterDefinition(params);
    }

    /**
     * Pads to a fixed column with 8-column tabs: a 10-character label gets three tabs and ends at
     * column 32, a 3-character one four tabs, a 20-character one two; any label under 32
     * characters therefore reaches column 32. Output is flushed since no line end follows.
     */
    public static void label(String s) {
        System.out.print(s);
        int len = s.length();
        if (len < 24) System.out.print("\t");
        if (len < 16) System.out.print("\t");
        if (len < 8) System.out.print("\t");
        System.out.print("\t");
        System.out.flush();
    }

    /**
     * Same padding as label, then writes s2 and ends the line.
     */
    public static void label(String s, String s2) {
        System.out.print(s);
        int len = s.length();
        if (len < 24) System.out.print("\t");
        if (len < 16) System.out.print("\t");
        if (len < 8) System.out.print("\t");
        System.out.print("\t");
        System.out.println(s2);
    }

    /**
     * Prints one value followed by a space and flushes, so progress shows before a long step on
     * the same line.
     */
    public static void data(String s) {
        System.out.print(s);
        System.out.print(" ");
        System.out.flush();
    }

    /**
     * Prints the last value of a line and ends it.
     */
    public static void finaldata(String s) {
        System.out.print(s);
        System.out.println();
    }

    /**
     * Reads one serialized object and copies it into the existing prefs object, so holders of that
     * object see the saved values. A wrong object type, a missing file or an incompatible class
     * leaves prefs unchanged and prints a message.
     */
    public static void readprefsinto (GUIPreferences prefs, String filename) {
        try {
            FileInputStream fis = new FileInputStream(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            if (! (obj instanceof GUIPreferences) ) {
                System.out.println("Error reading preferences: Got "+obj);
                return;
            }
            prefs.copyfrom((GUIPreferences)obj);
            fis.close();
        } catch (java.io.FileNotFoundException e) {
            System.out.println("No preferences file found");
        } catch (java.io.InvalidClassException e) {
            System.out.println("The saved preferences in file '"+filename+"' are not compatible with the current version of VITAL.");
        } catch (java.io.IOException e) {
            System.out.println (e);
        } catch (ClassNotFoundException e) {
            System.out.println (e);
        }
    }

}
