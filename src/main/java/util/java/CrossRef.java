package util.java;

import com.stevesoft.pat.NullRule;
import com.stevesoft.pat.RegSyntax;
import com.stevesoft.pat.Regex;

import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import util.CommandLineParser;

/**
 * @see XrefContext
 */
public class CrossRef {
    /**
     * Starts true and stays true only when no -all* flag and no -pat* option is given. While it is
     * true, every section of dump_standard lists every entry, whatever the per-section switches
     * below say.
     */
    static public boolean dumpall = true;
    
    static public boolean allclasses = false;
    static public Regex patclasses = null;

    static public boolean allmethods = false;
    static public Regex patmethods = null;

    static public boolean allfields = false;
    static public Regex patfields = null;

    static public boolean allchildren = false;
    static public Regex patchildren = null;

    static public boolean allargtakers = false;
    static public Regex patargtakers = null;

    static public boolean allreturners = false;
    static public Regex patreturners = null;

    static public boolean allthrowers = false;
    static public Regex patthrowers = null;

    static public boolean allcatchers = false;
    static public Regex patcatchers = null;

    static public boolean allcasters = false;
    static public Regex patcasters = null;

    static public boolean allcheckers = false;
    static public Regex patcheckers = null;

    static public boolean allcreators = false;
    static public Regex patcreators = null;

    static public boolean allfieldvalues = false;
    static public Regex patfieldvalues = null;

    /**
     * Unlike the list sections, this pair decides whether a method's whole detail block (calls,
     * callers, field reads and writes, creations) appears, matched against the method name.
     */
    static public boolean allmethoddetails = false;
    static public Regex patmethoddetails = null;

    static public boolean allcalled = false;
    static public Regex patcalled = null;

    static public boolean allcallers = false;
    static public Regex patcallers = null;

    static public boolean allreadfields = false;
    static public Regex patreadfields = null;

    static public boolean allwrittenfields = false;
    static public Regex patwrittenfields = null;

    static public boolean allcreated = false;
    static public Regex patcreated = null;

    /**
     * Decides whether a field's detail block (readers and writers) appears, matched against the
     * field name.
     */
    static public boolean allfielddetails = false;
    static public Regex patfielddetails = null;

    static public boolean allreaders = false;
    static public Regex patreaders = null;

    static public boolean allwriters = false;
    static public Regex patwriters = null;

    /**
     * Compiled from -strippackage with a NullRule replace rule, so replaceAll deletes every match
     * from a class name before it is printed. Names printed with NOSTRIP bypass it.
     */
    static public Regex packagestripper = null;

    /**
     * Exits with status 1 on a parse error, a missing -classpath or -root, an empty -root, or a
     * cache naming an unknown class. A malformed pattern surfaces as RegSyntax, and file failures
     * surface as IOException.
     */
    static public void main(String args[]) throws IOException, RegSyntax {
        CommandLineParser clp = getparser();
        
        // NumberFormatException is a subclass of IllegalArgumentException, so it has to be caught
        // first. Both paths print the error and the usage line and then exit.
        try {
            clp.parse(args);
        } catch (NumberFormatException e) {
            System.err.println(e);
            printusage();
            System.exit(1);
        } catch (IllegalArgumentException e) {
            System.err.println(e);
            printusage();
            System.exit(1);
        }
        
        if (clp.getstr("-classpath") == null) {
            System.err.println("No -classpath given");
            System.exit(1);
        } else if (clp.getstr("-root") == null) {
            System.err.println("No -root given");
            System.exit(1);
        }

        // Has to run before any dump, because the dump methods read only the static switches it
        // sets.
        getpatopt(clp);
        
        // Stores the negated start time, so adding the current time later yields the elapsed
        // milliseconds. For example, a start of 1000 and an end of 1250 give -1000 + 1250 = 250.
        long l = -System.currentTimeMillis();

        HeaderWriter hw;
        // Output goes to standard output, wrapped in the platform default encoding, unless
        // -outfile names a file.
        if (clp.getstr("-outfile") == null)
            hw = new HeaderWriter(new OutputStreamWriter(System.out), 3);
        else
            hw = new HeaderWriter(new FileWriter(clp.getstr("-outfile")), 3);

        System.err.println("Reading classes");

        String classpath = clp.getstr("-classpath");
        XrefContext xrefcontext;
        // A cached context is deserialized as it stands. Its finder is then replaced by one built
        // from the current -classpath before any roots are looked up.
        if (clp.getstr("-readcache") != null) {
            String cachepath = clp.getstr("-readcache");
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cachepath));
            try {
                xrefcontext = (XrefContext)ois.readObject();
            } catch (ClassNotFoundException e) {
                System.err.println("Context class not found: " + e);
                System.exit(1);
                // The return after System.exit satisfies Java's definite-assignment check for
                // xrefcontext, because the compiler does not know that exit ends the method.
                return;
            }
            ois.close();
            
