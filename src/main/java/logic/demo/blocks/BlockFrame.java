/*
 * Builds a blocks-world scenario as text for a chosen number of blocks, parses it, and uses it to
 * plan and animate moves between two block layouts. The user sets the initial and goal layouts in
 * two BlockAnimator panels. Each planning path turns both layouts into SetState values, takes a
 * goal formula from the goal panel, runs DeterministicPlanner.makePlan, and replays the resulting
 * pickup, putdown, stack and unstack actions on the initial panel. The synchronous path plans
 * first and then animates. The asynchronous path runs a planner thread and an animator thread that
 * share one list guarded by its own monitor. createUI must run before any planning, because it
 * sets original and both animators.
 */
package logic.demo.blocks;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import logic.base.InternalFormula;
import logic.base.TimelineFeature;
import logic.gui.VITALMenu;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.parse.TokenMgrError;
import logic.planner.AbstractActionFinder;
import logic.planner.DeterministicPlanner;
import logic.planner.PlanObserver;
import logic.planner.Planner;
import logic.reasoning.CanonicalSets;
import logic.reasoning.SetState;
import logic.scenario.InputScenario;
import logic.scenario.ScenarioContext;
import logic.value.ValueDomain;

import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.gui.Act;
import util.gui.GridBagFrame;
import util.gui.PreferenceObserver;
import util.gui.SizedLabel;
import util.gui.TextAreaFrame;

public class BlockFrame extends GridBagFrame {
    /**
     * Scenario parsed from the generated text. Create replaces it, and makePlan and
     * demoplanAsynchronously read its context.
     */
    InputScenario original = null;
    /**
     * The initial panel is where plans are replayed. The goal panel supplies the goal state and
     * the goal formula.
     */
    BlockAnimator initialAnimator, goalAnimator;
    protected final PreferenceObserver obs;
    /**
     * speedslider (1..5) chooses animation step sizes through setSteps. sizeslider (1..400)
     * chooses the block count used by Create and by the narrative.
     */
    JSlider speedslider, sizeslider;
    JLabel status;

    // These track asynchronous plan creation.
    int asynchStepsPlanned, asynchStepsShown;
    /**
     * Stays null until the planner reports done, and the Show button checks it to decide between
     * beeping and displaying.
     */
    List asynchPlan = null;
    long asynchMillis;
    boolean asynchPlanDone;

    /**
     * fixXY runs after randomize so the new layout gets positions before the repaint draws it.
     */
    private final Action actRandomInit = new Act("Random initial state") {
	public void perform() {
	    initialAnimator.randomize();
	    initialAnimator.fixXY();
	    initialAnimator.repaint();
	}
    };
    private final Action actRandomGoal = new Act("Random goal") {
	public void perform() {
	    goalAnimator.randomize();
	    goalAnimator.fixXY();
	    goalAnimator.repaint();
	}
    };

    /**
     * Parses a fresh scenario from the current size slider rather than using the shared original,
     * so its text can differ from the panels until Create is pressed.
     */
    private final Action actNarrative = new Act("Show narrative") {
	public void perform() {
	     try {
                 InputScenario original = createOriginal(sizeslider.getValue());
		 TextAreaFrame frame = new TextAreaFrame(getApplication(),
						     "Narrative",
						     original.toString(false, true),
						     "OK", "bigtext", true);
		 frame.resizemax(1024, 768);
	     }
	     catch (ApplicationDestroyedException e) {
	     }
	}
    };

    private final Action actShowSynch = new Act("Show demo synchronously") {
	public void perform() {
	    demoplan();
	}
    };

