/*
 * Expands an interpretation set on a background thread and opens the result in a new
 * InterpretationSetFrame, with progress and errors shown in a StatusFrame. levels picks the
 * expansion: 0 expands all levels, a positive n expands n single levels, and a negative -n calls
 * expandSomeFinals with n. For example, levels -2 passes 2.
 */
package logic.gui;

import logic.base.NotEvaluableException;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;

import util.ProgramError;
import util.StatusInfo;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;
import util.application.ApplicationThread;
import util.gui.StatusFrame;

public class InterpretationExpandLauncher implements Runnable
{
    private final InterpretationSet     set;
    private final StatusInfo            status;
    private final Thread                thread;
    private final String                filename;
    private final int                   levels;
    private final Application           app;


    public void run()
{
        try {
            this.status.add("Expanding interpretation set");
            InterpretationSet   newset = null;

            this.status.add("Synchronizing on scenario context...");
            // Holding the set's context lock keeps out other threads that synchronize on that
            // context while the expansion runs.
            synchronized (this.set.context) {
                this.status.add("Synchronized.");
                try {
                    if (this.levels == 0) {
                        newset = ModelSetFinder.expandAllLevels(this.set, this.status);
                    } else if (this.levels > 0) {
                        newset = ModelSetFinder.expandOneLevel(this.set, this.status);
                        // Repeats until levels expansions are done or the status reports stopping.
                        // For example, levels 3 runs the first call plus loop passes i=1 and i=2,
                        // and each pass expands the previous result.
                        for (int i = 1;
                            (i < this.levels)
                            &&
                            ((this.status == null) || !this.status.isStopping());
                            i++)
                                { newset = ModelSetFinder.expandOneLevel(newset, this.status); }
                    } else {
                        newset = ModelSetFinder.expandSomeFinals(this.set, this.status, -this.levels);
                    }
                }
                catch (NotEvaluableException e) { throw new ProgramError("Can't happen"); }
            }

            // An empty result opens no frame and returns before status.done().
            if (newset.nodes.size() == 0)
            {
                return;
            }

            this.status.add("Showing interpretation set frame");
            new InterpretationSetFrame(this.app,
                    newset, this.filename);

            this.status.done();
        }
        catch (Exception e) { this.status.error("Exception.", e); }
    }


    public InterpretationExpandLauncher(ApplicationFrame parent, InterpretationSet set,
        String filename, int levels) throws ApplicationDestroyedException
    {
        this.filename = filename;
        this.set = set;
        this.levels = levels;
        this.app = parent.getApplication();

        this.thread = new ApplicationThread(this.app, this,
            "Interpretation Set Expansion Launcher");

        this.status = new StatusFrame(this.app, "VITAL Status",
            "Expanding interpretation set", 3, " ", "Starting thread", true);

        this.thread.setPriority(Thread.MIN_PRIORITY + 1);
        // The thread starts only after the status frame exists, since run writes to status at
        // once.
        this.thread.start();
    }
}
