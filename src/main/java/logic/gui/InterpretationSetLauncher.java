/*
 * Runs the construction of an interpretation set on a background thread that the constructor
 * starts, reporting progress and errors in a status frame. run first checks that the scenario
 * context has at least one feature. Then, while holding the context's monitor, it builds the set
 * if none was supplied, propagates the initial interpretation and expands it by the requested
 * amount. After the lock is released it opens an interpretation set frame, unless the set has no
 * nodes. A contradiction during propagation is offered to the user as an optional frame instead of
 * being reported as an error.
 */
package logic.gui;

import logic.base.ContradictionException;
import logic.base.NotEvaluableException;
import logic.reasoning.InterpretationSet;
import logic.reasoning.MaxoccException;
import logic.reasoning.ModelSetFinder;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;

import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationThread;
import util.gui.AppDialog;
import util.gui.StatusFrame;

/**
 * This class contains a thread that creates an InterpretationSet
 * (unless one has been given), propagates constraints, expands
 * the scenario, and then opens an InterpretationSetFrame.
 */

public class InterpretationSetLauncher
implements Runnable {
  
  /**
   * Taken from the given interpretation set when the constructor receives a null context; it is
   * also the object synchronized on during creation and propagation.
   */
  private final ScenarioContext context;
  private final InternalScenario internal;
  private final OcclusionDefinition occdef;
  private final StatusFrame status;
  private final Thread thread;
  private final String filename;
  /**
   * Passed unchanged as the last argument to ModelSetFinder.expandDestructively.
   */
  private final int expand;

  private final Application app;

  /**
   * Not final: null means run must create the set from context, internal and occdef; otherwise the
   * supplied set is propagated and expanded in place.
   */
  private InterpretationSet intset;

  public void run() {

    // An empty feature index leaves nothing to build, so the run stops with an error in the status
    // frame.
    if (context.IndexTimelineEFEs.length==0) {
      status.error("You must define at least one feature.");
      return;
    }

    /**
     * Creating the interpretation set and propagating constraints
     * is done while holding the lock on the scenario context.
     */

    status.add("Synchronizing...");
    // Other code synchronizing on the same context waits until propagation ends; on the normal
    // path the frame is created only after this block exits.
    synchronized (context) {
      status.add("Synchronized.");

      // create an interpretation set

      if (intset==null) {
        status.add("Creating interpretation set");
        try {
          intset = new InterpretationSet(context, internal, occdef);
        } catch (Exception e) {
          status.error("Exception when creating interpretation set object.", e);
          return;
        }
      }

      status.add("Propagating constraints");

      try {
        // Propagation must precede expansion; both modify intset in place and report progress
        // through status.
        ModelSetFinder.propagateInitialInterpretation(intset, status);
        ModelSetFinder.expandDestructively(intset, status, expand);
      } catch (ContradictionException c) {
        try {
          // The contradiction path ends the run here: the frame is shown only if the user answers
          // Yes, and status.done is reached whether the answer is Yes or No, as long as building
          // the frame does not throw.
          if (AppDialog.ask(status, "Contradiction in scenario",
                            "There was a contradiction in the scenario.  Show the resulting interpretation?\n\n"+AppDialog.getExceptionText(c),
                            "Yes", "No"))
            try {
              new InterpretationSetFrame(app, intset, filename);
            } catch (Exception e) {
              status.error("Exception when creating interpretation set frame.", c);
              return;
            }
        } catch (ApplicationDestroyedException ex) { }
        status.done();
        return;
      } catch (NotEvaluableException badex) {
        // Treated as an internal program error rather than as a message for the user.
        throw new ProgramError("Can't happen");
      } catch (MaxoccException e) {
        status.error("There was occlusion after the assumed end of occlusion.\n"
                     +"Use the maxocc declaration in the scenario description.",
                     e);
        return;
      } catch (Exception e) {
        status.error("Exception when propagating constraints.", e);
        return;
      }

    }

    // A set with no nodes gets no frame, and the status frame is not marked done.
    if (intset.nodes.size()==0) return;

    status.add("Showing interpretation set frame");

    try {
      new InterpretationSetFrame(app, intset, filename);
    } catch (Exception e) {
      status.error("Exception when creating interpretation set frame.", e);
      return;
    }
    // An inconsistent set leaves the status frame open instead of marking it done.
    if (!intset.inconsistent) status.done();
  }

  /**
   * Prints a console line when the garbage collector finalizes the launcher.
   */
  public void finalize() {
    System.out.println("InterpretationSetLauncher finalized");
  }

  /**
   * The thread starts inside the constructor, after every field is assigned, so run may begin
   * before the caller continues. When context is null, intset must be non-null because its context
   * is read.
   */
  public InterpretationSetLauncher(Application app,
                                   InterpretationSet intset,
                                   ScenarioContext context,
                                   InternalScenario internal,
                                   OcclusionDefinition occdef,
                                   String filename,
                                   int expand)
  throws ApplicationDestroyedException {
    super();
    this.context   = (context==null ? intset.context : context);
    this.internal  = internal;
    this.occdef    = occdef;
    this.filename  = filename;
    this.expand    = expand;
    this.app       = app;
    this.intset    = intset;
    thread         = new ApplicationThread(app, this, "Interpretation Set Launcher");
    status         = new StatusFrame(app, "VITAL Status", "Creating interpretation set", 3,
                                     " ",
                                     "Starting thread", true);
    // Runs just above minimum priority so the work ranks below normal-priority threads where the
    // platform honours priorities.
    thread.setPriority(Thread.MIN_PRIORITY+1);
    thread.start();
  }

}