    private final Action actPlanAndShow = new Act("Create a plan and show the result") {
	public void perform() {
	    try {
		// The start time is negated so that adding the end time gives the elapsed time directly,
		// e.g. -1000 + 1250 = 250 ms.
		long millisStart = -System.currentTimeMillis();
		List plan = makePlan();
		long millisEnd = millisStart + System.currentTimeMillis();

		new TextAreaFrame(getApplication(),
				  "Plan",
				  "Planning took " + millisEnd + " ms\t\t\n\n" + planString(plan),
				  "OK", "bigtext", false);
	    }
	    catch (ApplicationDestroyedException e) {
	    }
	}
    };

    /**
     * Produces text such as "Planned 5, shown 3", with "; done" appended once the observer's
     * done() has set asynchPlanDone.
     */
    public void updateStatus() {
	Graphics g = status.getGraphics();

	status.setText("Planned " + asynchStepsPlanned + ", " +
		       "shown " + asynchStepsShown + 
		       (!asynchPlanDone ? "" : "; done"));
	status.setBackground(Color.green);
	status.setForeground(Color.black);
    }

    /**
     * Builds two empty SetStates with the same feature array, feature indices and canonical sets,
     * fills them from the two panels, and calls the planner with set reasoning and incremental
     * search on, all other options off, and no observer. On any exception it prints the exception
     * and returns an empty list, so callers replay zero steps.
     */
    public List makePlan() {
	ScenarioContext context = original.context;
	TimelineFeature[] timelineFeatures = Planner.createFeatureArray(context);
	byte[] featureIndexes = Planner.createFeatureIndices(context);
	CanonicalSets sets = new CanonicalSets(context);
	SetState initial = new SetState(context, featureIndexes, timelineFeatures, sets.getSets(), false);
	SetState goal = new SetState(context, featureIndexes, timelineFeatures, sets.getSets(), false);
	InternalFormula ifmla = goalAnimator.getFormula(context);

	// The panels write their current layouts into the empty states, and these states become the
	// planner's start and goal.
	initialAnimator.makeState(context, initial);
	goalAnimator.makeState(context, goal);

	try {
	    List plan = DeterministicPlanner.makePlan(original,
						      false, /* print current */
						      0, /* time to print current */
						      true, /* reason with sets */
						      true, /* incremental */
						      false, /* IDA* */
						      false, /* history */ 
						      false, /* regression */
						      false, /* record loops */
						      false, /* target optimal */
						      initial,
						      goal,
						      ifmla,
						      null /* observer */ );
	    System.out.println("Plan: " + plan);
	    return plan;
	}
	catch (Exception e) {
	    System.out.println(e);
	    return new ArrayList();
	}
    }

    /**
     * Plans on the calling thread and then replays every action on the initial panel before
     * returning.
     */
    public void demoplan() {
	List plan = makePlan();
	Graphics g = initialAnimator.getGraphics();
	// Applies the current speed slider setting to both panels before any move is drawn.
	setSteps();

	int n = plan.size();

	// Each plan entry is cast to ActionInstance and dispatched by its action name. Names other
	// than the four listed are passed over without drawing.
	for (int i = 0; i < n; i++) {
	    AbstractActionFinder.ActionInstance action = (AbstractActionFinder.ActionInstance) plan.get(i);
	    String actionName = action.getActionName();

	    if (actionName.equals("pickup")) {
		initialAnimator.pickup(g, action.getArg(0));
	    }
	    else if (actionName.equals("unstack")) {
		initialAnimator.pickup(g, action.getArg(0));
	    }
	    else if (actionName.equals("putdown")) {
		initialAnimator.putdown(g, action.getArg(0));
	    }
	    else if (actionName.equals("stack")) {
		initialAnimator.stack(g, action.getArg(0), action.getArg(1));
	    }
	}
	System.out.println("Max x putdown: " + initialAnimator.maxPutdown);
    }

