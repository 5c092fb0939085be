package logic.scenario;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import logic.base.NegativeTimeException;
import logic.base.NotWFFException;
import logic.container.ArrayAO;

/**
 * The FullScenario bundles the various representations of a scenario.  This
 * class exists to provide a uniform way of accessing these representations.
 *
 * @see InputScenario
 * @see InstantiatedScenario
 * @see LSDScenario
 * @see LFLScenario
 * @see OcclusionDefinition
 * @see CircumscribedScenario
 * @see InternalScenario
 */
public final class FullScenario implements Serializable {
  /** Counts the milliseconds that are spent for occlusiondefinitions. */
  public static long millisOcclusion = 0l;

  /**
   * The first constructor fills all representations; the prefix constructors leave lsd and
   * expanded null, and the last leaves occdef null too.
   */
  public final InputScenario original;
  public final InstantiatedScenario instantiated;
  public final LSDScenario lsd;
  public final LFLScenario expanded;
  // The circumscribed scenario is computed on demand.
  public CircumscribedScenario circumscribed;
  public final InternalScenario internal;
  public final OcclusionDefinition occdef;

  public final ScenarioContext context;

  public void writetex(DataOutputStream dos,boolean standalone) throws IOException {
    if (standalone) {
      dos.writeBytes("\\documentclass[a4paper,10pt,twoside,fleqn]{article}\n" +
                     "\\usepackage{amstex}\n" +
                     "\n" +
                     "\\newcommand{\\exsize}{}\n" +
                     "\n" +
                     "\\newenvironment{statements}{\\exsize\\smallskip\\setlength{\\parskip}{0pt}\\raggedright\\relpenalty1500\\binoppenalty700\\noindent{}}{\\par\\smallskip}\n" +
                     "\n" +
                     "\\newlength{\\myhang}\n" +
                     "\\setlength{\\myhang}{3em}\n" +
                     "\\newcommand{\\mylabel}[1]{\\raggedright\\hangindent=\\myhang\\hangafter=1\\makebox[\\myhang][l]{\\textbf{#1}}}\n" +
                     "\n" +
                     "\n" +
                     "\\parindent=0mm\n" +
                     "\\newcommand{\\isval}{\\mathrel{\\hat{=}}}\n" +
                     "\\raggedright\n" +
                     "\\binoppenalty=500\n" +
                     "\\relpenalty=700\n" +
                     "\n" +
                     "\\begin{document}\n" +
                     "\n");
    }
    dos.writeBytes("\\section{Value Sorts}\n");
    dos.writeBytes(original.texStringValues());
    dos.writeBytes("\\section{Feature Symbols}\n");
    dos.writeBytes(original.texStringFluents());
    dos.writeBytes("\\section{Features}\n");
    dos.writeBytes(original.texStringEFEs());
    dos.writeBytes("\\section{Original scenario}\n");
    dos.writeBytes(original.texString());
    dos.writeBytes("\\section{Instantiated scenario}\n");
    dos.writeBytes(instantiated.texString());
    dos.writeBytes("\\section{L(SD) scenario}\n");
    dos.writeBytes(lsd.texString());
    dos.writeBytes("\\section{Expanded scenario}\n");
    dos.writeBytes(expanded.texString());
    // Building here needs the expanded scenario, so writetex fails for objects made by the prefix
    // constructors.
    if (circumscribed == null) {circumscribed = new CircumscribedScenario(expanded, occdef);}
    dos.writeBytes("\\section{Circumscribed scenario}\n");
    dos.writeBytes(circumscribed.texString());
    dos.writeBytes("\\section{Internal scenario}\n");
    dos.writeBytes(internal.texString());
    if (standalone) {
      dos.writeBytes("\n\\end{document}\n\n");
    }
  }

  /**
   * Constructor for the special case, in which the |original| scenario undergoes all necessary transformations.
   */
  public FullScenario(InputScenario os)
    throws IllegalActionException, NotWFFException, NegativeTimeException
  {
    context = os.context;
    original = os;
    instantiated = new InstantiatedScenario(this.original);
    // maxtime must be set before the occlusion definition is computed from the instantiated
    // scenario.
    context.maxtime = instantiated.latestPossibleOcclusion();
    // Subtracting the start time and adding the end time accumulates only the elapsed time of this
    // step into the static counter.
    millisOcclusion -= System.currentTimeMillis();
    occdef = instantiated.occlusionDefinition();
    millisOcclusion += System.currentTimeMillis();
    lsd = new LSDScenario(instantiated);
    expanded = new LFLScenario(lsd);
    circumscribed = null;
    internal = new InternalScenario(instantiated);
  }

  /**
   * Constructor for a prefix of the given {@code original} scenario.
   * Its length is known from the number of the given {@code
   * occurrences}.
   */
  public FullScenario(InputScenario os, ArrayAO occurrences, InternalScenario headOf)
    throws IllegalActionException, NotWFFException, NegativeTimeException
  {
    context = os.context;
    original = os;
    // The shared context's occurrence list is replaced by the given prefix before instantiation,
    // so this changes the input scenario's context too.
    context.ActionOccurrences.clear();
    int size = occurrences.size();
    for (int i=0; i<size; i++) {
      context.ActionOccurrences.add(occurrences.get(i));
    }
    instantiated = new InstantiatedScenario(this.original);
    // The prefix length is the number of occurrences, for example three occurrences give maxtime
    // 3.
    context.maxtime = occurrences.size();
    millisOcclusion -= System.currentTimeMillis();
    occdef = instantiated.occlusionDefinition();
    millisOcclusion += System.currentTimeMillis();
    lsd = null;
    expanded = null;
    circumscribed = null;
    internal = new InternalScenario(instantiated, headOf);
  }

  /**
   * Constructor for a prefix of the given {@code original} scenario.
   * This time we keep the given corresponding {@code instantiated}
   * scenario and maximal time (of prefix), and compute no occlusion
   * definition and no intermediate scenarios.
   */
  public FullScenario(InputScenario os, InternalScenario headOf, InstantiatedScenario inst, int headsize)
    throws IllegalActionException, NotWFFException, NegativeTimeException
  {
    context = os.context;
    original = os;
    instantiated = inst;
    // The given instantiated scenario is reused as is; only maxtime is changed in the shared
    // context.
    context.maxtime = headsize;
    occdef = null;
    lsd = null;
    expanded = null;
    circumscribed = null;
    internal = new InternalScenario(instantiated, headOf);
  }
} // class FullScenario
