/*
 * Compiles fixture classes once into a work directory, with a minimal java.lang.Object in a
 * separate output. It then runs CrossRef as a child JVM on that class path and checks its stdout:
 * the report, the list of uncalled methods and the cache round trip. The last test parses a class
 * file of the running JDK directly with JavaClass.
 */
package util.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CrossRef as a program, on fixture classes compiled here (--release 8, so no invokedynamic)
 * against a one-constructor java.lang.Object, which keeps the JDK out of the closure.
 */
public class CrossRefTest {
    /**
     * Holds the fixture sources, both class outputs, the child's stderr.txt and the cache file.
     */
    static final File DIR = new File("target/crossref-test").getAbsoluteFile();
    /**
     * The jdk output comes first, then the fixtures; ':' is the Unix path separator. Set by
     * compileFixtures before any test runs.
     */
    static String classpath;

    @BeforeClass
    public static void compileFixtures() throws Exception {
        // java.lang belongs to java.base, so compiling Object needs --patch-module; the class goes
        // to DIR/jdk.
        compile(new String[] {"--patch-module", "java.base=" + DIR + "/src/jdk"}, "jdk",
                "java/lang/Object", "package java.lang; public class Object { public Object() {} }");
        // A has field n, get, set, a static make that casts to B, and unused. B overrides get and
        // reads the inherited n. Main.run makes a B, passes it through make, then calls set and
        // get; the report tests check each of these links.
        compile(new String[] {"--release", "8"}, "fx",
                "util/fx/A", "package util.fx; public class A { int n;"
                + " public int get() { return n; } public void set(int v) { n = v; }"
                + " public static B make(A a) { return (B) a; } public void unused() {} }",
                "util/fx/B", "package util.fx; public class B extends A {"
                + " public int get() { return n + 1; } }",
                "util/fx/Main", "package util.fx; public class Main {"
                + " public static int run() { A a = A.make(new B()); a.set(2); return a.get(); } }");
        classpath = DIR + "/jdk:" + DIR + "/fx";
    }

    /**
     * namesAndSources holds pairs of a path without ".java" and its source text. Each source is
     * written under DIR/src/<out>/ and compiled into DIR/<out>; javac's exit code must be 0.
     */
    static void compile(String[] options, String out, String... namesAndSources) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList("-d", DIR + "/" + out));
        // Steps by pairs, so an odd count of strings throws on the missing source.
        for (int i = 0; i < namesAndSources.length; i += 2) {
            Path src = new File(DIR, "src/" + out + "/" + namesAndSources[i] + ".java").toPath();
            Files.createDirectories(src.getParent());
            Files.write(src, namesAndSources[i + 1].getBytes(StandardCharsets.UTF_8));
            args.add(src.toString());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                args.toArray(new String[0])));
    }

    /** Runs CrossRef in its own JVM (it exits and keeps its options in statics); stdout. */
    static String crossref(String root, String... options) throws Exception {
        // The child uses this JVM's java and the test class path so that CrossRef itself is found;
        // -classpath and -root are CrossRef's own options, naming the fixtures and the class the
        // analysis starts from.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "util.java.CrossRef",
            "-classpath", classpath, "-root", root));
        cmd.addAll(Arrays.asList(options));
        // stderr goes to a file, so only stdout has to be read and the child cannot block on a
        // full error pipe.
        Process p = new ProcessBuilder(cmd).redirectError(new File(DIR, "stderr.txt")).start();
        // stdout is read to its end before waitFor, and the exit code must be 0.
        String out = new String(TestSerTest.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        return out;
    }

    /**
     * The rule of dashes the report prints before each method or field entry.
     */
    static final String LINE = "--------------------------------------------------------------------------------\n";
    /**
     * The Calls section of Main.run lists its calls in the order they appear in run: B's
     * constructor, make, set, get. It is shared by the report test and the cache test.
     */
    static final String RUN_CALLS = LINE + "public static int util.fx.Main.run()\n\nCalls:\n"
        + "        public void util.fx.B.<init>();\n"
        + "        public static util.fx.B util.fx.A.make(util.fx.A);\n"
        + "        public void util.fx.A.set(int);\n"
        + "        public int util.fx.A.get();\n";

    @Test
    public void reportNamesCallsCallersSubclassesCastsAndFieldUse() throws Exception {
        String report = crossref("util.fx.Main");
        assertTrue(report, report.contains("public class util.fx.B extends util.fx.A\n"));
        assertTrue(report, report.contains("Subclasses:\n    util.fx.B;\n"));
        assertTrue(report, report.contains("Methods casting to this class:\n"
            + "    public static util.fx.B util.fx.A.make(util.fx.A);\n"));
        assertTrue(report, report.contains(RUN_CALLS + "\nCreates objects of type:\n        util.fx.B\n"));
        // a is declared as A, so run's call to get is reported against A.get, not B.get.
        assertTrue(report, report.contains(LINE + "public int util.fx.A.get()\n\nCalled by:\n"
            + "        public static int util.fx.Main.run();\n"));
        // B reads the field it inherits from A.
        assertTrue(report, report.contains(LINE + "int util.fx.A.n\n\nRead by:\n"
            + "        public int util.fx.A.get();\n        public int util.fx.B.get();\n\n"
            + "Written by:\n        public void util.fx.A.set(int);\n"));
    }

    @Test
    public void uncalledMethodsSkipOverridersOfCalledMethods() throws Exception {
        // B.get is left out although nothing calls it by name, because it overrides the called
        // A.get; run is listed because nothing calls it. A blank line comes before each class's
        // group.
        assertEquals("\npublic void util.fx.A.unused()\n"
            + "\npublic void util.fx.Main.<init>()\npublic static int util.fx.Main.run()\n",
            crossref("util.fx.Main", "-uncalledmethods"));
    }

    @Test
    public void readCacheGivesTheSameReportAndLinksClassesReadAfterIt() throws Exception {
        String cache = DIR + "/xref.cache";
        // Writing a cache prints no report.
        assertEquals("", crossref("util.fx.Main", "-writecache", cache));
        assertEquals(crossref("util.fx.Main"), crossref("util.fx.Main", "-readcache", cache));
        // Main is read after a cache of A and B: its calls into them must still be found.
        crossref("util.fx.A", "-writecache", cache);
        String report = crossref("util.fx.Main", "-readcache", cache);
        assertTrue(report, report.contains(RUN_CALLS));
    }

    @Test
    public void classFilesOfJdk17ParseWithTheirNewerPoolEntries() throws Exception {
        // String's pool holds InvokeDynamic and MethodHandle entries.
        JavaClass c = new JavaClass("java/lang/String",
            new DataInputStream(Object.class.getResourceAsStream("/java/lang/String.class")));
        assertEquals("java/lang/String", c.getDescriptor());
    }
}