    /**
     * Prepares the start state, goal state and goal formula on the calling thread, then starts two
     * threads. The planner thread reports each action to an observer, which appends it to a shared
     * list. The animator thread takes entries from that list in order and draws them as they
     * arrive. The method returns right after starting both threads.
     */
    public void demoplanAsynchronously() {
	long millisStart = -System.currentTimeMillis();
	ScenarioContext context = original.context;
	TimelineFeature[] timelineFeatures = Planner.createFeatureArray(original.context);
	byte[] featureIndexes = Planner.createFeatureIndices(context);
	CanonicalSets sets = new CanonicalSets(context);
	final SetState initial = new SetState(context, featureIndexes, timelineFeatures, sets.getSets(), false);
	final SetState goal = new SetState(context, featureIndexes, timelineFeatures, sets.getSets(), false);
	// Separately times extraction of the goal formula, which is printed next to the total setup
	// time.
	long millisStart2 = -System.currentTimeMillis();
	final InternalFormula formula = goalAnimator.getFormula(context);
	long millis2 = millisStart2 + System.currentTimeMillis();

	// Resets the counters before either thread starts, so the status begins at zero. Clearing
	// asynchPlan makes Show beep until this run finishes.
	asynchStepsPlanned = 0;
	asynchStepsShown = 0;
	asynchPlan = null;
	asynchPlanDone = false;

	initialAnimator.makeState(context, initial);
	goalAnimator.makeState(context, goal);

	long millis = millisStart + System.currentTimeMillis();
	System.out.println(millis + " / " + millis2 + " ms");

	setSteps();

	// Shared queue between the two threads, and synchronizing on it guards access. Actions are
	// appended in plan order, and a final null marks the end.
	final ArrayList list = new ArrayList();

        final PlanObserver observer = new PlanObserver() {
	    final long millisStart = -System.currentTimeMillis();

	    // Called by the planner for each action. The notify inside the lock wakes the animator
	    // thread if it is waiting for a new entry.
	    public void accept(AbstractActionFinder.ActionInstance ai) {
		synchronized (list) {
		    list.add(ai);
		    System.out.println("Added; new length " + list.size());
		    list.notify();
		}
		asynchStepsPlanned++;
		updateStatus();
	    }

	    public void done() {
		long millis = millisStart + System.currentTimeMillis();

		synchronized (list) {
		    // The null entry tells the animator loop to stop once it has drawn every real action.
		    list.add(null);
		    System.out.println("Done; new length " + list.size());
		    list.notify();
		}
		// The list is published as asynchPlan only after the end marker is added, and planString
		// skips that null when Show prints it.
		asynchPlan = list;
		asynchMillis = millis;
		asynchPlanDone = true;
		updateStatus();
	    }
	};

        Runnable r = new Runnable() {
	    public void run() {
		try {
		    // The returned plan is only printed, because the animation is fed step by step through
		    // the observer instead.
		    List plan = DeterministicPlanner.makePlan(original,
							      false, /* print current */
							      0, /* time to print current */
							      true, /* reason with sets */
							      true, /* incremental */
							      false, /* IDA* */
							      false, /* history */ 
							      false, /* regression */
							      false, /* record loops */
							      false, /* target optimal */
							      initial,
							      goal,
							      formula,
							      observer /* observer */ );
		    System.out.println("Planner done: " + plan);
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }
        };

	System.out.println("Starting planner thread");
	Thread t = new Thread(r, "Planner thread");
	// Lowest priority for the planner, so the animator thread at priority 3 is favoured when both
	// are runnable.
	t.setPriority(Thread.MIN_PRIORITY);
	t.start();
	System.out.println("Started planner thread");

        Runnable r2 = new Runnable() {
	    public void run() {
		Graphics g = initialAnimator.getGraphics();
		// Number of list entries already consumed, which is also the position of the next entry to
		// draw.
		int index = 0;

		System.out.println("Entering loop");

		while (true) {
		    synchronized (list) {
			System.out.println("Graphics waiting");
			// Waits inside a loop so the size is checked again after each wake-up or interrupt.
			// The thread continues only when an entry beyond index exists.
			while (list.size() == index) {
			    /* Nothing to do yet! */
			    System.out.println("Graphics waiting");
			    try {
				list.wait();
			    }
			    catch (InterruptedException e) {
			    }
			    System.out.println("Graphics waited");
			}
		    }
		    
		    // The post-increment means the "[index]" printed below is 1-based. The first action,
		    // taken from position 0, prints as [1].
		    AbstractActionFinder.ActionInstance action = (AbstractActionFinder.ActionInstance) list.get(index++);

		    // The end marker added by done() ends the thread after all earlier entries have been
		    // drawn.
		    if (action == null) {
			/* No more. */
			System.out.println("Demo done");
			System.out.println("Max x putdown: " + initialAnimator.maxPutdown);
			return;
		    }

		    String actionName = action.getActionName();
		    System.out.print("[" + index + "] ");

		    if (actionName.equals("pickup")) {
			initialAnimator.pickup(g, action.getArg(0));
		    }
		    else if (actionName.equals("unstack")) {
			initialAnimator.pickup(g, action.getArg(0));
		    }
		    else if (actionName.equals("putdown")) {
			initialAnimator.putdown(g, action.getArg(0));
		    }
		    else if (actionName.equals("stack")) {
			initialAnimator.stack(g, action.getArg(0), action.getArg(1));
		    }

		    // Counted only after the move is drawn, so "shown" never exceeds the number of
		    // completed animations.
		    asynchStepsShown++;
		    updateStatus();
		}
	    }
        };

	System.out.println("Starting animator thread");
	Thread t2 = new Thread(r2, "Animator thread");
	t2.setPriority(3);
	t2.start();
	System.out.println("Started animator thread");
    }

    /**
     * Writes one line per non-null entry: its list position, a tab, and the entry. For [a, b,
     * null] this gives "0\ta\n1\tb\n", so the end marker is left out.
     */
    final String planString(List plan) {
	StringBuffer sb = new StringBuffer();
	int n = plan.size();
	for (int i = 0; i < n; i++) {
	    if (plan.get(i) != null) {
		sb.append(i).append("\t").append(plan.get(i)).append("\n");
	    }
	}
	return sb.toString();
    }

    /**
     * Builds a File menu with two randomizing items, three planning items and the close and quit
     * items (shortcuts W and Q), followed by the Windows menu and a VITALMenu.
     */
    private void createMenus() {
	JMenuBar mb = obs.makeMenuBar();

	{
	    JMenu menu = obs.addMenu(mb, "File");

	    obs.addItem(menu, actRandomInit);
	    obs.addItem(menu, actRandomGoal);

	    menu.addSeparator();

	    obs.addItem(menu, actNarrative);
	    obs.addItem(menu, actShowSynch);
	    obs.addItem(menu, actPlanAndShow);

	    menu.addSeparator();

	    obs.addItem(menu, actCloseWindow, KeyEvent.VK_W);
	    obs.addItem(menu, actQuitIfConfirmed, KeyEvent.VK_Q);
	}

	mb.add(getWindowMenu());

	mb.add(new VITALMenu(this));

	setJMenuBar(mb);
    }

    /**
     * Maps the speed slider to pixel steps per animation tick: 1→1,1; 2→2,2; 3→4,4; 4→10,12;
     * 5→20,24. Any other value falls through the default to 1,1. Both panels get the same steps.
     */
    final void setSteps() {
	int stepx, stepy;

	switch (speedslider.getValue()) {
	default:
	case 1:
	    stepx = 1;
	    stepy = 1;
	    break;
	case 2:
	    stepx = 2;
	    stepy = 2;
	    break;
	case 3:
	    stepx = 4;
	    stepy = 4;
	    break;
	case 4:
	    stepx = 10;
	    stepy = 12;
	    break;
	case 5:
	    stepx = 20;
	    stepy = 24;
	    break;
	}

	initialAnimator.setStep(stepx, stepy);
	goalAnimator.setStep(stepx, stepy);
    }

    /**
     * Starts with 25 blocks, which matches the size slider's initial value and the "25" label.
     */
    private void createUI() {
	original = createOriginal(25);

	// "block" is the domain declared at the top of the text from createOptBlocks, and both panels
	// draw its values.
	ValueDomain domain = (ValueDomain) original.context.ValueDomains.get("block");
	initialAnimator = new BlockAnimator(app.getPreferences(), domain);
	goalAnimator = new BlockAnimator(app.getPreferences(), domain);
	status = new JLabel(" ");
	final JButton closeButton = obs.makeButton("Close");
	final JButton asynchButton = obs.makeButton("Asynch");
	final JButton showButton = obs.makeButton("Show");

	sizeslider = new JSlider(JSlider.HORIZONTAL, 1, 400, 25);
	final SizedLabel sizes = new SizedLabel("25", app.getPreferences().getFont("text"), 3);
	final JButton createButton = obs.makeButton("Create");


	speedslider = new JSlider(JSlider.HORIZONTAL, 1, 5, 1);
	final SizedLabel steps = new SizedLabel("1", app.getPreferences().getFont("text"), 2);
				   
	// Keeps the number label beside each slider in step with the slider's value.
	sizeslider.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		sizes.setText("" + sizeslider.getValue());
	    }
	});

	speedslider.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		steps.setText("" + speedslider.getValue());
		// The new step sizes are applied at once, rather than only when the next plan starts.
		setSteps();
	    }
	});

	// Row 0 holds the buttons, a spacer label, the size slider and its label. Row 1 holds the
	// status line, the speed slider and its label. The two panels are placed below these rows and
	// take all extra space.
	add(asynchButton, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 2, 2, 2);
	add(showButton, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 2, 2, 2);
	add(createButton, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 2, 2, 2);
	add(new SizedLabel("", app.getPreferences().getFont("text"), 20), 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 2, 2, 2);	

	add(sizeslider, 10, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 2, 2, 2, 2);
	add(sizes, 11, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 2, 2, 2);

	add(status, 0, 1, 9, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 2, 2);
	add(speedslider, 10, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 2, 2, 2);
	add(steps, 11, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 2, 2, 2);

	add(initialAnimator, 0, 2, 20, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 2, 2, 2);
	add(goalAnimator, 0, 6, 20, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 2, 2, 2);

	// One listener serves all four buttons and tells them apart by event source. The wait cursor
	// is set first and restored in finally, so it comes back even when
	// ApplicationDestroyedException returns early.
	ActionListener al = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		try {
		    sleepcursor();

		    if (source == closeButton) {
			dispose();
		    }
		    else if (source == asynchButton) {
			demoplanAsynchronously();
		    }
		    else if (source == createButton) {
			// Replace initialAnimator, goalAnimator.
			getContentPane().remove(initialAnimator);
			getContentPane().remove(goalAnimator);

			// Reparses the scenario with the slider's block count and builds new panels for its
			// block domain, because each panel is created for one domain. validate then lays out
			// the new children.
			int n = sizeslider.getValue();

			original = createOriginal(n);

			ValueDomain domain2 = (ValueDomain) original.context.ValueDomains.get("block");
			initialAnimator = new BlockAnimator(app.getPreferences(), domain2);
			goalAnimator = new BlockAnimator(app.getPreferences(), domain2);

			add(initialAnimator, 0, 5, 20, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 2, 2, 2);
			add(goalAnimator, 0, 6, 20, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 2, 2, 2);

			validate();
		    }
		    else if (source == showButton) {
			// A beep means no asynchronous plan has finished yet, either because none was started
			// or because the current run is still planning.
			if (asynchPlan == null) {
			    Toolkit.getDefaultToolkit().beep();
			}
			else {
			    new TextAreaFrame(getApplication(),
					      "Plan",
					      "Planning took " + asynchMillis + " ms\t\t\n\n" + planString(asynchPlan),
					      "OK", "bigtext", false);
			}
		    }
		}
		catch (ApplicationDestroyedException ex) {
		    return;
		}
		finally {
		    restorecursor();
		}
	    }
	};

	closeButton.addActionListener(al);
	createButton.addActionListener(al);
	asynchButton.addActionListener(al);
	showButton.addActionListener(al);
    }

    /**
     * Parses the generated scenario text with LogicParser, sending warnings to standard output,
     * and calls miniCreateEFEs on its context before returning it. It returns null if the text
     * fails to parse or scan. The finally block re-enables Compiler even when parsing throws.
     */
    final InputScenario createOriginal(int n) {
	try {
	    InputScenario original = null;

	    Compiler.disable();
            Parser parser = new LogicParser(new ScanInputStream(createOptBlocks(n).getBytes()));
            parser.setWarnings(new OutputStreamWriter(System.out));
            parser.setParameterDefinition(null);
            original = parser.scenario(false);

	    original.context.miniCreateEFEs();
	    return original;
	}
	catch (ParseException e) {
	    System.out.println("Parse error");
	    System.err.println("Error while parsing scenario:");
	    e.printStackTrace();
	    return null;
	}
	catch (TokenMgrError e) {
	    System.out.println("Parse error");
	    System.err.println("Error while parsing scenario:");
	    e.printStackTrace();
	    return null;
	}
	finally {
	    Compiler.enable();
	}
    }

    /**
     * Produces scenario source for n blocks: a block domain, five boolean features, four actions
     * with their effects, the derived goodtower and goodtowerbelow features, and control formulas
     * that constrain which states may follow each time step.
     */
    private String createOptBlocks(int n) {
	StringBuffer sb = new StringBuffer();

	sb.append("domain block = {");
	for (int i = 0; i < n; i++) {
	    if (i != 0) { sb.append(","); }
	    // Block names use two characters: a letter chosen by i / 36, then a digit or letter from i
	    // % 36. For example, i = 10 gives "AA" and i = 37 gives "B1".
	    int letter = i / 36;
	    int v = (i % 36);
	    
	    // Block names: a letter followed by a digit or letter
	    sb.append((char) ('A' + letter));
	    sb.append((char) (v  < 10 ? ('0' + v) : ('A' + (v -10))));
	}
	sb.append("}\n");
	// This prints only the domain line, because the rest of the text is appended afterwards.
	System.out.println(sb);

	sb.append("feature ontable(block): boolean\n");
	sb.append("feature clear(block): boolean\n");
	sb.append("feature handempty: boolean\n");
	sb.append("feature holding(block): boolean\n");
	sb.append("feature on(block, block): boolean\n");
	sb.append("\n");
	sb.append("feature goodtower(block), goodtowerbelow(block): defined boolean semidynamic\n");
	sb.append("\n");
	sb.append("action pickup(block)  // from the table\n");
	sb.append("action putdown(block) // on the table\n");
	sb.append("action stack(block, block)\n");
	sb.append("action unstack(block, block)\n");
	sb.append("\n");
	// Each acs rule gives a precondition at t1 and the result R at t2 when the action occurs over
	// [t1,t2].
	sb.append("acs [t1,t2] pickup(block) ~>\n");
	sb.append("\t [t1] ontable(block) & clear(block) & handempty ->\n");
	sb.append("\t R([t2] holding(block) & !ontable(block) & !clear(block) & !handempty)\n");
	sb.append("\n");
	sb.append("acs [t1,t2] putdown(block) ~>\n");
	sb.append("\t [t1] holding(block) ->\n");
	sb.append("\t R([t2] !holding(block) & ontable(block) & clear(block) & handempty)\n");
	sb.append("\n");
	sb.append("acs [t1,t2] stack(block1, block2) ~>\n");
	sb.append("\t [t1] holding(block1) & clear(block2) ->\n");
	sb.append("\t R([t2] !holding(block1) & !clear(block2) & on(block1, block2) & clear(block1) & handempty)\n");
	sb.append("\n");
	sb.append("acs [t1,t2] unstack(block1, block2) ~>\n");
	sb.append("\t [t1] on(block1, block2) & clear(block1) & handempty ->\n");
	sb.append("\t R([t2] holding(block1) & clear(block2) & !on(block1, block2) & !clear(block1) & !handempty)\n");
	sb.append("\n");

	// goodtower holds for a clear block that is not to be held in the goal and whose support chain
	// satisfies goodtowerbelow. That second test requires either standing on the table with no
	// goal to be on another block, or standing on the goal block that is itself good below.
	sb.append("define t2 goodtower(block) []: [t2] clear(block) & !isgoal(holding(block)) & [t2] goodtowerbelow(block)\n");
	sb.append("\n");
	sb.append("define t3 goodtowerbelow(block1) [block2, block3]:\n");
	sb.append("\t (([t3] ontable(block1)) & !exists block2 [ isgoal(on(block1, block2)) ]) |\n");
	sb.append("\t exists block2 [ [t3] on(block1, block2) & !isgoal(ontable(block1)) & !isgoal(holding(block2)) & !isgoal(clear(block2)) &\n");
	sb.append("\t\t\t\t forall block3 [ isgoal(on(block1, block3)) -> block3 = block2 ] &\n");
	sb.append("\t\t\t\t forall block3 [ isgoal(on(block3, block2)) -> block3 = block1 ] &\n");
	sb.append("\t\t\t\t [t3] goodtowerbelow(block2) ]\n");
	sb.append("\n");

	sb.append("\n");
	sb.append("// Page 11, rule 1.  Don't destroy a good tower.\n");
	sb.append("\n");
	// The first three control formulas keep good towers intact, keep blocks off bad towers, and
	// prevent picking up a table block whose goal support is not yet a good tower.
	sb.append("control forall t, block [ [t] clear(block) & goodtower(block) -> ([t+1] clear(block) | exists block2 [ on(block2, block) & goodtower(block2)])]\n");
	sb.append("\n");
	sb.append("// Page 11, addition from rule 2.  Don't add to a bad tower.\n");
	sb.append("\n");
	sb.append("control forall t, block [ [t] clear(block) & !goodtower(block) -> [t+1] !exists block2 [ on(block2, block) ] ]\n");
	sb.append("\n");
	sb.append("// Page 11, addition from rule 3.  Suppose a block is on the table and we must place it on another block.\n");
	sb.append("// If that other block is not a goodtower, there's no point in picking up the first block yet.\n");
	sb.append("\n");
	sb.append("control forall t, block [ ([t] ontable(block)) & exists block2 [ isgoal(on(block, block2)) &  [t] !goodtower(block2) ] -> [t+1] !holding(block) ]\n");
	sb.append("\n");
	sb.append("\n");
	sb.append("// [[1]] If I'm holding a block and it should be on top of block2, which is now a goodtower,\n");
	sb.append("// I should put it there immediately -- not put it on the table.\n");
	sb.append("\n");

	// The t < maxocc guard keeps the [t+1] reference from going past the last time point.
	sb.append("control forall t, block [ t < maxocc & ([t] holding(block)) & exists block2 [ isgoal(on(block, block2)) & [t] goodtower(block2) ] -> \n");
	sb.append("\tforall block2 [ isgoal(on(block, block2)) -> [t+1] on(block, block2) ]]\n");
	
	sb.append("\n");
	sb.append("// [[3]] If I'm not holding anything and there's at least one clear block block1 that\n");
	sb.append("// should be on top of block2 which is clear and is a goodtower, then I should pick up that block.\n");
	sb.append("\n");
	// The remaining rules are ordered by negated preconditions. Each later rule applies only when
	// the earlier choices are unavailable, and each one forces which block is held at t+1.
	sb.append("control forall t [ t < maxocc & ([t] handempty) & \n");
	sb.append("\texists block1, block2 [ isgoal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2) ] ->\n");
	sb.append("\texists block1, block2 [ isgoal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2) & [t+1] holding(block1) ]]\n");
	sb.append("\n");
	sb.append("// [[2]] If the rules above doesn't apply and \n");
	sb.append("// I'm not holding anything and there's at least one clear block that isn't on the table\n");
	sb.append("// but *should* be on the table, then put it on the table immediately.\n");
	sb.append("\n");
	sb.append("control forall t [ t < maxocc & ([t] handempty) & \n");
	sb.append("\t!exists block1, block2 [ isgoal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2) ] & \n");
	sb.append("\texists block [ isgoal(ontable(block)) & [t] !ontable(block) & clear(block) ] ->\n");
	sb.append("\texists block [ isgoal(ontable(block)) & [t] !ontable(block) & clear(block) & [t+1] holding(block) ]]\n");    
	sb.append("// [[4]] If I'm not holding anything and there's at least one clear block block1 below which there's a block block3 that\n");
	sb.append("// should be on top of block2 which is clear and is a goodtower, then I should pick up block1.\n");
	sb.append("\n");
	sb.append("control forall t [ t < maxocc & ([t] handempty) & \n");
	sb.append("\t!exists block1, block2 [ isgoal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2) ] & \n");
	sb.append("\t!exists block [ isgoal(ontable(block)) & [t] !ontable(block) & clear(block) ] &\n");
	sb.append("\texists block1, block3, block2 [ isgoal(on(block3, block2)) & [t] clear(block1) & on(block1, block3) & clear(block2) & goodtower(block2) ] ->\n");
	sb.append("\texists block1, block3, block2 [ isgoal(on(block3, block2)) & [t] clear(block1) & on(block1, block3) & clear(block2) & goodtower(block2) & [t+1] holding(block1)]]\n");
	sb.append("\n");
	sb.append("// [[5]] If I'm not holding anything and there's at least one clear block block1 below which there's a block block4 below which there's a block block3 that\n");
	sb.append("// should be on top of block2 which is clear and is a goodtower, then I should pick up block1.\n");
	sb.append("\n");
	sb.append("control forall t [ t < maxocc & ([t] handempty) & \n");
	sb.append("\t!exists block1, block2 [ isgoal(on(block1, block2)) & [t] clear(block1) & clear(block2) & goodtower(block2) ] & \n");
	sb.append("\t!exists block1, block3, block2 [ isgoal(on(block3, block2)) & [t] clear(block1) & on(block1, block3) & clear(block2) & goodtower(block2) ] &\n");
	sb.append("\t!exists block [ isgoal(ontable(block)) & [t] !ontable(block) & clear(block) ] &\n");
	sb.append("\texists block1, block4, block3, block2 [ isgoal(on(block3, block2)) & [t] clear(block1) & on(block1, block4) & on(block4, block3) & clear(block2) & goodtower(block2) ] ->\n");
	sb.append("\texists block1, block4, block3, block2 [ isgoal(on(block3, block2)) & [t] clear(block1) & on(block1, block4) & on(block4, block3) & clear(block2) & goodtower(block2) & [t+1] holding(block1) ]]\n"); 
	sb.append("\n");
	sb.append("\n");

	return sb.toString();
    }

    /**
     * obs must exist before createUI and createMenus, because both use it to make buttons and
     * menus. The window is packed, resized from its packed size, and shown only after its content
     * is complete.
     */
    public BlockFrame(Application application) throws ApplicationDestroyedException {
	super(application, "VITAL Blocks World Demonstration", new JMenu("Windows"));

	this.obs = new PreferenceObserver(this, application.getPreferences());
	createUI();
	createMenus();
	pack();
	resizemax(getSize().width, getSize().height);
	show();
    }
}
