/*
 * Shows an InterpretationSet as a scrollable list of interpretation rows with controls and menus
 * around it. createArray decides which nodes become rows and how each row is drawn, createList
 * wraps those rows in an InterpretationList together with time breakpoints from getBreakpoints,
 * and createUI places the list, a combo box, three sliders, a status line and the menus in the
 * grid. Both constructors build the same actions over the shared intset, filename and save-file
 * fields, then build the UI (the second only when create is true). ShowListener and SliderListener
 * keep the combo box and sliders in step with the list's InterpretationDisplayPreferences in both
 * directions by observing them.
 */
package logic.gui;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import logic.container.ArrayIN;
import logic.reasoning.BreakpointSet;
import logic.reasoning.Diagnosis;
import logic.reasoning.InterpretationNode;
import logic.reasoning.InterpretationSet;
import logic.scenario.ScenarioContext;
import logic.semantics.InterpretationSetOperator;

import util.FileInfo;
import util.Int;
import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.gui.Act;
import util.gui.AppDialog;
import util.gui.FileGUI;
import util.gui.GridBagEnhanced;
import util.gui.Line3D;
import util.gui.PreferenceObserver;
import util.gui.SizedLabel;
import util.gui.TextAreaFrame;

/** A frame displaying a list of interpretation nodes
 */