            xrefcontext.finder = new ClassFinder(classpath);
        } else
            xrefcontext = new XrefContext(new ClassFinder(classpath));
        
        // StringTokenizer skips empty tokens, so "-root ," yields no tokens and reaches the
        // empty-root check. "-root a.B,c.D" yields "a.B" and "c.D", and each is passed through
        // ClassFinder.slashify before lookup.
        StringTokenizer st = new StringTokenizer(clp.getstr("-root"), ",");
        
        if (!st.hasMoreTokens()) {
            System.err.println("Empty -root given");
            System.exit(1);
        }
        
        while (st.hasMoreTokens()) {
            xrefcontext.getRealXrefClass(ClassFinder.slashify(st.nextToken()));
        }
        
        System.err.println("Reading classes took "+(l+System.currentTimeMillis())+" ms.");
        
        // With -writecache the context is serialized and the program exits with status 0 at once.
        // None of the reports run, and hw is never flushed.
        if (clp.getstr("-writecache") != null) {
            String cachepath = clp.getstr("-writecache");
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cachepath));
            oos.writeObject(xrefcontext);
            oos.flush();
            oos.close();
            System.exit(0);
        }
        
        // The two special reports can both run in one invocation. The standard report runs only
        // when neither was requested.
        boolean didsomething = false;

        if (clp.getbool("-unreadfields")) {
            dump_unreadfields(hw, xrefcontext);
            didsomething = true;
        }

        if (clp.getbool("-uncalledmethods")) {
            dump_uncalledmethods(hw, xrefcontext);
            didsomething = true;
        }

        if (!didsomething)
            dump_standard(hw, xrefcontext);

        // Asks for a collection before sampling memory, so the used figure (total minus free) sits
        // closer to live data. The class count adds the real, primitive and array class tables
        // together.
        System.gc();
        System.err.println("Memory: "+Runtime.getRuntime().totalMemory()+" - "+Runtime.getRuntime().freeMemory()+" = "+(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+" ("+(xrefcontext.realclasses.size()+xrefcontext.primitiveclasses.size()+xrefcontext.arrayclasses.size())+" classes)");
        
        hw.flush();
        hw.close();
    }

    static public void printusage() {
        System.err.println("Usage: java util.java.CrossRef <options>");
    }

    /**
     * Registers every option with its default. -classpath and -root have none, each boolean
     * defaults to false and each pattern to null. -strippackage defaults to "java/lang/", so
     * stripping is on unless another pattern is given.
     */
    static public CommandLineParser getparser() {
        CommandLineParser ret = new CommandLineParser();
        ret.addstr(null,"-classpath", null);
        ret.addstr(null,"-root", null);

        ret.addbool("-unreadfields",null,false);
        ret.addbool("-uncalledmethods",null,false);
        ret.addbool("-unreachablemethods",null,false);

        ret.addstr("-o","-outfile", null);

        ret.addstr("-readcache",null,null);
        ret.addstr("-writecache",null,null);

        ret.addbool("-allclasses",null,false);
        ret.addbool("-allmethods",null,false);
        ret.addbool("-allfields",null,false);
        ret.addbool("-allchildren",null,false);
        ret.addbool("-allargtakers",null,false);
        ret.addbool("-allreturners",null,false);
        ret.addbool("-allthrowers",null,false);
        ret.addbool("-allcatchers",null,false);
        ret.addbool("-allcasters",null,false);
        ret.addbool("-allcheckers",null,false);
        ret.addbool("-allcreators",null,false);
        ret.addbool("-allfieldvalues",null,false);
        ret.addbool("-allmethoddetails",null,false);
        ret.addbool("-allcalled",null,false);
        ret.addbool("-allcallers",null,false);
        ret.addbool("-allreadfields",null,false);
        ret.addbool("-allwrittenfields",null,false);
        ret.addbool("-allcreated",null,false);
        ret.addbool("-allfielddetails",null,false);
        ret.addbool("-allreaders",null,false);
        ret.addbool("-allwriters",null,false);

        ret.addstr("-patclasses",null,null);
        ret.addstr("-patmethods",null,null);
        ret.addstr("-patfields",null,null);
        ret.addstr("-patchildren",null,null);
        ret.addstr("-patargtakers",null,null);
        ret.addstr("-patreturners",null,null);
        ret.addstr("-patthrowers",null,null);
        ret.addstr("-patcatchers",null,null);
        ret.addstr("-patcasters",null,null);
        ret.addstr("-patcheckers",null,null);
        ret.addstr("-patcreators",null,null);
        ret.addstr("-patfieldvalues",null,null);
        ret.addstr("-patmethoddetails",null,null);
        ret.addstr("-patcalled",null,null);
        ret.addstr("-patcallers",null,null);
        ret.addstr("-patreadfields",null,null);
        ret.addstr("-patwrittenfields",null,null);
        ret.addstr("-patcreated",null,null);
        ret.addstr("-patfielddetails",null,null);
        ret.addstr("-patreaders",null,null);
        ret.addstr("-patwriters",null,null);

        ret.addstr("-strippackage",null,"java/lang/");
        
        return ret;
    }
    
    /**
     * Copies each -all* flag into its static field and compiles each given -pat* string into its
     * Regex. Any such flag or pattern clears dumpall. Once dumpall is false, dump_standard shows
     * no class at all unless -allclasses or -patclasses admits it. For example, giving only
     * -patcalled prints nothing.
     */
    static public void getpatopt(CommandLineParser clp) throws RegSyntax {
        allclasses = clp.getbool("-allclasses");
        allmethods = clp.getbool("-allmethods");
        allfields = clp.getbool("-allfields");
        allchildren = clp.getbool("-allchildren");
        allargtakers = clp.getbool("-allargtakers");
        allreturners = clp.getbool("-allreturners");
        allthrowers = clp.getbool("-allthrowers");
        allcatchers = clp.getbool("-allcatchers");
        allcasters = clp.getbool("-allcasters");
        allcheckers = clp.getbool("-allcheckers");
        allcreators = clp.getbool("-allcreators");
        allfieldvalues = clp.getbool("-allfieldvalues");
        allmethoddetails = clp.getbool("-allmethoddetails");
        allcalled = clp.getbool("-allcalled");
        allcallers = clp.getbool("-allcallers");
        allreadfields = clp.getbool("-allreadfields");
        allwrittenfields = clp.getbool("-allwrittenfields");
        allcreated = clp.getbool("-allcreated");
        allfielddetails = clp.getbool("-allfielddetails");
        allreaders = clp.getbool("-allreaders");
        allwriters = clp.getbool("-allwriters");

        // The &= means dumpall can only go from true to false here; a later call never turns it
        // back on.
        dumpall &= !clp.getbool("-allclasses");
        dumpall &= !clp.getbool("-allmethods");
        dumpall &= !clp.getbool("-allfields");
        dumpall &= !clp.getbool("-allchildren");
        dumpall &= !clp.getbool("-allargtakers");
        dumpall &= !clp.getbool("-allreturners");
        dumpall &= !clp.getbool("-allthrowers");
        dumpall &= !clp.getbool("-allcatchers");
        dumpall &= !clp.getbool("-allcasters");
        dumpall &= !clp.getbool("-allcheckers");
        dumpall &= !clp.getbool("-allcreators");
        dumpall &= !clp.getbool("-allfieldvalues");
        dumpall &= !clp.getbool("-allmethoddetails");
        dumpall &= !clp.getbool("-allcalled");
        dumpall &= !clp.getbool("-allcallers");
        dumpall &= !clp.getbool("-allreadfields");
        dumpall &= !clp.getbool("-allwrittenfields");
        dumpall &= !clp.getbool("-allcreated");
        dumpall &= !clp.getbool("-allfielddetails");
        dumpall &= !clp.getbool("-allreaders");
        dumpall &= !clp.getbool("-allwriters");
        
        // compile throws RegSyntax on a malformed pattern, and that exception propagates out of
        // main.
        if (clp.getstr("-patclasses") != null) {
            patclasses = new Regex();
            patclasses.compile(clp.getstr("-patclasses"));
            dumpall = false;
        }
        
        if (clp.getstr("-patmethods") != null) {
            patmethods = new Regex();
            patmethods.compile(clp.getstr("-patmethods"));
            dumpall = false;
        }

        if (clp.getstr("-patfields") != null) {
            patfields = new Regex();
            patfields.compile(clp.getstr("-patfields"));
            dumpall = false;
        }

        if (clp.getstr("-patchildren") != null) {
            patchildren = new Regex();
            patchildren.compile(clp.getstr("-patchildren"));
            dumpall = false;
        }

        if (clp.getstr("-patargtakers") != null) {
            patargtakers = new Regex();
            patargtakers.compile(clp.getstr("-patargtakers"));
            dumpall = false;
        }

        if (clp.getstr("-patreturners") != null) {
            patreturners = new Regex();
            patreturners.compile(clp.getstr("-patreturners"));
            dumpall = false;
        }

        if (clp.getstr("-patthrowers") != null) {
            patthrowers = new Regex();
            patthrowers.compile(clp.getstr("-patthrowers"));
            dumpall = false;
        }

        if (clp.getstr("-patcatchers") != null) {
            patcatchers = new Regex();
            patcatchers.compile(clp.getstr("-patcatchers"));
            dumpall = false;
        }

        if (clp.getstr("-patcasters") != null) {
            patcasters = new Regex();
            patcasters.compile(clp.getstr("-patcasters"));
            dumpall = false;
        }

        if (clp.getstr("-patcheckers") != null) {
            patcheckers = new Regex();
            patcheckers.compile(clp.getstr("-patcheckers"));
            dumpall = false;
        }

        if (clp.getstr("-patcreators") != null) {
            patcreators = new Regex();
            patcreators.compile(clp.getstr("-patcreators"));
            dumpall = false;
        }

        if (clp.getstr("-patfieldvalues") != null) {
            patfieldvalues = new Regex();
            patfieldvalues.compile(clp.getstr("-patfieldvalues"));
            dumpall = false;
        }

        if (clp.getstr("-patmethoddetails") != null) {
            patmethoddetails = new Regex();
            patmethoddetails.compile(clp.getstr("-patmethoddetails"));
            dumpall = false;
        }

        if (clp.getstr("-patcalled") != null) {
            patcalled = new Regex();
            patcalled.compile(clp.getstr("-patcalled"));
            dumpall = false;
        }

        if (clp.getstr("-patcallers") != null) {
            patcallers = new Regex();
            patcallers.compile(clp.getstr("-patcallers"));
            dumpall = false;
        }

        if (clp.getstr("-patreadfields") != null) {
            patreadfields = new Regex();
            patreadfields.compile(clp.getstr("-patreadfields"));
            dumpall = false;
        }

        if (clp.getstr("-patwrittenfields") != null) {
            patwrittenfields = new Regex();
            patwrittenfields.compile(clp.getstr("-patwrittenfields"));
            dumpall = false;
        }

        if (clp.getstr("-patcreated") != null) {
            patcreated = new Regex();
            patcreated.compile(clp.getstr("-patcreated"));
            dumpall = false;
        }

        if (clp.getstr("-patfielddetails") != null) {
            patfielddetails = new Regex();
            patfielddetails.compile(clp.getstr("-patfielddetails"));
            dumpall = false;
        }

        if (clp.getstr("-patreaders") != null) {
            patreaders = new Regex();
            patreaders.compile(clp.getstr("-patreaders"));
            dumpall = false;
        }

        if (clp.getstr("-patwriters") != null) {
            patwriters = new Regex();
            patwriters.compile(clp.getstr("-patwriters"));
            dumpall = false;
        }
        
        // NullRule makes replaceAll delete each match instead of substituting text.
        if (clp.getstr("-strippackage") != null) {
            packagestripper = new Regex();
            packagestripper.compile(clp.getstr("-strippackage"));
            packagestripper.setReplaceRule(new NullRule());
        }
    }
    
    /**
     * Lists fields that no method reads. Only non-primitive classes whose descriptor starts with
     * "logic" or "util" are considered, in the order getSortedClasses returns.
     */
    static public void dump_unreadfields(HeaderWriter hw, XrefContext xrefcontext) throws IOException {
        XCArray cl = xrefcontext.getSortedClasses();
        int c1 = cl.size();
        
        for (int i=0; i<c1; i++) {
            boolean needcname = true;
            XrefClass cc = cl.get(i);

            if (cc instanceof XrefPrimitive)
                continue;
            if (!cc.descriptor.startsWith("logic") && !cc.descriptor.startsWith("util"))
                continue;
            
            XFArray f = cc.fields;
            int c2 = f.size();
            for (int j=0; j<c2; j++) {
                XrefField cf = f.get(j);
                if (cf.readers.size() != 0)
                    continue;
                // The blank line is written once per class, before its first unread field, so each
                // class's fields form a separate block. Classes with no unread fields write
                // nothing.
                if (needcname) {
                    hw.write("\n");
                    needcname = false;
                }
                // 15 is MODIFIERS|TYPE|CLASS|NAME (1+2+4+8). Each line therefore shows the
                // modifiers, the field type, the owning class with a dot, and the field name.
                dumpsignature(hw, cf, 15);
                hw.write("\n");
            }
        }
    }

    /**
     * Same scope and layout as dump_unreadfields, but lists the methods that canBeCalled rejects.
     */
    static public void dump_uncalledmethods(HeaderWriter hw, XrefContext xrefcontext) throws IOException {
        XCArray cl = xrefcontext.getSortedClasses();
        int c1 = cl.size();
        
        for (int i=0; i<c1; i++) {
            boolean needcname = true;
            XrefClass cc = cl.get(i);

            if (cc instanceof XrefPrimitive)
                continue;
            if (!cc.descriptor.startsWith("logic") && !cc.descriptor.startsWith("util"))
                continue;
            
            XMArray f = cc.methods;
            int c2 = f.size();
            for (int j=0; j<c2; j++) {
                XrefMethod cf = f.get(j);
                if (canBeCalled(cf))
                    continue;
                if (needcname) {
                    hw.write("\n");
                    needcname = false;
                }
                // 31 adds ARGS (0x10) to the 15 used for fields, so a parenthesized argument list
                // follows the name.
                dumpsignature(hw, cf, 31);
                hw.write("\n");
            }
        }
    }

    /**
     * A method counts as callable if it has a recorded caller, or if any method in its overridden
     * list is callable, checked recursively down that list. For example, m with no callers whose
     * overridden list holds n, whose own list holds p with one caller, returns true.
     */
    static public boolean canBeCalled(XrefMethod m) {
        if (m.callers.size() > 0)
            return true;
        int c1 = m.overridden.size();
        for(int i=0; i<c1; i++)
            if (canBeCalled(m.overridden.get(i)))
                return true;
        return false;
    }
    
    /**
     * Visits every non-primitive class that passes the class filter. For each it writes a level-0
     * banner with the class signature and level-1 sections for members and cross references. It
     * then writes a level-1 block per selected method and field, with level-2 subsections.
     */
    static public void dump_standard(HeaderWriter hw, XrefContext xrefcontext) throws IOException {
        XCArray cl = xrefcontext.getSortedClasses();
        boolean notfirst=true;
        String separator="\n--------------------------------------------------------------------------------\n";
        int c1 = cl.size();
        
        for (int i=0; i<c1; i++) {
            XrefClass cc = cl.get(i);

            if (cc instanceof XrefPrimitive)
                continue;
            
            // The class filter matches patclasses against the descriptor. The per-entry filters
            // inside dump match against getName instead.
            if (!dumpall && !allclasses && (patclasses == null || !patclasses.search(cc.descriptor)))
                continue;
            
            // The interface bit picks the word used in the headings, and whether children are
            // headed Implementors or Subclasses.
            boolean isinterface = (cc.access_flags & JavaClass.ACC_INTERFACE) != 0;
            String ctypename = isinterface
                ? "interface"
                : "class";

            Vector vc = new Stack();
            if (cc.parent != null)
                vc.add(cc.parent);
            
            int c2 = cc.interfaces.size();
            for (int j=0; j<c2; j++)
                vc.add(cc.interfaces.get(j));

            // The banner is built in a CharArrayWriter so it reaches hw.header as one string.
            CharArrayWriter cw = new CharArrayWriter();
            cw.write("\n====================================================================================================\n");
            dumpsignature(cw, cc, MODIFIERS | NAME | EXTENDS | IMPLEMENTS);
            cw.write("\n");
            cw.write("====================================================================================================\n");
            hw.header(0, cw.toString());
            cw.close();
            cw = null;
            
            hw.header(1, "Methods in "+ctypename+":\n");
            dump(hw, dumpall||allmethods, patmethods, cc.methods, 4, MODIFIERS | TYPE | NAME | ARGS);

            // Every section after the first is prefixed with the separator line.
            hw.header(1, separator+"Fields in "+ctypename+":\n");
            dump(hw, dumpall||allfields, patfields, cc.fields, 4, MODIFIERS | TYPE | NAME);

            hw.header(1, separator+(isinterface?"Implementors:\n":"Subclasses:\n"));
            dump(hw, dumpall||allchildren, patchildren, cc.children, 4, NAME);

            hw.header(1, separator+"Methods taking this "+ctypename+" as argument:\n");
            dump(hw, dumpall||allargtakers, patargtakers, cc.argtakers, 4, MODIFIERS | TYPE | CLASS | NAME | ARGS);

            hw.header(1, separator+"Methods returning this "+ctypename+":\n");
            dump(hw, dumpall||allreturners, patreturners, cc.returners, 4, MODIFIERS | TYPE | CLASS | NAME | ARGS);
            
            hw.header(1, separator+"Methods throwing this "+ctypename+":\n");
            dump(hw, dumpall||allthrowers, patthrowers, cc.throwers, 4, MODIFIERS | TYPE | CLASS | NAME | ARGS);
            
            hw.header(1, separator+"Methods catching this "+ctypename+":\n");
            dump(hw, dumpall||allcatchers, patcatchers, cc.catchers, 4, MODIFIERS | TYPE | CLASS | NAME | ARGS);
            
            hw.header(1, separator+"Methods casting to this "+ctypename+":\n");
            dump(hw, dumpall||allcasters, patcasters, cc.casters, 4, MODIFIERS | TYPE | CLASS | NAME | ARGS);
            
            hw.header(1, separator+"Methods checking instanceof for this "+ctypename+":\n");
            dump(hw, dumpall||allcheckers, patcheckers, cc.checkers, 4, MODIFIERS | TYPE | CLASS | NAME | ARGS);
            
            hw.header(1, separator+"Methods creating this "+ctypename+":\n");
            dump(hw, dumpall||allcreators, patcreators, cc.creators, 4, MODIFIERS | TYPE | CLASS | NAME | ARGS);
            
            hw.header(1, separator+"Fields of this type:\n");
            // The flag order here has no effect, because dumpsignature always prints in its own
            // fixed order, type before class.
            dump(hw, dumpall||allfieldvalues, patfieldvalues, cc.fieldvalues, 4, MODIFIERS | CLASS | NAME | TYPE);

            int c3 = cc.methods.size();
            for (int j=0; j<c3; j++) {
                XrefMethod cm = cc.methods.get(j);
              
                // A method's detail block is entered only when dumpall, -allmethoddetails or a
                // patmethoddetails match on its name admits it. Each method entered is reported on
                // standard error.
                if (!dumpall && !allmethoddetails && (patmethoddetails == null || !patmethoddetails.search(cm.getName())))
                    continue;
              
                System.err.println("Looking at method "+cc.getName()+"."+cm.getName());
                cw = new CharArrayWriter();
                cw.write("\n");
                cw.write("--------------------------------------------------------------------------------\n");
                // NOSTRIP keeps the owning class's full package in this heading. The return and
                // argument types are still stripped.
                dumpsignature(cw, cm, MODIFIERS | TYPE | CLASS | NAME | ARGS | NOSTRIP);
                cw.write("\n");
                hw.header(1, cw.toString());
                cw.close();
                cw = null;
            
                hw.header(2, "\nCalls:\n");
                dump(hw, dumpall||allcalled, patcalled, cm.called, 8, MODIFIERS | TYPE | CLASS | NAME | ARGS);

                hw.header(2, "\nCalled by:\n");
                dump(hw, dumpall||allcallers, patcallers, cm.callers, 8, MODIFIERS|TYPE|CLASS|NAME|ARGS);
                
                hw.header(2, "\nReads fields:\n");
                dump(hw, dumpall||allreadfields, patreadfields, cm.readfields, 8, MODIFIERS|CLASS|TYPE|NAME);
                
                hw.header(2, "\nWrites fields:\n");
                dump(hw, dumpall||allwrittenfields, patwrittenfields, cm.writtenfields, 8, MODIFIERS|CLASS|TYPE|NAME);
                
                hw.header(2, "\nCreates objects of type:\n");
                // Created types are printed by name only, with no modifiers.
                dump(hw, dumpall||allcreated, patcreated, cm.created, 8, NAME);
            }
            
            int c4 = cc.fields.size();
            for (int j=0; j<c4; j++) {
                XrefField cf = cc.fields.get(j);

                // Same admission rule as for methods, using the field name and patfielddetails.
                if (!dumpall && !allfielddetails && (patfielddetails == null || !patfielddetails.search(cf.getName())))
                    continue;

                cw = new CharArrayWriter();
                cw.write("--------------------------------------------------------------------------------\n");
                dumpsignature(cw, cf, MODIFIERS | TYPE | CLASS | NAME | NOSTRIP);
                cw.write("\n");
                hw.header(1, cw.toString());
                cw.close();
                cw = null;
            
                hw.header(2, "\nRead by:\n");
                dump(hw, dumpall||allreaders, patreaders, cf.readers, 8, MODIFIERS | TYPE | CLASS | NAME | ARGS);
                hw.header(2, "\nWritten by:\n");
                dump(hw, dumpall||allwriters, patwriters, cf.writers, 8, MODIFIERS | TYPE | CLASS | NAME | ARGS);
            }
        }
    }

    // Format flags for dumpsignature
    static public final int MODIFIERS=0x1;
    static public final int TYPE=0x2;
    static public final int CLASS=0x4;
    static public final int NAME=0x8;
    static public final int ARGS=0x10;
    static public final int EXTENDS=0x20;
    static public final int IMPLEMENTS=0x40;
    /**
     * Suppresses packagestripper for names printed through NAME. It is forwarded only to the
     * owning class and, under EXTENDS, to the parent names.
     */
    static public final int NOSTRIP=0x80;
 
    /**
     * Writes a method in the order modifiers, return type, owning class plus ".", name, and
     * argument types in parentheses, each part only if its flag is set. EXTENDS or IMPLEMENTS in
     * mode throws IllegalArgumentException. For example, MODIFIERS|NAME|ARGS for a public static
     * method run with two arguments writes "public static run(A, B)".
     */
    static public void dumpsignature(Writer hw, XrefMethod cm, int mode) throws IOException {
        if ((mode & (EXTENDS | IMPLEMENTS)) != 0)
            throw new IllegalArgumentException("Format: "+mode);

        // Modifiers come out in a fixed order from the access bits, each followed by a space.
        if ((mode & MODIFIERS) != 0) {
            if ((cm.access_flags & JavaMethodInfo.ACC_PUBLIC) != 0)
                hw.write("public ");
            if ((cm.access_flags & JavaMethodInfo.ACC_PRIVATE) != 0)
                hw.write("private ");
            if ((cm.access_flags & JavaMethodInfo.ACC_PROTECTED) != 0)
                hw.write("protected ");
            if ((cm.access_flags & JavaMethodInfo.ACC_STATIC) != 0)
                hw.write("static ");
            if ((cm.access_flags & JavaMethodInfo.ACC_FINAL) != 0)
                hw.write("final ");
            if ((cm.access_flags & JavaMethodInfo.ACC_SYNCHRONIZED) != 0)
                hw.write("synchronized ");
            if ((cm.access_flags & JavaMethodInfo.ACC_NATIVE) != 0)
                hw.write("native ");
            if ((cm.access_flags & JavaMethodInfo.ACC_ABSTRACT) != 0)
                hw.write("abstract ");
        }

        if ((mode & TYPE) != 0) {
            // The return type and argument types are always printed with NAME alone, so the
            // stripper applies to them even when NOSTRIP is set.
            dumpsignature(hw, cm.returnedclass, NAME);
            hw.write(" ");
        }

        if ((mode & CLASS) != 0) {
            dumpsignature(hw, cm.xclass, NAME | (mode & NOSTRIP));
            hw.write(".");
        }
        
        if ((mode & NAME) != 0)
            hw.write(cm.getName());

        // With ARGS set and no arguments, "()" is written.
        if ((mode & ARGS) != 0) {
            hw.write("(");
            int ac = cm.argclasses.size();
            for (int i=0; i<ac; i++) {
                if (i>0)
                    hw.write(", ");
                dumpsignature(hw, cm.argclasses.get(i), NAME);
            }
            hw.write(")");
        }
    }

    /**
     * Same layout as the method form without the argument list. ARGS, EXTENDS or IMPLEMENTS in
     * mode throws IllegalArgumentException.
     */
    static public void dumpsignature(Writer hw, XrefField cf, int mode) throws IOException {
        if ((mode & (ARGS | EXTENDS | IMPLEMENTS)) != 0)
            throw new IllegalArgumentException("Format: "+mode);

        if ((mode & MODIFIERS) != 0) {
            if ((cf.access_flags & JavaFieldInfo.ACC_PUBLIC) != 0)
                hw.write("public ");
            if ((cf.access_flags & JavaFieldInfo.ACC_PRIVATE) != 0)
                hw.write("private ");
            if ((cf.access_flags & JavaFieldInfo.ACC_PROTECTED) != 0)
                hw.write("protected ");
            if ((cf.access_flags & JavaFieldInfo.ACC_STATIC) != 0)
                hw.write("static ");
            if ((cf.access_flags & JavaFieldInfo.ACC_FINAL) != 0)
                hw.write("final ");
            if ((cf.access_flags & JavaFieldInfo.ACC_VOLATILE) != 0)
                hw.write("volatile ");
            if ((cf.access_flags & JavaFieldInfo.ACC_TRANSIENT) != 0)
                hw.write("transient ");
        }

        if ((mode & TYPE) != 0) {
            dumpsignature(hw, cf.type, NAME);
            hw.write(" ");
        }

        if ((mode & CLASS) != 0) {
            dumpsignature(hw, cf.xclass, NAME | (mode & NOSTRIP));
            hw.write(".");
        }
        
        if ((mode & NAME) != 0)
            hw.write(cf.name);
    }

    /**
     * Prints a slash-separated class name with dots. "java/lang/Object" has its last slash at
     * index 9, so only "Object" is written. "java/lang/ref/Reference" fails that test and becomes
     * "java.lang.ref.Reference". An empty name writes nothing.
     */
    static public void dumpclassname(Writer cw, String cn) throws IOException {
        int lcn = cn.length();
        int tokend = 0;
        if (cn.startsWith("java/lang/") && cn.lastIndexOf('/') == 9) {
            cw.write(cn.substring(10));
        } else
            while (tokend < lcn) {
                // Each segment before a slash is written followed by a dot. The last segment, with
                // no slash after it, is written bare and ends the loop. For example, "a/b/C"
                // becomes "a.b.C".
                int nextsl = cn.indexOf('/', tokend);
                if (nextsl < 0) {
                    cw.write(cn.substring(tokend));
                    break;
                }
                cw.write(cn.substring(tokend, nextsl));
                cw.write(".");
                tokend = nextsl+1;
            }
    }
    
    /**
     * Writes the modifiers (always ending in "interface " or "class "), the name, an extends
     * clause and an implements clause, as the flags allow. TYPE, CLASS or ARGS in mode throws
     * IllegalArgumentException.
     */
    static public void dumpsignature(Writer cw, XrefClass cc, int mode) throws IOException {
        if ((mode & (TYPE | CLASS | ARGS)) != 0)
            throw new IllegalArgumentException("Format: "+mode);

        if ((mode & MODIFIERS) != 0) {
            if ((cc.access_flags & JavaClass.ACC_PUBLIC) != 0)
                cw.write("public ");
            if ((cc.access_flags & JavaClass.ACC_FINAL) != 0)
                cw.write("final ");
            if ((cc.access_flags & JavaClass.ACC_ABSTRACT) != 0)
                cw.write("abstract ");
            if ((cc.access_flags & JavaClass.ACC_INTERFACE) != 0)
                cw.write("interface ");
            else
                cw.write("class ");
        }
        if ((mode & NAME) != 0) {
            // With the default "java/lang/" pattern, "java/lang/reflect/Method" is stripped to
            // "reflect/Method" and printed as "reflect.Method". NOSTRIP skips the stripper, but
            // dumpclassname still drops a direct java/lang prefix.
            if (packagestripper != null && (mode & NOSTRIP) == 0) {
                dumpclassname(cw, packagestripper.replaceAll(cc.getName()));
            } else {
                dumpclassname(cw, cc.getName());
            }
        }

        // For a class, EXTENDS prints the parent. For an interface, it prints the interface list
        // instead. Both cases require a non-null parent, and NOSTRIP is forwarded to these names.
        if ((mode & EXTENDS) != 0 && cc.parent != null) {
            if ((cc.access_flags & JavaClass.ACC_INTERFACE) == 0) {
                cw.write(" extends ");
                dumpsignature(cw, cc.parent, (mode & NOSTRIP)|NAME);
            } else {
                if (cc.interfaces.size() > 0) {
                    cw.write(" extends ");
                    int ei = cc.interfaces.size();
                    for (int j=0; j<ei; j++) {
                        if (j>0)
                            cw.write(", ");
                        dumpsignature(cw, cc.interfaces.get(j), (mode&NOSTRIP)|NAME);
                    }
                }
            }
        }

        // IMPLEMENTS applies only to non-interfaces with at least one interface. It passes NAME
        // without NOSTRIP, so these names are always stripped.
        if ((mode & IMPLEMENTS) != 0
                 && (cc.access_flags & JavaClass.ACC_INTERFACE) == 0
                 && cc.interfaces.size() > 0) {
            cw.write(" implements ");
            int ei = cc.interfaces.size();
            for (int j=0; j<ei; j++) {
                if (j>0)
                    cw.write(", ");
                dumpsignature(cw, cc.interfaces.get(j), NAME);
            }
        }
    }
    
    /**
     * Writes one indented line per entry of f that passes the filter: every entry when dumpthis is
     * true, otherwise the entries whose getName the pattern matches. With dumpthis false and pat
     * null, nothing is written. This class-set variant ends lines with a bare newline, while the
     * other five end them with ";\n".
     */
    static public void dump(Writer hw, boolean dumpthis, Regex pat, XCSet f, int indent, int mode) throws IOException {
        int c1 = f.size();
        for (int i=0; i<c1; i++) {
            XrefClass fc = f.get(i);
            if (dumpthis || (pat != null && pat.search(fc.getName()))) {
                indent(hw, indent);
                dumpsignature(hw, fc, mode);
                hw.write("\n");
            }
        }
    }
    
    /**
     * Same filtering as the class-set variant, applied to a method set.
     */
    static public void dump(Writer hw, boolean dumpthis, Regex pat, XMSet f, int indent, int mode) throws IOException {
        int c1 = f.size();
        for (int i=0; i<c1; i++) {
            XrefMethod fc = f.get(i);
            if (dumpthis || (pat != null && pat.search(fc.getName()))) {
                indent(hw, indent);
                dumpsignature(hw, fc, mode);
                hw.write(";\n");
            }
        }
    }
    
    /**
     * Same filtering, applied to a field set.
     */
    static public void dump(Writer hw, boolean dumpthis, Regex pat, XFSet f, int indent, int mode) throws IOException {
        int c1 = f.size();
        for (int i=0; i<c1; i++) {
            XrefField fc = f.get(i);
            if (dumpthis || (pat != null && pat.search(fc.getName()))) {
                indent(hw, indent);
                dumpsignature(hw, fc, mode);
                hw.write(";\n");
            }
        }
    }
    
    /**
     * Same filtering, applied to a class array, with ";\n" line endings.
     */
    static public void dump(Writer hw, boolean dumpthis, Regex pat, XCArray f, int indent, int mode) throws IOException {
        int c1 = f.size();
        for (int i=0; i<c1; i++) {
            XrefClass fc = f.get(i);
            if (dumpthis || (pat != null && pat.search(fc.getName()))) {
                indent(hw, indent);
                dumpsignature(hw, fc, mode);
                hw.write(";\n");
            }
        }
    }
    
    /**
     * Same filtering, applied to a method array.
     */
    static public void dump(Writer hw, boolean dumpthis, Regex pat, XMArray f, int indent, int mode) throws IOException {
        int c1 = f.size();
        for (int i=0; i<c1; i++) {
            XrefMethod fc = f.get(i);
            if (dumpthis || (pat != null && pat.search(fc.getName()))) {
                indent(hw, indent);
                dumpsignature(hw, fc, mode);
                hw.write(";\n");
            }
        }
    }
    
    /**
     * Same filtering, applied to a field array.
     */
    static public void dump(Writer hw, boolean dumpthis, Regex pat, XFArray f, int indent, int mode) throws IOException {
        int c1 = f.size();
        for (int i=0; i<c1; i++) {
            XrefField fc = f.get(i);
            if (dumpthis || (pat != null && pat.search(fc.getName()))) {
                indent(hw, indent);
                dumpsignature(hw, fc, mode);
                hw.write(";\n");
            }
        }
    }

    /**
     * Writes i spaces in chunks no longer than the space string. A count shorter than that string
     * is written as one substring, after which i drops to zero or below and the loop ends. A zero
     * or negative count writes nothing.
     */
    static public void indent(Writer hw, int i) throws IOException {
        String space = "                                                                ";
        while (i > 0) {
            hw.write(space.substring(0, i<space.length()?i:space.length()));
            i -= space.length();
        }
    }

    /**
     * Returns i spaces as a string. A count within the space string's length is a single
     * substring, and longer counts are built by appending chunks. A negative count makes substring
     * throw StringIndexOutOfBoundsException.
     */
    static public String spaces(int i) {
        String space = "                                                                ";
        if (i <= space.length())
            return space.substring(0, i<space.length()?i:space.length());
        String ret = "";
        while (i > 0) {
            ret += space.substring(0, i<space.length()?i:space.length());
            i -= space.length();
        }
        return ret;
    }
    
}
