/*
 * Displays a vertical stack of interpretation nodes, each drawn as an optional title strip above
 * its timeline area, with an optional selection bar at the left edge. The constructor builds one
 * ActionLayout per node and then calls updateSizes, which fills ystart with the top coordinate of
 * every node; painting, scrolling, hit testing through getIndexAtY and all mouse handling read
 * that array. Popup menus are rebuilt on every popup trigger from the clicked region, and their
 * items open text frames, change how features are displayed, print, or apply a formula to a deep
 * copy of a node. The renderer is observed, so any change it reports re-lays out and resizes the
 * list.
 */
package logic.gui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import logic.base.InternalFormula;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.container.ArrayIN;
import logic.reasoning.BreakpointSet;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.reasoning.InterpretationSet;
import logic.reasoning.SplitPoint;
import logic.scenario.ScenarioContext;
import logic.semantics.InterpretationOperator;

import util.FileInfo;
import util.Int;
import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;
import util.gui.AppDialog;
import util.gui.GUIPreferences;
import util.gui.TextAreaFrame;

public class InterpretationList extends JComponent
        implements Scrollable, Observer {
    /**
     * Values stored per node in kinds; they are handed to the title renderer, and
     * KIND_LEAST_UPPER_BOUND removes the apply-formula item from the node menu.
     */
    public static final int KIND_NORMAL = 0;


    public static final int KIND_INITIAL_CONTRADICTION = 1;
    public static final int KIND_INITIAL = 2;
    public static final int KIND_INITIAL_FINAL = 3;
    public static final int KIND_LEAST_UPPER_BOUND = 4;
    /**
     * Holds numnodes+1 entries: ystart[i] is the top of node i and ystart[numnodes] is the total
     * height, so node i spans ystart[i] up to but excluding ystart[i+1].
     */
    private final int[] ystart;
    /**
     * Set to zero for every node while titles are hidden, so the timeline area then begins at
     * ystart[i].
     */
    private final int[] titleHeights;
    private final int[] timelineHeights;
    private final int numnodes;
    private final ActionLayout[] layouts;

    // package visible for use by the action classes
    final ArrayIN nodes;
    final int[] kinds;
    private final boolean[] selected;
    /**
     * Widest title or timeline found by the last updateSizes call, excluding the selection bar.
     */
    private int maxwidth;
    /**
     * Zero when selection bars are off, so x offsets that subtract it leave coordinates unchanged.
     */
    private int selectionwidth;
    private final InterpretationSet set;
    final ScenarioContext context;
    final InterpretationRenderer renderer;
    private final InterpretationTitleRenderer titlerenderer;
    private final InterpretationSelectionRenderer selectionrenderer;
    final InterpretationDisplayPreferences idprefs;
    /**
     * Node passed to the renderer together with each painted node; it starts as the first node and
     * can be replaced from the node popup menu.
     */
    InterpretationNode comparisonNode;
    private final JLabel statusbar;
    private final boolean showSelectionBars; // FIXME: Should even this info be in idprefs?
    private final PopupMenu popup;
    final FeatureDisplay featuredisplay;
    private final String filename;
    /**
     * Reusable PointInfo handed to the renderer when a popup is triggered, so hit testing does not
     * allocate a new object per click.
     */
    private final PointInfo pinfoShowCache = new PointInfo();

    final Action actUnhideAllFeatures = new UnhideAllFeaturesAction(
        this, "Unhide all hidden features");
    final Action actToggleShowActions = new ToggleShowActionsAction(
        this, "Show/hide actions");


    // Documentation inherited from Observer
    public void update (Observable observable, Object arg) {
	System.out.println("InterpretationList.update()");
	System.out.println(idprefs.showactions);
        // Only renderer notifications are expected; any other observable is treated as a program
        // error.
        if (observable == renderer) {
	    // Action layouts are rebuilt only while actions are shown, because a hidden action row has
	    // no effect on the rendered size.
	    if (idprefs.showactions)
		for (int i=0; i<numnodes; i++)
		    layouts[i].layout(nodes.get(i).inter, idprefs.linewidth);
	    updateSizes();
            // revalidate lets an enclosing scroll pane pick up the new preferred size computed by
            // updateSizes.
            revalidate();
            repaint();
        } else throw new ProgramError
            ("Unknown observable: "+observable);
    }

    /**
     * Chooses the popup from where the trigger falls inside a node: above the title height it
     * offers split information, below it either the feature menu or the general node menu; the
     * event is always passed on to the superclass afterwards.
     */
    public void processMouseEvent (MouseEvent evt) {
	if (evt.isPopupTrigger()) {
	    int index = getIndexAtY(evt.getY());
	    // Points below the last node or inside a zero-height node return -1 and open no menu.
	    if (index < 0)
		; // ignore event
	    else {
		int y = evt.getY() - ystart[index];
		InterpretationNode node = nodes.get(index);
		// The single popup is cleared and refilled on each trigger, so menu items never accumulate
		// across clicks.
		popup.removeAll();
		if (y > titlerenderer.getPreferredHeight
		    (node, index, nodes.size(), kinds[index])) {
		    // Time line part clicked
		    int x = evt.getX() - selectionwidth;
		    // Coordinates are made relative to the timeline area's top-left corner, which is the
		    // origin the renderer paints at.
		    y = evt.getY() - ystart[index]-titleHeights[index];
		    PointInfo evttime =
			renderer.pointAtCoordinates(node, pinfoShowCache, x, y);
		    // A hit that reports time -1 still carries a feature expression, so it opens the
		    // per-feature display menu instead of the node menu.
		    if (evttime != null && evttime.getTime() == -1) {
			makeShowPopupMenu
			    (popup, node, index,
			     evttime.getFeatureExpression());
		    } else
			makePopupMenu(popup, node, index);
		}
		else
		    // Split path part clicked
		    makePopupSplitMenu(popup, node, index);		
		popup.show(evt.getComponent(), evt.getX(), evt.getY());
	    }
	}
	super.processMouseEvent(evt);
    }


    /**
     * Builds the menu for a single feature: three items switch that feature between a single name,
     * colored timelines and hidden, and an unhide submenu is appended only when some declared
     * feature is currently hidden.
     */
    protected void makeShowPopupMenu(PopupMenu menu,
				     final InterpretationNode node,
				     final int index,
				     NormalFeatureExpression fe) {
	final MenuItem
	    shownam = new MenuItem("Show single name"),
	    showcol = new MenuItem("Show colors"),
	    hide = new MenuItem("Hide feature "+fe.feature);
	menu.add(shownam);
	menu.add(showcol);
	menu.add(hide);

	ActionListener listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    Object clicked = e.getSource();
		    if (clicked == shownam) {
			featuredisplay.setDisplay((TimelineFeature)fe.feature,
						  FeatureDisplay.DISPLAY_NAME);

		    } else if (clicked == showcol) {
			featuredisplay.setDisplay((TimelineFeature)fe.feature,
						  FeatureDisplay.DISPLAY_TIMELINES);

		    }  else if (clicked == hide) {
			featuredisplay.setDisplay((TimelineFeature)fe.feature,
						  FeatureDisplay.DISPLAY_NONE);
		    }
		    // Sizes are recalculated by the renderer because hiding or showing a feature changes
		    // the height of every timeline area.
		    renderer.recalculateSizes();
		    revalidate();
		    repaint();
		}
	    };
	shownam.addActionListener(listener);
	showcol.addActionListener(listener);
	hide.addActionListener(listener);

	Menu unhideMenu = new Menu("Unhide feature");
	boolean anyHidden = false;
	for (int i=0, m=context.DeclTimelineEFEs.length; i<m; i++) {
	    // Only the first entry of each adjacent run of the same feature is considered, so a
	    // feature declared in several consecutive entries yields one unhide item; repeats that are
	    // not adjacent are checked again.
	    if ((i == 0 ||
		 context.DeclTimelineEFEs[i].feature !=
		 context.DeclTimelineEFEs[i-1].feature)
		&&
		featuredisplay.getDisplay
		((TimelineFeature)context.DeclTimelineEFEs[i].feature)
		==
		FeatureDisplay.DISPLAY_NONE) {
		anyHidden = true;
		MenuItem unhideItem = new MenuItem
		    (context.DeclTimelineEFEs[i].feature.toString());
		// Copied into a final local so the anonymous listener can capture the feature of this
		// iteration.
		final TimelineFeature feature =
		    (TimelineFeature)context.DeclTimelineEFEs[i].feature;
		unhideItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    featuredisplay.setDisplay
				(feature,
				 FeatureDisplay.DISPLAY_NAME);
			    renderer.recalculateSizes();
			    revalidate();
			    repaint();
			}
		    });
		unhideMenu.add(unhideItem);
	    }
	}
	if (anyHidden) {
	    MenuItem unhideAllItem =
		new MenuItem("Unhide all hidden features");
	    unhideAllItem.addActionListener(actUnhideAllFeatures);
	    menu.add(unhideAllItem);
	    menu.add(unhideMenu);
	}
    }

    /**
     * Uses the same adjacent-run test as the unhide submenu and stops at the first hidden feature;
     * an empty declaration array gives false.
     */
    public boolean haveHiddenFeatures() {
	for (int i=0, m=context.DeclTimelineEFEs.length; i<m; i++)
	    if ((i == 0
		 || context.DeclTimelineEFEs[i].feature
		 != context.DeclTimelineEFEs[i-1].feature)
		&&
		featuredisplay.getDisplay
		((TimelineFeature)context.DeclTimelineEFEs[i].feature)
		==
		FeatureDisplay.DISPLAY_NONE)
		return true;
	return false;
    }

    /**
     * Builds the general node menu; most items share one listener that maps the clicked item to a
     * case number and dispatches on it, and after a separator every attached
     * InterpretationOperator contributes its named operations.
     */
    protected void makePopupMenu (PopupMenu menu, final InterpretationNode node,
				  final int index) {
	final MenuItem
	    showConstraints = new
	    MenuItem("Show remaining formulas ("+node.numConstraints()+")"),
	    showConstants = new MenuItem("Show constants"),
	    showSplits = new MenuItem("Show split decisions"),
	    useAsComparison = new MenuItem
		("Use this as comparison interpretation"),
	    printThis = new MenuItem("Print this interpretation"),
	    printSelected = new MenuItem
		("Print all selected interpretations"),
	    applyFormula = new MenuItem
		("Apply formula to interpretation and propagate"),
	    unhideAll = new MenuItem("Unhide all hidden features"),
	    toggleActions = new MenuItem("Show/hide actions");

	// The remaining-formulas item stays visible but is disabled when the node has no constraints.
	menu.add(showConstraints).setEnabled(node.numConstraints()>0);
	menu.add(showConstants);
	menu.add(showSplits);
	menu.addSeparator();
	menu.add(useAsComparison);
	menu.add(printThis);
	menu.add(printSelected);
	if (kinds[index] != KIND_LEAST_UPPER_BOUND)
	    menu.add(applyFormula);
	menu.addSeparator();
	menu.add(unhideAll).setEnabled(haveHiddenFeatures());
	menu.add(toggleActions);
	unhideAll.addActionListener(actUnhideAllFeatures);
	toggleActions.addActionListener(actToggleShowActions);

	ActionListener listener = new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    Object clicked = e.getSource();
		    // Stays -1 for a source that matches none of the items, which reaches the default
		    // branch and only prints a stack trace.
		    int cli = -1;
		    if (clicked == showConstraints) cli = 0;
		    else if (clicked == showConstants) cli = 1;
		    else if (clicked == showSplits) cli = 2;
		    else if (clicked == printThis) cli = 3;
		    else if (clicked == printSelected) cli = 4;
		    else if (clicked == useAsComparison) cli = 5;
		    else if (clicked == applyFormula) cli = 6;
		    switch(cli) {
		    case 0:
			showRemaining(node, String.valueOf(index));
			break;
		    case 1:
			showConstants(node, String.valueOf(index));
			break;
		    case 2:
			showSplitPath(node, String.valueOf(index));
			break;
		    case 3:
			printInterpretation(node, kinds[index]);
			break;
		    case 4:
			printSelectedInterpretations();
			break;
		    case 5:
			// Switching the comparison node alters how every node is painted, so the whole list is
			// repainted.
			comparisonNode = node;
			revalidate();
			repaint();
			break;
		    case 6:
			applyAndShow(node);
			break;
		    default:
			new Error("Unknown menu item clicked "+clicked)
			    .printStackTrace();
		    }
		}
	    };
	showConstraints.addActionListener(listener);
	showConstants.addActionListener(listener);
	showSplits.addActionListener(listener);
	useAsComparison.addActionListener(listener);
	printThis.addActionListener(listener);
	printSelected.addActionListener(listener);
	applyFormula.addActionListener(listener);

	// Ensures a single separator precedes the operator items, added only once some operator
	// actually reports at least one name.
	boolean done = false;
	for (Object obj : context.Attachments) {
	    if (obj instanceof InterpretationOperator) {
		final InterpretationOperator op =
		    (InterpretationOperator)obj;
		String[] iops =
		    op.getInterpretationOperatorNames();
		if (iops.length > 0  &&  !done) {
		    done = true;
		    menu.addSeparator();
		}
		for (int i=0; i<iops.length; i++) {
		    // Each item captures its own position in the name array, and that position is the id
		    // passed back to the operator.
		    final int id = i;
		    final MenuItem item = new MenuItem (iops[i]);
		    menu.add(item);
		    item.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				ApplicationFrame frame =
				    (ApplicationFrame)
				    ApplicationFrame.getFrame
				    (InterpretationList.this);
				op.applyInterpretationOperator(id, node.inter,
							       frame);
			    }
			});
		}
	    }
	}
    }

    /**
     * Lists each recorded split decision as a disabled-looking plain item (none has a listener),
     * followed by the next split point and its goodness, or placeholders when there are none.
     */
    protected void makePopupSplitMenu (PopupMenu menu,
				       InterpretationNode node, int index) {
	if (node.splitpath.numsplits != 0) {
	    for (int j=0; j<node.splitpath.numsplits; j++)
		menu.add(new MenuItem
			 (((SplitPoint)node.splitpath.splits.get(j)).toString(false)));
	} else
	    menu.add(new MenuItem("No splits"));
	menu.addSeparator();
	if (node.split == null)
	    menu.add("No splitpoint found");
	else
	    menu.add(new MenuItem
		     ("Next split: "+node.split.toString(false)
		      +" (goodness "+node.previousGoodness+")"));
    }

    /**
     * The text frame is created with the frame's application; if the application has been
     * destroyed the request is silently dropped.
     */
    protected void showRemaining (InterpretationNode node, String name) {
	final Application app =
	    ((ApplicationFrame)ApplicationFrame.getFrame(this))
	    .getApplication();
	try {
	    new TextAreaFrame(app, "VITAL remaining formulas 2",
			      "Interpretation: "+name+"\n\n"+
			      node.formulaString(false),
			      "Close", "lowerscenario");
	} catch (ApplicationDestroyedException ade) {}
    }

    protected void showConstants (InterpretationNode node, String name) {
	final Application app =
	    ((ApplicationFrame)ApplicationFrame.getFrame(this))
	    .getApplication();
	try {
	    new TextAreaFrame(app, "VITAL constants",
			      "Interpretation: "+name+"\n\n"+
			      node.inter.constantString(),
			      "Close", "lowerscenario");
	} catch (ApplicationDestroyedException ade) {}
    }

    protected void showSplitPath (InterpretationNode node, String name) {
	final Application app =
	    ((ApplicationFrame)ApplicationFrame.getFrame(this))
	    .getApplication();
	// Assembles the same split information as the split popup, one decision per line, for display
	// in a scrollable text frame.
	StringBuffer buf =
	    new StringBuffer("Split decisions made for '")
	    .append(name).append("':\n\n");
	for (int i=0; i<node.splitpath.numsplits; i++)
	    buf.append(((SplitPoint)node.splitpath.splits.get(i)).toString(false))
		.append("\n");
	buf.append("\n");
	if (node.split == null)
	    buf.append("No splitpoint found\n");
	else
	    buf.append("Next split: ").append(node.split.toString(false))
		.append(" (goodness ").append(node.previousGoodness).
		append(")\n");
	try {
	    new TextAreaFrame(app, "VITAL split decisions", buf.toString(),
			      "Close", "lowerscenario");
	} catch (ApplicationDestroyedException ade) {}
    }

    protected void printInterpretation
	(InterpretationNode node, int kind) {
	// Wraps the single node and its kind in one-element collections so printing shares the
	// multi-node path.
	printInterpretations(new ArrayIN(node), new int[]{kind});
    }

    /**
     * Prints the nodes whose selection bar is toggled on; with none selected it shows a message
     * dialog instead of printing.
     */
    protected void printSelectedInterpretations() {
	int[] kinds = getSelectedKinds();
	ArrayIN nodes = getSelectedNodes();
	if (nodes.size() != kinds.length) {
	    Toolkit.getDefaultToolkit().beep();
	    return;
	}
	if (kinds.length == 0) {
	    ApplicationFrame frame = (ApplicationFrame)ApplicationFrame
		.getFrame(this);
	    try {
		AppDialog.message(frame, "No interpretations selected",
				  "No interpretations selected",
				  0, "Resume");
	    } catch (ApplicationDestroyedException ade) {}
	    return;
	}
	printInterpretations (nodes, kinds);
    }

    /**
     * Two passes over selected: the first counts to size the array, the second copies kinds in
     * node order, so entries line up with getSelectedNodes.
     */
    protected int[] getSelectedKinds () {
	int h = 0;
	for (int i=0; i<numnodes; i++)
	    if (selected[i]) h++;
	int[] r = new int[h];
	int j = 0;
	for (int i=0; i<numnodes; i++)
	    if (selected[i]) r[j++] = kinds[i];
	return r;
    }

    protected ArrayIN getSelectedNodes() {
	ArrayIN r = new ArrayIN();
	for (int i=0; i<numnodes; i++)
	    if (selected[i]) r.add(nodes.get(i));
	return r;
    }

    /**
     * Builds a separate list for printing that uses only the breakpoints the printed nodes need,
     * so their timelines share one time axis.
     */
    protected void printInterpretations
	(ArrayIN nodes, int[] kinds) {
	ApplicationFrame frame =
	    (ApplicationFrame)ApplicationFrame.getFrame(this);
	Application app = frame.getApplication();
	try {
	    // FIXME: check whether the application is destroyed in the catch!!!
	    // Only specify resume breakpoints if all specified nodes have
	    // the same number of resumption points?
	    boolean rb = true;

	    // Sized from the scenario's maximum time plus two; each node adds its own breakpoints,
	    // then the maximum break is added so the axis always ends at the same place.
	    BreakpointSet breakpoints =
		new BreakpointSet (context.maxtime+2);
	    {
		int i, m = nodes.size();
		for (i=0; i<m; i++)
		    nodes.get(i).inter.addBreakpoints(breakpoints,rb);		
		breakpoints.addMaximumBreak();
	    }
	    // The set is iterated twice, once to count and once to fill, because the array must be
	    // allocated before the break values are copied.
	    int count = 0;
	    for (Iterator it=breakpoints.iterator(); it.hasNext(); ) {
		it.next();
		count++;
	    }
	    int[] breaks = new int[count];
	    {
		int i=0;
		for (Iterator it=breakpoints.iterator(); it.hasNext(); )
		    breaks[i++] = ((Int)it.next()).value();
	    }

	    // The print list has no interpretation set, no status bar and no selection bars, and reads
	    // its display preferences under the "int.print" key instead of the on-screen key.
	    InterpretationList list =
		new InterpretationList
		(null, context,
		 nodes, kinds,
		 frame.getApplication().getPreferences(), "int.print",
		 breaks,
		 null, false, filename);
	    InterpretationPrintDialog.print
		(frame, list, (new FileInfo
			       (new FileInfo (frame.getApplication(),
					      new File(filename)),
				"ps"))
		 .name());
	    // The print job keeps the list as long as it needs it; the preferences no longer do.
	    list.idprefs.dispose();
	} catch (ApplicationDestroyedException ade) {}
    }

    /**
     * Asks for a formula and a propagation mode, then adds the formula to a deep copy of the node,
     * so the displayed node and its set stay unchanged.
     */
    protected void applyAndShow (final InterpretationNode node) {
	ApplicationFrame frame =
	    (ApplicationFrame)ApplicationFrame.getFrame(this);
	Application app = frame.getApplication();
	InternalFormula form;
	try {
	    form = LogicFormulaDialog.getFormula
		(frame, context, "Formula to apply", "Formula to apply:",
		 "Apply formula and propagate", "Cancel");
	} catch (ApplicationDestroyedException ade) {
	    return;
	}
	// A null formula means the dialog was canceled, and nothing else is asked.
	if (form == null) return; // Dialog canceled
	int choice ;
	try {
	    // The returned choice is the index of the pressed button in the array below; index 3 is
	    // Cancel and is also the dialog's default.
	    choice = AppDialog.ask
		(frame, "VITAL", "How should the constraints be propagated?",
		 new String[] {
		     "Show propagation",
		     "Propagate constraints and stop before splitting",
		     "Propagate constraints and split as far as possible",
		     "Cancel"
		 },
		 3);
	} catch (ApplicationDestroyedException ade) {
	    return;
	}
	InterpretationNode n = node.deepclone();
	n.addConstraint(form);
	try {
	    // The new result is placed one level below the current set, or gets -1 when this list was
	    // built without a set.
	    int nextlevel = set==null ? -1 : set.level+1;
	    switch(choice) {
	    case 0:
		new InterpretationChangeFrame
		    (app, set.context, set.internal,
		     set.occdef, n,
		     "Applied formula to "+filename,
		     nextlevel);
		break;
	    // Choices 1 and 2 both launch a new InterpretationSet from the copied node and differ only
	    // in the last launcher argument.
	    case 1:
		new InterpretationSetLauncher
		    (app,
		     new InterpretationSet
		     (set.context,
		      set.internal,
		      set.occdef, n, nextlevel),
		     null, null, null,
		     "Applied formula to "+filename,
		     0);
		break;
	    case 2:
		new InterpretationSetLauncher
		    (app,
		     new InterpretationSet
		     (set.context,
		      set.internal,
		      set.occdef, n, nextlevel),
		     null, null, null,
		     "Applied formula to "+filename,
		     -2);
		break;
	    case 3:
		// Cancel -- do nothing.
		break;
	    default:
		throw new ProgramError("Unknown choice: "+choice);
	    }
			       
	} catch (ApplicationDestroyedException ade) {}
    }

    /**
     * Recomputes every node's title and timeline height, the running ystart offsets and the widest
     * row; it must run after the layouts exist and after anything that changes rendered sizes.
     * Example: titles of height 20 and timelines of 40 and 60 give ystart 0, 60, 140.
     */
    public boolean updateSizes() {
	boolean th = false;
	int oldys = ystart[numnodes];
	int ys = 0;
	maxwidth = 0;
	for (int i=0; i<numnodes; i++) {
	    InterpretationNode node = nodes.get(i);

	    if (idprefs.showtitle) {
		Dimension s = titlerenderer.getPreferredSize
		    (node, i, numnodes, kinds[i]);
		if (maxwidth < s.width) maxwidth = s.width;
		titleHeights[i] = s.height;
	    } else titleHeights[i] = 0;

	    Dimension s = renderer.getPreferredSize
		(node, layouts[i]);
	    if (maxwidth < s.width) maxwidth = s.width;
	    ystart[i] = ys;
	    timelineHeights[i] = s.height;

	    ys += titleHeights[i] + timelineHeights[i];
	}

	ystart[numnodes] = ys;

	selectionwidth =
	    showSelectionBars ? selectionrenderer.getPreferredWidth() : 0;

	System.out.println("updateSizes: "+maxwidth + " x "+ys);

	// Returns true when any measured width is non-zero or the total height changed; both operands
	// are always evaluated because the operator is a non-short-circuit or.
	return (maxwidth != 0)
	    | (oldys != ys);
    }

    // Cache for the value returned by getPreferredSize() and
    // getMinimumSize().
    private final Dimension cachePreferredSize = new Dimension();

    /**
     * The same Dimension instance is returned on every call and overwritten next time, so callers
     * must not keep or modify it.
     */
    public Dimension getPreferredSize() {
	cachePreferredSize.setSize(selectionwidth+maxwidth, ystart[numnodes]);
	return cachePreferredSize;
    }

    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    /** Returns the index i such that the y-value is within the area
     * covered by InterpretationNode i, or -1 if no such node
     * exists. */
    private int getIndexAtY (int y) {
	// Binary search over the ascending ystart offsets. Example: ystart 0, 40, 100, 130 and y 50
	// first tests node 1, finds 40 <= 50 < 100 and returns 1.
	int left = 0;
	int right = numnodes-1;
	while (left <= right) {
	    int medium = (left+right) >> 1;
	    if (ystart[medium] <= y && y < ystart[medium+1])
		return medium;
	    if (y < ystart[medium])
		right = medium-1;
	    else
		left = medium+1;
	}
	return -1;
    }

    public Dimension getPreferredScrollableViewportSize() {
	return getPreferredSize();
    }

    /**
     * Horizontal steps are half the visible width; vertical steps move the view's top edge to the
     * nearest node boundary in the scroll direction. Example: with ystart 0, 40, 100 and the top
     * at 55, scrolling up returns 15 to reach 40 and scrolling down returns 45 to reach 100.
     */
    public int getScrollableUnitIncrement(Rectangle visible,
					  int orientation,
					  int direction) {
	int i;
	if (orientation == SwingConstants.HORIZONTAL)
	    return visible.width/2;
	Rectangle vis = getVisibleRect();
	if (direction < 0) {
	    if ((i=getIndexAtY(vis.y)) < 0) {
		System.err.println ("getScrollableUnitIncrement"
				    +"("+visible+", "+orientation+", "+direction+")"
				    +": "+vis);
		System.err.println("Yes, it can happen:  index < 0");
		return 0;
	    }
	    // When the view already starts exactly on a node, scrolling up moves by the whole previous
	    // node, and at the first node it cannot move.
	    if (vis.y > ystart[i]) return vis.y-ystart[i];
	    else if (i == 0)
	    return 0;
	    else return ystart[i]-ystart[i-1];
	} else {
	    if ((i=getIndexAtY(vis.y)) < 0) {
		System.err.println ("getScrollableUnitIncrement"
				    +"("+visible+", "+orientation+", "+direction+")"
				    +": "+vis);
		System.err.println("Yes, it can happen:  index < 0");
		return 0;
	    }
	    // Scrolling down from an exact boundary moves by the whole current node, and on the last
	    // node it cannot move further.
	    if (vis.y > ystart[i]) return ystart[i+1]-vis.y;
	    else if (i == numnodes-1)
		return 0;
	    else return ystart[i+1]-ystart[i];
	}
    }

    public int getScrollableBlockIncrement(Rectangle visible,
					   int orientation,
					   int direction) {
	// A block step is one full visible page in the scroll direction.
	return orientation == SwingConstants.VERTICAL
	    ? visible.height : visible.width;
    }

    /**
     * Returning false for both directions keeps the list at its preferred size inside a viewport,
     * so scroll bars appear instead of the content being squeezed.
     */
    public boolean getScrollableTracksViewportWidth() {
	return false;
    }

    public boolean getScrollableTracksViewportHeight() {
	return false;
    }

    /**
     * Fills the damaged area grey, then paints only the nodes whose rows intersect the clip, each
     * clipped to its own row so renderers cannot draw into neighbouring nodes.
     */
    public void paint(Graphics graphics) {
	final Rectangle clip = graphics.getClipBounds();
	int minindex, maxindex;
	minindex = getIndexAtY(clip.y);
	graphics.setColor(Color.lightGray);
	graphics.fillRect(clip.x, clip.y, clip.width, clip.height);

	minindex = minindex >= 0 ? minindex : 0;
	maxindex = getIndexAtY(clip.y+clip.height-1);
	// A clip extending below the last node finds no index, so painting runs through the last node.
	maxindex = maxindex >= 0 ? maxindex : numnodes-1;
	
	for (int i=minindex; i<=maxindex; i++) {
	    graphics.setClip(0, ystart[i],
			     clip.x+clip.width, ystart[i+1]-ystart[i]);
	    // Narrows the per-row clip to the original damage area so nothing outside it is redrawn.
	    graphics.clipRect(clip.x, clip.y, clip.width, clip.height);
	    // The selection bar is drawn only when the clip reaches its columns; short-circuit
	    // evaluation keeps the absent renderer from being used when bars are off.
	    if (showSelectionBars
		&&
		selectionwidth >= clip.x)
		selectionrenderer.paint
		    (graphics, 0, ystart[i], selectionwidth,
		     ystart[i+1]-ystart[i],
		     selected[i], false);

	    if (clip.x+clip.width > selectionwidth) {
		if (idprefs.showtitle)
		    titlerenderer.paint
			(graphics, selectionwidth, ystart[i],
			 nodes.get(i), i, numnodes, kinds[i]);

		// The timeline renderer draws relative to its own top-left corner, so the graphics origin
		// is moved there and restored afterwards, leaving the next row's coordinates correct.
		graphics.translate(selectionwidth,
				   ystart[i]+titleHeights[i]);
		renderer.paint(graphics, nodes.get(i), comparisonNode,
			       layouts[i]);

		graphics.translate(-selectionwidth,
				   -(ystart[i]+titleHeights[i]));
	    }
	}
    }


    // Does not update the layout beware!
    public void fitToWidth (int width) {
	// Subtracts the selection bar width so the renderer fits only the timeline columns into the
	// given width.
	renderer
	    .fitToWidth(width-
			(showSelectionBars
			 ? selectionrenderer
			 .getPreferredWidth() : 0));
    }


    /**
     * The nodes array must contain at least one node, because the first one becomes the initial
     * comparison node; kinds must hold one entry per node.
     */
    public InterpretationList
	(InterpretationSet set, ScenarioContext context,
	 ArrayIN nodes, int[] kinds,
	 GUIPreferences prefs, String prefsKey,
	 int[] breakpoints, JLabel statusbar,
	 boolean showSelectionBars, String filename) {
	this.set = set;
	this.context = context;
	this.nodes = nodes;
	this.kinds = kinds;
	this.statusbar = statusbar;
	this.showSelectionBars = showSelectionBars;
	this.filename = filename;
	idprefs = new InterpretationDisplayPreferences
	    (this, prefs, prefsKey);
	featuredisplay = new DefaultFeatureDisplay(context);
	renderer = new DefaultInterpretationRenderer
	    (context, idprefs, featuredisplay,
	     breakpoints);
	selectionrenderer =
	    showSelectionBars ? new InterpretationSelectionRenderer()
	    : null;
	titlerenderer = new InterpretationTitleRenderer(idprefs);
	comparisonNode = nodes.get(0);
	numnodes = nodes.size();
	ystart = new int[numnodes+1];
	timelineHeights= new int[numnodes];
	titleHeights= new int[numnodes];
	selected = new boolean[numnodes];
	layouts = new ActionLayout[numnodes];

	MouseHandler mousehandler = new MouseHandler();
	SelectListener selectlistener = new SelectListener(this);

	popup = new PopupMenu();
	// An AWT PopupMenu has to be added to a component before it can be shown over it.
	add(popup);

	// Mouse events are enabled so processMouseEvent is called for popup triggers.
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	// Registering as observer is what makes renderer changes reach update.
	renderer.addObserver(this);
	addMouseListener(selectlistener);
	addMouseListener(mousehandler);
	addMouseMotionListener(mousehandler);

	setDoubleBuffered(false);

	// Must be initialised before calling updateSizes() as
	// updateSizes() will use these layouts!!!
	for (int i=0; i<numnodes; i++) {
	    layouts[i] = new ActionLayout(context, breakpoints, idprefs);
	    layouts[i].layout(nodes.get(i).inter, idprefs.linewidth);
	}
	updateSizes();
    }


    /**
     * Toggles a node's selection when the click falls in the left selection bar, repainting only
     * that node's bar strip.
     */
    protected static class SelectListener extends MouseAdapter {
	private final InterpretationList list;

	public void mouseClicked (MouseEvent evt) {
	    int index = list.getIndexAtY(evt.getY());
	    if (index < 0)
		return;
	    int x = evt.getX();
	    int y = evt.getY() - list.ystart[index];
	    if (x < list.selectionwidth) {
		list.selected[index] = !list.selected[index];
		list.repaint(0, list.ystart[index], list.selectionwidth,
			     list.ystart[index+1]-list.ystart[index]);
	    }
	}

	SelectListener(InterpretationList list) {
	    this.list = list;
	}
    }


    /**
     * While the button is held or dragged over a timeline, writes a description of the feature and
     * time under the pointer to the status bar, and clears it on release.
     */
    class MouseHandler implements MouseListener, MouseMotionListener {
	/**
	 * Tracks whether this handler last wrote the status bar, so a release only clears text this
	 * handler put there.
	 */
	private boolean shown = false;
	private String showntext = null;
	private final PointInfo pinfoCache = new PointInfo();
	private final StringBuffer buf = new StringBuffer();

	public void mousePressed(MouseEvent e) {
	    if (!e.isPopupTrigger())
		down(e.getPoint());
	}

	public void mouseReleased(MouseEvent e) {
	    if (shown) {
		shown = false; showntext = null;
		if (statusbar != null) statusbar.setText(" ");
	    }
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {
	    if (!e.isPopupTrigger())
		down(e.getPoint());
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Text is written only when it differs from the last shown text, so dragging within one
	 * interval does not reset the status bar repeatedly.
	 */
	public void down(Point point) {
	    int x, y, index = getIndexAtY(point.y);
	    if (index < 0) return;
	    x = point.x-selectionwidth;
	    y = point.y-ystart[index]-titleHeights[index];

	    InterpretationNode node =
		nodes.get(index);
	    PointInfo pi = renderer.pointAtCoordinates
		(node, pinfoCache, x, y);
	    String i = getInfo(node.inter, pi);
	    if (i == null) return;
	    if (showntext == null || !i.equals(showntext)) {
		showntext = i;
		if (statusbar != null)
		    statusbar.setText(showntext);
		shown = true;
	    } else return;
	}

	/**
	 * Returns a single space for points outside any timeline or with negative time, and otherwise
	 * a text naming the feature, its interval (open-ended when the end time is negative) and the
	 * occlusion and value at the start time.
	 */
	public String getInfo (Interpretation i, PointInfo info) {
	    int time, endtime;
	    if (info == null) return " ";
	    NormalFeatureExpression o = info.getFeatureExpression();
	    time = info.getTime();
	    endtime = info.getEndtime();
	    if (time < 0) return " ";

	    // The shared buffer is cleared before reuse, so each call returns only its own text.
	    buf.setLength(0);
	    buf.append("Feature ").append(o)
		.append(" at time ").append(time);
	    if (endtime < 0) buf.append(" to infinity");
	    else buf.append(" to ").append(endtime);
	    try {
		buf.append(": Occlusion ")
		    .append(i.gettl
			    ((TimelineFeature)o.feature,
			     o.parameters, 0).getocc(time));
		buf.append(", value ")
		    .append(i.gettl
			    ((TimelineFeature)o.feature,
			     o.parameters, 0).getval(time));
	    } catch (NegativeTimeException ae) {
		// Time is already known to be non-negative here, so this exception is treated as a program
		// error.
		throw new ProgramError("Can't happen");
	    }
	    return buf.toString();
	}
    }
}