public class InterpretationSetFrame
  extends VitalFrame
{
  /**
   * Width in pixels of the empty border placed on all four sides of the status label.
   */
  private static final int SPACING= 2;

  /** The interpretation set
   */
  final InterpretationSet intset;

  /** The filename
   */
  final String filename;

  /** The files to which to save information
   */
  FileInfo setobjectfile,
           settextfile;

  /**
   * The list widget containing the interpretation nodes
   */
  InterpretationList list;

  /**
   * The scroll pane for the list of interpretations
   */
  JScrollPane scroller;

  /**
   * Makes the labels, buttons, scroll pane and menus of this frame from the application's
   * preferences; it is released in dispose.
   */
  protected final PreferenceObserver obs;
  /**
   * Built in the constructors and added to the File menu or the Fit to width button by createUI;
   * each expand action starts an InterpretationExpandLauncher with a depth argument of 1, 5, 0
   * (all levels) or -1 (until one more model).
   */
  private final Act actExpandOne,
                    actExpandOneModel,
                    actExpandFive,
                    actExpandAll,
                    actCloneWindow,
                    actFitToWidth,
                    actPrint;
  /**
   * Created in the constructors like the private actions; createUI adds actDiagnosis to the menu
   * only when the scenario context has a diagnosis.
   */
  public Action     actSaveInterpretationSet,
                    actSaveInterpretationSetAsText,
                    actQuery,
                    actDiagnosis;


  // D O C U M E N T   M A K I N G

  /**
   * Make a title for the window
   *
   * @return the name of the window
   */
  protected String  makeTitle ()
  {
    // The inconsistent flag picks the prefix; for example, filename "a.vit", 120 ms and level 3 on
    // a consistent set give "VITAL minimal models -- a.vit -- 120 ms -- level 3".
    return (intset.inconsistent ? "VITAL scenario debugging -- inconsistent scenario -- "
                                : "VITAL minimal models -- ")
           + filename + " -- "
           + intset.millis + " ms -- level "
           + intset.level;
  }


  // L A Y O U T

  /**
   * Create the contents of the to be displayed array
   *
   * @return the contents
   */
  protected Object[]  createArray
    ( final InterpretationSet intset )
  {
    // Every branch below fills array and kinds with the same number of entries, so row i of the
    // list is drawn with kinds[i]; only the branch with two or more models sets node to something
    // other than null.
    final ArrayIN  array;
    final int[]     kinds;
    final InterpretationNode  node;

    // Display an interpretation node
    array= new ArrayIN();

    // With no nodes, only the initial node is shown, with display kind KIND_INITIAL_CONTRADICTION.
    if (intset.nodes.size() == 0)
    {
      array.add(intset.initial);

      kinds= new int[] { InterpretationList.KIND_INITIAL_CONTRADICTION };

      node= null;
    }
    else if (intset.nodes.size() != 1)
    {
      // More models: add the initial and least upperbound model
      // Retrieve a node that gives the least common upper bound
      node=
        intset.initial.getSimilarNodeForInterpretation
          ( intset.leastUpperBound() );

      // With n models (n at least 2) the rows are the initial node, the upper-bound node and then
      // the n models; for example 3 models give 5 rows with kinds INITIAL, LEAST_UPPER_BOUND,
      // NORMAL, NORMAL, NORMAL.
      array.add(intset.initial);
      array.add(node);

      // Sized 2 + n so that the two leading rows and each model row all have a kind.
      kinds= new int[2 + intset.nodes.size()];
      kinds[0]= InterpretationList.KIND_INITIAL;
      kinds[1]= InterpretationList.KIND_LEAST_UPPER_BOUND;

      final int size= intset.nodes.size();
      for (int i= 0; i < size; i++)
      {
        array.add(intset.nodes.get(i));

        // The offset of 2 skips the slots already used by the initial and upper-bound rows.
        kinds[i + 2]= InterpretationList.KIND_NORMAL;
      }
    }
    else if (intset.nodes.get(0) == intset.initial)
    {
      // Only the initial node
      array.add(intset.initial);

      // The single model is the initial node itself (compared by reference), so it is shown once,
      // as KIND_INITIAL_FINAL, rather than twice.
      kinds= new int[] { InterpretationList.KIND_INITIAL_FINAL };

      node= null;
    }
    else
    {
      // One bounding model: add the initial model
      array.add(intset.initial);
      array.add(intset.nodes.get(0));

      // A single bounding model distinct from the initial node gives two rows: the initial node
      // (KIND_INITIAL) and the model (KIND_NORMAL).
      kinds= new int[]
             { InterpretationList.KIND_INITIAL, InterpretationList.KIND_NORMAL };

      node= null;
    }

    // The result is positional: slot 0 is the ArrayIN, slot 1 is the int[] kinds, and slot 2
    // is the upper-bound node or null. createList casts by these positions.
    return new Object[]
           { array, kinds, node };
  }

  /**
   * Create the list.
   *
   * @param label the label to update
   * @return the list
   */
  protected InterpretationList  createList( final JLabel label )
  {
    final Object[]                  content;
    final ArrayIN                  array;
    final int[]                     kinds;
    final InterpretationNode        node;

    // Unpacks the three positional slots of createArray's result; rows and kinds go to the list,
    // and the breakpoints are computed from the same rows.
    content= createArray(intset);
    array= (ArrayIN) content[0];
    kinds= (int[])   content[1];
    node= (InterpretationNode) content[2];

    // The list reads its display settings from the application's preferences under the
    // "int.screen" prefix (the same string getPrefix returns) and writes status text into the
    // given label.
    return new InterpretationList(
      intset,
      intset.context,
      array, kinds,
      app.getPreferences(), "int.screen",
      getBreakpoints(array),
      label, true,
      filename );
  }


  // C R E A T I O N

  String  getPrefix()  { return "int.screen"; }

  /**
   * Get the break points of the interpretations.
   *
   * @param array the array with the interpretations to look at
   * @return  the break points
   */
  int[] getBreakpoints( final ArrayIN array )
  {
    final BreakpointSet     breakpoints;
    final int[]             array2;

    // Sized from the first row's maxtime plus 2; createArray always adds at least one row, so
    // get(0) exists.
    breakpoints= new BreakpointSet(array.get(0).inter.maxtime + 2);

    for (int i= 0, size= array.size(); i < size; i++)
    {
      final InterpretationNode node= array.get(i);

      // Each row contributes its own breakpoints to the shared set, so the result is the union
      // over all shown interpretations, plus the maximum break added next.
      node.inter.addBreakpoints(breakpoints, true);
    }

    breakpoints.addMaximumBreak();


    // Count the break points
    int count= 0;

    // The first pass only counts, so the int array can be sized before the second pass copies the
    // values in iteration order; nothing changes the set between the two passes.
    for (final Iterator iterator= breakpoints.iterator(); iterator.hasNext();)
    {
      iterator.next();
      count++;
    }

    array2= new int[count];

    int i= 0;

    for (final Iterator iterator= breakpoints.iterator(); iterator.hasNext();)
    {
      final Int       current;

      // The set yields Int objects, which are unwrapped to plain ints here.
      current= (Int) iterator.next();
      array2[i++]= current.value();
    }

    return array2;
  }

  /**
   * Create the window
   */
  protected void  createUI
                   ( final ScenarioContext context,
                     final GridBagEnhanced b )
  {
    final JMenuBar              menuBar;
    final JMenu                 fileMenu;
    final AbstractButton        fitToWidth;
    final JLabel                label,
                                labelLineheight,
                                labelSpacing,
                                labelSize;
    final JSlider               lineheight,
                                spacing,
                                size;
    final JComboBox             show;
    final InterpretationDisplayPreferences idprefs;

    // Status line
    label= obs.makeLabel(" ");
    label.setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING));

    // Setup display list
    list= createList(label);

    scroller= obs.makeScrollable(list, false);

    scroller.getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);


    // Setup the combo boxes and sliders
    idprefs= list.idprefs;

    // The button runs actFitToWidth, which needs list and scroller to be set, as they are by this
    // point.
    fitToWidth= obs.makeButton("Fit to width");
    fitToWidth.addActionListener(actFitToWidth);


    {
      final ShowListener  listener;

      // The selected index packs two flags: value 1 means occlusion and value 2 means values, so 0
      // None, 1 Occlusion, 2 Values, 3 Both.
      show= new JComboBox(
                new Object[] {"None", "Occlusion", "Values", "Both"});

      listener= new ShowListener(show, idprefs);

      // The listener is attached before the initial index is set, so setting it may already call
      // setShown with the values just read from idprefs.
      show.addItemListener(listener);


      show.setFont(app.getPreferences().getFont("text"));


      // set the current value of the combobox list
      show.setSelectedIndex(
        (idprefs.showocclusion? 1 : 0) + (idprefs.showvalues? 2 : 0) );
    }


    labelSize= new SizedLabel(
                 ""+ idprefs.linewidth,
                 app.getPreferences().getFont("text") );


    // The three sliders run 3 to 256 for line width, 3 to 32 for line height and 1 to 16 for
    // spacing; the type code 0, 1 or 2 given to each SliderListener picks which of these sizes it
    // changes.
    size= new JSlider(JSlider.HORIZONTAL, 3, 256, idprefs.linewidth);

    size.addChangeListener(
      new SliderListener(labelSize, size, 0, idprefs) );


    labelLineheight= new SizedLabel(
                       ""+ idprefs.lineheight,
                       app.getPreferences().getFont("text") );


    lineheight= new JSlider(JSlider.HORIZONTAL, 3, 32, idprefs.lineheight);


    lineheight.addChangeListener(
      new SliderListener(labelLineheight, lineheight, 1, idprefs) );




    labelSpacing= new SizedLabel(
                    ""+ idprefs.linespacing,
                    app.getPreferences().getFont("text") );

    spacing= new JSlider(JSlider.HORIZONTAL, 1, 16, idprefs.linespacing);

    spacing.addChangeListener(
      new SliderListener(labelSpacing, spacing, 2, idprefs) );




    // Row 0 holds eight controls in columns 0 to 7; only the sliders have horizontal weight 1.0,
    // so they take the extra width.
    b.add(fitToWidth, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 4, 4, 4, 4);

    b.add(show, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 4, 4, 4, 4);


    b.add(labelSize, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 4, 0, 4, 4);

    b.add(size, 3, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 4, 0, 4, 4);


    b.add(labelLineheight, 4, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 4, 0, 4, 4);

    b.add(lineheight, 5, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 4, 0, 4, 4);


    b.add(labelSpacing, 6, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 4, 0, 4, 4);

    b.add(spacing, 7, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 4, 0, 4, 4);


    // The scroller spans all 8 columns and is the only component with vertical weight, so it takes
    // all extra height; rows 2 and 3 hold a separator line and the status label.
    b.add(scroller, 0, 1, 8, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0, 4, 0, 0, 0);

    b.add(new Line3D(), 0, 2, 8, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 1, 0, 0, 0);

    b.add(label, 0, 3, 8, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 1, 4, 0, 4);




    // Create a menu bar
    menuBar= obs.makeMenuBar();


    // Fill the file menu
    fileMenu= obs.addMenu(menuBar, "File");

    obs.addItem(fileMenu, actSaveInterpretationSet,       KeyEvent.VK_S);
    obs.addItem(fileMenu, actSaveInterpretationSetAsText);

    fileMenu.addSeparator();

    // The four expansion items are enabled only when the set contains splittable nodes.
    obs.addItem(fileMenu, actExpandOne).setEnabled
      (intset.containsSplittable);
    obs.addItem(fileMenu, actExpandFive).setEnabled
      (intset.containsSplittable);
    obs.addItem(fileMenu, actExpandAll).setEnabled
      (intset.containsSplittable);
    obs.addItem(fileMenu, actExpandOneModel).setEnabled
      (intset.containsSplittable);

    fileMenu.addSeparator();

    obs.addItem(fileMenu, actQuery);

    // The Diagnosis item appears only when the scenario context reports a diagnosis.
    if (context.hasDiagnosis())
    {
      obs.addItem(fileMenu, actDiagnosis);
    }

    fileMenu.addSeparator();

    obs.addItem(fileMenu, actPrint);

    fileMenu.addSeparator();

    obs.addItem(fileMenu, actCloneWindow);
    // Close and quit are bound to the W and Q keys, like Save on S.
    obs.addItem(fileMenu, actCloseWindow, KeyEvent.VK_W);
    obs.addItem(fileMenu, actQuitIfConfirmed, KeyEvent.VK_Q);

    // Operations
    addOperationsMenu(menuBar);


    // Add the windows menu
    menuBar.add(getWindowMenu());


    // Add the vital menu last
    menuBar.add(new VITALMenu(this));

    setJMenuBar(menuBar);
  }

  /**
   * Add the operations menu for all interpretation set operators
   */
  private void  addOperationsMenu( final JMenuBar menuBar )
  {
    // Operations
    JMenu operationsMenu= null;

    // Scans the context's attachments for interpretation set operators; the Operations menu is
    // created lazily on the first operator with at least one name, so no empty menu is added.
    for (final Object element : intset.context.Attachments)
    {
      if (element instanceof InterpretationSetOperator)
      {
        final InterpretationSetOperator operator=
          (InterpretationSetOperator) element;
        final String[]        names;

        names= operator.getInterpretationSetOperatorNames();

        if (names.length > 0 && operationsMenu == null)
        {
          operationsMenu= obs.addMenu(menuBar, "Operations");
        }


        // Each name of an operator becomes one menu item, and its index j is what the operator
        // later receives to tell which of its names was chosen.
        for (int j= 0; j < names.length; j++)
        {
          final int id;

          // A final copy of j is kept for the anonymous action.
          id= j;

          final Act a;
          a= new Act(names[j]){
                 @Override
                public void perform()
                 {
                   try
                   {
                     // The wait cursor is set before the operator runs and restored in the finally
                     // block, so it comes back even if the operator throws.
                     sleepcursor();

                     operator.applyInterpretationSetOperator
                       ( id, intset, InterpretationSetFrame.this );
                   }
                   finally
                   {
                     restorecursor();
                   }
                 }
               };

          obs.addItem(operationsMenu, a);
        }
      }
    }
  }

  /**
   * Releases this frame's own preference observer and the list's display preferences too, which
   * the application's preferences keep otherwise. Without a built UI there is no list.
   */
  public void dispose()
  {
    // The observer is released before the frame itself.
    obs.dispose();
    if (list != null) list.idprefs.dispose();
    super.dispose();
  }


  // C O N S T R U C T O R

  public InterpretationSetFrame
           ( final Application app, final InterpretationSet intset, final String filename )
    throws ApplicationDestroyedException
  {
    // The title starts empty and is set later by makeTitle, which reads intset and filename and so
    // must wait until they are assigned.
    super(app, "", new JMenu("Windows") );


    // C O N S T R U C T I O N

    this.intset= intset;
    this.filename= filename;
    obs= new PreferenceObserver
           (this, app.getPreferences() );

    // Compute the save file
    setobjectfile= new FileInfo
                     ( new FileInfo(app, new File(filename)),
                       "intset" );
    settextfile= new FileInfo
                   ( new FileInfo(app, new File(filename)),
                     "txt" );


    // Setup actions
    actExpandOne= new Act("Expand one level"){
      @Override
      public void perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          // If the application has been destroyed the exception is caught and the action ends with
          // no effect; the same holds for the other actions below.
          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 1);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actExpandOneModel= new Act("Expand until one more model is found"){
      @Override
      public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, -1);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actExpandFive= new Act("Expand five levels"){
      @Override
      public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 5);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actExpandAll= new Act("Expand all levels"){
      @Override
      public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 0);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actCloneWindow= new Act("Make a clone of this window") {
      @Override
public void perform()
      {
        try
        {
          // The clone uses this three-argument constructor over the same intset and filename, so
          // it always builds its UI and is shown.
          new InterpretationSetFrame(app, intset, filename);
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actFitToWidth= new Act("Fit to width") {
      @Override
public void perform()
      {
        // The list is fitted to the visible width, the scroller's width minus its vertical
        // scrollbar; for example 800 minus 15 gives 785. It relies on createUI having set list and
        // scroller.
        list.fitToWidth
          ( scroller.getSize().width
            - scroller.getVerticalScrollBar().getWidth() );
      }
    };
    actPrint= new Act("Print all interpretations"){
      @Override
public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 0);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actSaveInterpretationSet= new Act("Save interpretation set")
    {
      @Override
      public void perform()
      {
        try
        {
          // The file is written only when savedialog returns true.
          if ( FileGUI.savedialog
                 (setobjectfile, InterpretationSetFrame.this,
                  "Save interpretation set"))
          {
            try
            {
              final ObjectOutputStream  out;

              out= new ObjectOutputStream( FileGUI.outstream
                                             ( setobjectfile,
                                               InterpretationSetFrame.this ) );

              // The whole interpretation set is written with Java object serialization, then
              // flushed and closed; an IOException is shown in a dialog.
              out.writeObject(intset);

              out.flush();
              out.close();
            }
            catch (final IOException exception)
            {
              AppDialog.showException(InterpretationSetFrame.this, exception );
            }
          }
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actSaveInterpretationSetAsText= new Act("Save interpretation set as text")
    {
      @Override
      public void  perform()
      {
        try
        {
          if ( FileGUI.savedialog(settextfile,
                                  InterpretationSetFrame.this,
                                  "Save interpretation set as text") )
          {
            try
            {
              final DataOutputStream  out;

              out= FileGUI.outstream
                     ( settextfile, InterpretationSetFrame.this );

              // The same set is written in text form through writeInterpretations on the stream
              // FileGUI opens for the text file.
              intset.writeInterpretations(out, true);

              out.close();
            }
            catch (final IOException exception)
            {
              AppDialog.showException(InterpretationSetFrame.this,
                                      exception);
            }
          }
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actQuery= new Act("Query")
    {
      @Override
public void perform()
      {
        try
        {
          // Opens a separate query window over the same set and filename.
          new QueryFrame(app, intset, filename);
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actDiagnosis= new Act("Diagnosis") {
      @Override
      public void perform()
      {
        try
        {
          // Explanations are computed from the set, turned into one string and shown in a text
          // window with an "OK" button.
          new TextAreaFrame(app, "Diagnosis",
                            Diagnosis.explanationString
                              ( Diagnosis.explanations
                                  (intset) ), "OK");
        }
        catch (ApplicationDestroyedException e)
        {
        }
      }
    };


    // Setup window
    addDefaultWindowListener();
    // The title is set after the fields it reads are assigned.
    setTitle( makeTitle() );




    // C R E A T E   U I

    createUI
      ( intset.context, this );


    // M A K E   V I S I B L E

    pack();

    // The packed size is passed to resizemax before the frame is shown.
    resizemax(getSize().width,
              getSize().height);

    show();
  }


  /**
   * Builds the same fields and actions as the other constructor; when create is false it sets only
   * the title, so no list, controls or menus exist and the frame is not shown.
   */
  public InterpretationSetFrame
           ( final Application app, final InterpretationSet intset, final String filename, final boolean create )
    throws ApplicationDestroyedException
  {
    super(app, "", new JMenu("Windows") );


    // C O N S T R U C T I O N

    this.intset= intset;
    this.filename= filename;
    obs= new PreferenceObserver
           (this, app.getPreferences() );

    // Compute the save file
    setobjectfile= new FileInfo
                     ( new FileInfo(app, new File(filename)),
                       "intset" );
    settextfile= new FileInfo
                   ( new FileInfo(app, new File(filename)),
                     "txt" );


    // Setup actions
    actExpandOne= new Act("Expand one level"){
      @Override
      public void perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 1);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actExpandOneModel= new Act("Expand until one more model is found"){
      @Override
      public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, -1);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actExpandFive= new Act("Expand five levels"){
      @Override
      public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 5);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actExpandAll= new Act("Expand all levels"){
      @Override
      public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 0);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actCloneWindow= new Act("Make a clone of this window") {
      @Override
public void perform()
      {
        try
        {
          new InterpretationSetFrame(app, intset, filename);
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actFitToWidth= new Act("Fit to width") {
      @Override
public void perform()
      {
        list.fitToWidth
          ( scroller.getSize().width
            - scroller.getVerticalScrollBar().getWidth() );
      }
    };
    actPrint= new Act("Print all interpretations"){
      @Override
public void  perform()
      {
        try
        {
          final InterpretationExpandLauncher expander;

          expander= new InterpretationExpandLauncher
                      (InterpretationSetFrame.this, intset, filename, 0);
        }
        catch (final ApplicationDestroyedException ex)
        {
        }
      }
    };
    actSaveInterpretationSet= new Act("Save interpretation set")
    {
      @Override
      public void perform()
      {
        try
        {
          if ( FileGUI.savedialog
                 (setobjectfile, InterpretationSetFrame.this,
                  "Save interpretation set"))
          {
            try
            {
              final ObjectOutputStream  out;

              out= new ObjectOutputStream( FileGUI.outstream
                                             ( setobjectfile,
                                               InterpretationSetFrame.this ) );

              out.writeObject(intset);

              out.flush();
              out.close();
            }
            catch (final IOException exception)
            {
              AppDialog.showException(InterpretationSetFrame.this, exception );
            }
          }
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actSaveInterpretationSetAsText= new Act("Save interpretation set as text")
    {
      @Override
      public void  perform()
      {
        try
        {
          if ( FileGUI.savedialog(settextfile,
                                  InterpretationSetFrame.this,
                                  "Save interpretation set as text") )
          {
            try
            {
              final DataOutputStream  out;

              out= FileGUI.outstream
                     ( settextfile, InterpretationSetFrame.this );

              intset.writeInterpretations(out, true);

              out.close();
            }
            catch (final IOException exception)
            {
              AppDialog.showException(InterpretationSetFrame.this,
                                      exception);
            }
          }
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actQuery= new Act("Query")
    {
      @Override
public void perform()
      {
        try
        {
          new QueryFrame(app, intset, filename);
        }
        catch (final ApplicationDestroyedException e)
        {
        }
      }
    };
    actDiagnosis= new Act("Diagnosis") {
      @Override
      public void perform()
      {
        try
        {
          new TextAreaFrame(app, "Diagnosis",
                            Diagnosis.explanationString
                              ( Diagnosis.explanations
                                  (intset) ), "OK");
        }
        catch (ApplicationDestroyedException e)
        {
        }
      }
    };


    // Setup window
    setTitle( makeTitle() );


    // C R E A T E   U I

    if (create)
    {
      // Only this branch sets list and scroller; with create false list stays null, a case dispose
      // allows for.
      createUI
        ( intset.context, this );


      // M A K E   V I S I B L E

      pack();

      resizemax(getSize().width,
                getSize().height);

      show();
    }
  }


  /**
   * An action that moves a combo box to a fixed index; perform changes the selection only when it
   * differs.
   */
  private static class SetComboAction
    extends Act
  {
    private final InterpretationSetFrame  frame;
    private final JComboBox               box;
    private final int                     index;

    @Override
public void perform()
    {
      if (box.getSelectedIndex() != index)
      {
        box.setSelectedIndex(index);
      }
    }

    public SetComboAction( final InterpretationSetFrame frame, final String name, final JComboBox box, final int index )
    {
      super(name);

      this.frame= frame;
      this.box= box;
      this.index= index;
    }
  }


  /**
   * Listener for the combo box to determine whether occlusion and values are
   * to be displayed or not.
   */
  static class ShowListener
    implements ItemListener, Observer
  {
    private final JComboBox box;
    private final InterpretationDisplayPreferences idprefs;

    public void itemStateChanged( final ItemEvent e )
    {
      // Register the change in the display
      final int newval= box.getSelectedIndex();
      // Bit value 2 (values) gives the first argument and bit value 1 (occlusion) the second; for
      // example "Both" (3) gives setShown(true, true) and "Occlusion" (1) gives setShown(false,
      // true).
      idprefs.setShown( (newval & 2) != 0,  (newval & 1) != 0 );
    }

    /**
     * Runs when the observed preferences change; it rebuilds the index from the two flags and
     * returns early when the box already matches.
     */
    public void  update( final Observable o, final Object arg )
    {
      if (  (box.getSelectedIndex())
            ==
            ((idprefs.showocclusion? 1 : 0) + (idprefs.showvalues? 2 : 0))
      )
      {
        return;
      }

      // Setting the index fires itemStateChanged, which writes the same flags back through
      // setShown; the early return above stops this round trip once the two agree.
      box.setSelectedIndex
        ( (idprefs.showocclusion? 1 : 0) + (idprefs.showvalues? 2 : 0) );
    }

    public ShowListener
             ( final JComboBox box, final InterpretationDisplayPreferences idprefs )
    {
      this.box= box;
      this.idprefs= idprefs;

      // Registers in the constructor, so the box follows every later change to idprefs, including
      // ones from other controls.
      idprefs.addObserver(this);
    }
  }

  /**
   * Listener for one of the three sliders.
   */
  static class SliderListener
    implements ChangeListener, Observer
  {
    /**
     * Holds the label showing the slider's value, the slider, the size it controls (0 line width,
     * 1 line height, 2 spacing) and the preferences it writes to.
     */
    private final JLabel                    label;
    private final JSlider                   slider;
    private final int                       type;
    private final InterpretationDisplayPreferences idprefs;

    public void  stateChanged( final ChangeEvent e )
    {
      final int value= slider.getValue();

      // The label is updated before the preferences, on every move of the slider.
      label.setText(""+ value);

      // Each case replaces one size and passes the other two unchanged; for example spacing moved
      // to 4 with width 20 and height 8 calls setSizes(20, 8, 4). A type other than 0, 1 or 2
      // throws ProgramError.
      switch (type)
      {
        case 0:
          idprefs.setSizes(value, idprefs.lineheight, idprefs.linespacing);
          break;

        case 1:
          idprefs.setSizes(idprefs.linewidth, value, idprefs.linespacing);
          break;

        case 2:
          idprefs.setSizes(idprefs.linewidth, idprefs.lineheight, value);
          break;

        default:
          throw new ProgramError();

      }
    }

    public void  update( final Observable o, final Object arg )
    {
      // Reacts only to its own preferences object, ignoring any other observable it might be told
      // about.
      if (o == idprefs)
      {
        final int       value;

        switch (type)
        {
          case 0:
            value= idprefs.linewidth;

            break;

          case 1:
            value= idprefs.lineheight;

            break;

          case 2:
            value= idprefs.linespacing;

            break;

          default:
            throw new ProgramError();
        }

        // The slider is set only when the value differs; setValue then fires stateChanged, which
        // updates the label and writes the same size back, so no further change follows.
        if (value != slider.getValue())
        {
          slider.setValue(value);
        }
      }
    }

    public SliderListener
             ( final JLabel label, final JSlider slider,
               final int type,
               final InterpretationDisplayPreferences idprefs )
    {
      this.label= label;
      this.slider= slider;
      this.type= type;
      this.idprefs= idprefs;

      // Registers at construction, so the slider follows size changes made elsewhere, such as
      // through the list.
      idprefs.addObserver(this);
    }
  }
}
