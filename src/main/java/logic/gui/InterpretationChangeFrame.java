/*
 * Shows an interpretation set while feature propagation runs on a low-priority background thread,
 * pausing after each rule so the user can step through it. The frame is registered as the
 * InterpretationChanger of the initial interpretation; step prints each rule and, once the count
 * stored by the step buttons has run out, shows the current formula and suspends the thread. A
 * step button adds its count to storedsteps and resumes the thread; when the thread ends,
 * finalstep shows the final formula and disables all step buttons.
 */
package logic.gui;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;

import logic.base.ContradictionException;
import logic.base.NormalFeatureExpression;
import logic.base.NotEvaluableException;
import logic.container.ArrayIN;
import logic.reasoning.InterpretationChanger;
import logic.reasoning.InterpretationNode;
import logic.reasoning.InterpretationSet;
import logic.reasoning.MaxoccException;
import logic.reasoning.StoppedException;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;

import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationThread;
import util.gui.Act;
import util.gui.AppDialog;
import util.gui.GridBagEnhanced;
import util.gui.GridBagPanel;
import util.gui.Line3D;

public class InterpretationChangeFrame
        extends InterpretationSetFrame
        implements Runnable, InterpretationChanger {

    private final InterpretationNode node ;

    protected String makeTitle() {
        return "VITAL interpretation propagation -- "+filename ;
    }

    public void dispose() {
        // thread is assigned last in the constructor, so it can still be null if dispose runs
        // before that point.
        if (thread!=null)
            thread.stop() ;
        super.dispose() ;
    }

//////////
// using InterpretationChanger
//////

    public void run() {
        try {
            try {
                // Runs the propagation on the change thread; errors it reports are shown in a
                // dialog rather than ending the thread abruptly.
                node.inter.context.Propagator.propagate(node, null) ;
            } catch (MaxoccException e) {
                AppDialog.showException(this, e) ;
            } catch (NotEvaluableException e) {
                AppDialog.showException(this, e) ;
            } catch (ContradictionException e) {
                AppDialog.showException(this, e) ;
            } catch (StoppedException e) {
                // A stop request is not expected here, so it is raised as a ProgramError.
                throw new ProgramError("Stopping interpretation propagation in InterpretationChangeFrame is not possible") ;
            }
        } catch (ApplicationDestroyedException e) {
        }
    }

    private final Thread thread ;
    private final JButton[] stepbuttons = new JButton[6] ;
    /**
     * Count of further step callbacks to let through before the thread pauses again.
     */
    private int storedsteps = 0 ;
    private int stepnum     = 0 ;
    private String stepPrefix ;
    private JTextArea scenariotext ;

    /**
     * Called from the change thread's finally block, so it runs however the propagation ends.
     */
    public void finalstep() {
        System.out.println("Done") ;
        list.repaint() ;
        scenariotext.setText(node.formulaString(list.idprefs.useUnicode)) ;
        for (int i = 0; i < stepbuttons.length; i++)
            stepbuttons[i].setEnabled(false) ;
    }

    public void step(String rule, NormalFeatureExpression term) {
        stepnum++ ;
        System.out.println(stepnum+": "+stepPrefix+rule);
        // Below 10 remaining steps the list is repainted every step, above that only every tenth:
        // Step 100 leaves 99, giving repaints at 90, 80, ... 10 and then at each of 9 down to 0.
        if (storedsteps<10 || storedsteps%10==0)
            list.repaint() ;
        // Once the stored steps are used up, the text shows the current formula and the change
        // thread is suspended until step() resumes it.
        if (storedsteps>0) {
            storedsteps-- ;
        } else {
            scenariotext.setText(node.formulaString(list.idprefs.useUnicode)) ;
            thread.suspend() ;
        }
    }

    public void setStepPrefix(String prefix) {
        stepPrefix = prefix ;
    }

//////////
// internal
//////

    public void step() {
        // Resumes the suspended change thread; StepAction raises storedsteps first.
        thread.resume() ;
    }

    final Act actStep1    = new StepAction(this, "Step", 1) ;
    final Act actStep5    = new StepAction(this, "Step 5", 5) ;
    final Act actStep10   = new StepAction(this, "Step 10", 10) ;
    final Act actStep25   = new StepAction(this, "Step 25", 25) ;
    final Act actStep100  = new StepAction(this, "Step 100", 100) ;
    final Act actStep1000 = new StepAction(this, "Step 1000", 1000) ;

    int[] getBreakpoints(ArrayIN states) {
        // One breakpoint per time point from 0 to maxtime+1, so each time point is its own
        // one-unit interval; maxtime 3 gives 0,1,2,3,4.
        int[] breakpoints = new int[states.get(0).inter.maxtime+2] ;
        int k ;
        for (k = states.get(0).inter.maxtime+1; k >= 0; k--)
            breakpoints[k] = k ;
        return breakpoints ;
    }

    String getPrefix() {
        return "int.prop" ;
    }

    protected void createUI(ScenarioContext sc, GridBagEnhanced c) {
        // The parent's interpretation view is built into its own panel, which becomes the upper
        // half of the split pane, above the formula text.
        GridBagPanel p = new GridBagPanel(app) ;
        super.createUI(sc, p) ;

        scenariotext = obs.makeTextArea("", "upperscenario", false) ;
        scenariotext.setRows(12) ;
        JScrollPane scrollingscenario = obs.makeScrollable(scenariotext, true) ;
        JSplitPane splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                    p, scrollingscenario) ;
        final JViewport jv = scrollingscenario.getViewport() ;
        jv.putClientProperty("EnableWindowBlit", Boolean.TRUE) ;
        splitpane.setDividerLocation(300);

        JLabel label = obs.makeLabel("") ;
        stepbuttons[0] = obs.makeButton("Step", actStep1, null, null) ;
        stepbuttons[1] = obs.makeButton("Step 5", actStep5, null, null) ;
        stepbuttons[2] = obs.makeButton("Step 10", actStep10, null, null) ;
        stepbuttons[3] = obs.makeButton("Step 25", actStep25, null, null) ;
        stepbuttons[4] = obs.makeButton("Step 100", actStep100, null, null) ;
        stepbuttons[5] = obs.makeButton("Step 1000", actStep1000, null, null) ;

        // Row 0 holds a label and the six step buttons, row 1 a separator, and row 2 the split
        // pane filling the rest.
        add(label,  0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 0, 0,
                5, 3, 5, 0) ;
        add(stepbuttons[0],  1, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0,
                5, 3, 5, 0) ;
        add(stepbuttons[1],  2, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0,
                5, 3, 5, 0) ;
        add(stepbuttons[2],  3, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0,
                5, 3, 5, 0) ;
        add(stepbuttons[3],  4, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0,
                5, 3, 5, 0) ;
        add(stepbuttons[4],  5, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0,
                5, 3, 5, 0) ;
        add(stepbuttons[5],  6, 0, 1, 1, GridBagConstraints.NONE,
                GridBagConstraints.WEST, 0, 0,
                5, 3, 5, 0) ;
        add(new Line3D(),      0, 1, 9, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST, 1, 0,
                0, 0, 5, 0) ;
        add(splitpane,   0, 2, 9, 1, GridBagConstraints.BOTH,
                GridBagConstraints.NORTHWEST, 1, 1,
                0, 5, 5, 5) ;
    }

    public InterpretationChangeFrame(Application theApp, ScenarioContext sc,
            InternalScenario scenario, OcclusionDefinition occlusion,
            InterpretationNode node, String filename, int parseroptions)
            throws ApplicationDestroyedException {
        super(theApp,
            new InterpretationSet(sc, scenario, occlusion, node,
                parseroptions), filename, false) ;

        // The UI must exist before the thread starts, because the step callbacks write to
        // scenariotext and the buttons.
        createUI(sc, this) ;
        this.node = node ;
        // Registers this frame as the changer of the initial interpretation, so propagation
        // reports its steps here.
        intset.initial.inter.setChanger(this) ;
        pack() ;
        resizemax(getSize().width, getSize().height) ;
        show() ;

        // The thread is started last, after the window is shown, so the first step callback finds
        // the UI already built.
        thread = new ChangeThread(this) ;
        thread.setPriority(Thread.MIN_PRIORITY+1) ;
        thread.start() ;
    }


//////////
// utility
///////

    static class ChangeThread extends ApplicationThread {
        final private InterpretationChangeFrame frame ;
        public void run() {
            try {
                // The finally block makes sure finalstep runs even if the propagation ends with an
                // exception.
                super.run() ;
            } finally {
                frame.finalstep() ;
            }
        }
        public ChangeThread(InterpretationChangeFrame frame)
                throws ApplicationDestroyedException  {
            super(frame.getApplication(), frame, "Interpretation Change Viewer") ;
            this.frame = frame ;
        }
    }

    static class StepAction extends Act {
        private final int steps ;
        private final InterpretationChangeFrame frame ;
        public void perform() {
            // steps-1 is stored because letting the thread go already allows one step: after Step
            // 5, storedsteps goes 4 to 0 over the next four callbacks and the fifth suspends.
            frame.storedsteps += steps-1 ;
            frame.step() ;
        }
        public StepAction(InterpretationChangeFrame frame, String name, int steps) {
            super(name) ;
            this.frame = frame ;
            this.steps = steps ;
        }
    }
}
