/*
 * Builds a window where the user edits the application's user-interface preferences on a working
 * copy, tries them out, and then keeps or discards them. Each row of the item table becomes one
 * tab, and each (type, reference) pair in that row becomes a widget bound to an entry of the test
 * preferences. Widgets write into the test copy as soon as they change. Test and Set copy the test
 * values into the live preferences and notify observers, while Cancel restores a backup taken at
 * construction only if Test was used. Reset, refresh and copy pass through the item table again
 * and find each widget in a map keyed by reference.
 */
package util.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import util.FileInfo;
import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;

// -----------------------------------------------------------------------
//  >>>>>  CLASS DECLARATION  >>>>>                                  <<<<< 
// -----------------------------------------------------------------------
/**
 *  {@link GridBagFrame} with user preferences for the entire
 *  application.
 *
 *  A set of test preferences can be tried out before being set; the
 *  original preferences are kept as a backup so that cancelling
 *  restores them.
 */
// -----------------------------------------------------------------------
public class GUIPreferencesFrame extends
                      GridBagFrame
{
 //
 // Private constants
 //
 // =======================================================================
 /**  List of the various fonts available.
  */
 // =======================================================================
 private static final String[] fontnames = 
    GraphicsEnvironment.getLocalGraphicsEnvironment().
                        getAvailableFontFamilyNames();
 // =======================================================================
 /**  List of font sizes to show.
  */
 // =======================================================================
 private static final int[] fontsizes = new int[]
   { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 18, 24, 28, 32 };
 // =======================================================================
 /**  List of font styles to show.
  */
 // =======================================================================
 private static final String[] styles = new String[]
   { "Plain", "Bold", "Italic",  "Bold Italic" };
 
 //
 // Private variables
 //
 // =======================================================================
 // Test preferences and backup preferences
 // =======================================================================
 /**  The test preferences
  */
 final GUIPreferences testpreferences;
 /**  The backup preferences
  */
 final GUIPreferences backuppreferences;
 // =======================================================================
 /**  Mapping from preferences to components
  */
 // =======================================================================
 private final Map compmap = new HashMap();
 // =======================================================================
 // GUI components
 // =======================================================================
 /**  The split pane with the tabbed pane above the help pane.
  */
 private JSplitPane splitpane;
 /**  The tabbed pane
  */
 JTabbedPane tabpane;
 /**  The file chosen by the user for saving his default preferences.
  */
 final FileInfo fileinfo;
 /**  The text of the preferences.
  */
 final String[][] prefitems;
 /**  The help pane
  */
 private JEditorPane helppane;
 // =======================================================================
 // Actions
 // =======================================================================
 /**  Save preferences in default location.
  */
 public final Action actSaveToDefault = new Act( "Save preferences as .VITALprefs" )
 {
  // Writes the live preferences, not the test copy, with Java serialization to a fixed file in the
  // default data directory, so edits not yet applied by Test or Set are not saved. I/O failures
  // are shown in a dialog, and an ApplicationDestroyedException from the calls inside is
  // swallowed, so nothing is written.
  @Override
  public void perform()
  {
   try
   {
     try
     {
       // FileOutputStream truncates any existing file here, so each save replaces the previous one
       // completely.
       ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( new File(app.getDefaultDataDirectory(), ".VITALprefs") ) );
       out.writeObject( obs.preferences );
       out.flush();
       out.close();
     }
     catch ( IOException e )
     {
       AppDialog.showException( GUIPreferencesFrame.this, e );
     }
   }
   catch ( ApplicationDestroyedException e )
   {
   }
  }
 };
 /**  Save preferences in a user-specified file.
  */
 public final Action actSaveToFile = new Act( "Save preferences as" )
 {
  // Same serialization as the default save, but the target comes from a save dialog; a false
  // result from the dialog means the user backed out and nothing is written.
  @Override
  public void perform()
  {
   try
   {
     try
     {
       if ( !FileGUI.savedialog( fileinfo, GUIPreferencesFrame.this, "Save preferences as" ) )
       {
         return;
       }
       ObjectOutputStream out = new ObjectOutputStream( fileinfo.outstream() );
       out.writeObject( obs.preferences );
       out.flush();
       out.close();
     }
     catch ( IOException e )
     {
       AppDialog.showException( GUIPreferencesFrame.this, e );
     }
   }
   catch ( ApplicationDestroyedException e )
   {
   }
  }
 };
 /**  Read preferences from a user-specified file.
  */
 public final Action actReadFromFile = new Act( "Load saved preferences" )
 {
  @Override
  public void perform()
  {
   try
   {
     try
     {
       // The file chosen here is remembered in fileinfo, so a later save or load dialog starts
       // from it.
       if ( !FileGUI.loaddialog( fileinfo, GUIPreferencesFrame.this, "Read preferences from", null ) )
       {
         return;
       }
       ObjectInputStream in = new ObjectInputStream( fileinfo.instream() );
       final Object obj = in.readObject();
       // Any other serialized object, for example a String, is reported with its text and leaves
       // the test preferences untouched.
       if ( !( obj instanceof GUIPreferences ) )
       {
         AppDialog.showError( GUIPreferencesFrame.this, "Error reading"
                                                        + " preferences:  Didn't get a"
                                                        + " GUIPreferences object.  Got:\n"
                                                        + obj );
         return;
       }
       // Loaded values go only into the test copy; the application keeps its live preferences
       // until Test or Set is pressed, and every tab is refreshed so the widgets show the loaded
       // values.
       testpreferences.copyfrom( (GUIPreferences) obj );
       for ( int i = 0; i < prefitems.length; i++ )
       {
         refreshTab( i );
       }
       in.close();
     }
     catch ( FileNotFoundException e )
     {
       // This handler must come before the general IOException handler, because
       // FileNotFoundException is a subclass of it.
       AppDialog.showError( GUIPreferencesFrame.this, "No preferences file found" );
     }
     catch ( InvalidClassException e )
     {
       // Java serialization raises InvalidClassException when the stored class description does
       // not match the local class, for example after its serialVersionUID changes.
       AppDialog.showError( GUIPreferencesFrame.this, "The saved preferences "
                                                      + "in file '"
                                                      + fileinfo.getFile().getAbsolutePath()
                                                      + "' are not compatible with the "
                                                      + "current version of VITAL." );
     }
     catch ( IOException e )
     {
       AppDialog.showException( GUIPreferencesFrame.this, e );
     }
     catch ( java.lang.ClassNotFoundException e )
     {
       AppDialog.showException( GUIPreferencesFrame.this, e );
     }
   }
   catch ( ApplicationDestroyedException e )
   {
   }
  }
 };
 /**  Set current tab items to default values, but only if not already
  *   at default values.
  */
 public final Action actDefaultsHere = new Act( "Use default settings for this page" )
 {
  @Override
  public void perform()
  {
   // Resets only the tab currently shown, using the index of the selected tab as the row index
   // into prefitems.
   resetTab( tabpane.getSelectedIndex() );
  }
 };
 /**  Set all items to default values, but only if not already
  *   at default values.
  */
 public final Action actDefaultsEverywhere = new Act( "Use default settings for all pages" )
 {
  @Override
  public void perform()
  {
   // Visits every row of prefitems, and therefore every tab, since createUI adds one tab per row
   // in the same order.
   for ( int i = 0; i < prefitems.length; i++ )
   {
      resetTab( i );
   }
  }
 };
 /**  Reset current tab items to values that are saved in
  *    the preferences object.
  */
 public final Action actSavedHere = new Act( "Revert to saved values for this page" )
 {
  @Override
  public void perform()
  {
   // Reverts to the backup copy, which holds the live preferences as they were when this window
   // was opened, not the last file saved.
   copyTab( tabpane.getSelectedIndex(), backuppreferences );
  }
 };
 /**  Reset all items to values that are saved in
  *    the preferences object.
  */
 public final Action actSavedEverywhere = new Act( "Revert to saved values for all pages" )
 {
  @Override
  public void perform()
  {
   for ( int i = 0; i < prefitems.length; i++ )
   {
      copyTab( i, backuppreferences );
   }
  }
 };
 /**  Has the test button been pressed?
  */
 boolean tested = false;
 /**  Test the preferences.
  */
 final Action actTestPrefs = new Act( "Test the current settings" )
 {
  @Override
  public void perform()
  {
   // The cursor change brackets the copy and the notification, because observers may redraw large
   // parts of the application.
   sleepcursor();

   // Pushes the test values into the live preferences and tells observers to apply them; setting
   // tested lets Cancel know that the live values now differ from the backup.
   obs.preferences.copyfrom( testpreferences );
   obs.preferences.notifyObservers();
   tested = true;

   restorecursor();
  }
 };
 /**  Set the preferences.
  */
 final Action actSetPrefs = new Act( "Use the current settings" )
 {
  @Override
  public void perform()
  {
   sleepcursor();
   
   // Same copy and notification as Test, then the window closes; the backup is discarded with the
   // frame, so the change is kept.
   obs.preferences.copyfrom( testpreferences );
   obs.preferences.notifyObservers();
   
   dispose();
  }
 };
 /**  Cancel the preferences and close the window.
  */
 final Action actCancelPrefs = new Act( "Cancel (undo all changes and close window)" )
 {
  @Override
  public void perform()
  {
   sleepcursor();
   
   // If Test was never pressed, this frame never wrote to the live preferences, so there is
   // nothing to restore and the window simply closes.
   if ( tested )
   {
     // Test settings were applied, so restore the backup
     obs.preferences.copyfrom( backuppreferences );
     obs.preferences.notifyObservers();
   }
   dispose();
  }
 }; 
 
 //
 // inner classes
 //
 
 protected class SetHelpAction implements FocusListener
 { 
  /**  The text for this help.
   */
  private String helptext;
  
  public void focusLost( FocusEvent e )
  {
  }
  /**
   * Runs when the widget gains focus by keyboard, by mouse, or through a label click forwarded by
   * ClickFocus, and puts this item's help text into the help pane.
   */
  public void focusGained( FocusEvent e )
  {
   // Compares against the last string shown, so focusing the same widget again does not reset the
   // pane's text and scroll position.
   if ( helptext != latestHelp )
   { 
     helppane.setText( helptext ); 
     latestHelp = helptext; 
   } 
  }
  protected SetHelpAction( String text )
  {
   helptext = text;
  }
 };
 
 /**
  * Mouse listener placed on an item's label so that clicking the label moves focus to its widget,
  * which in turn shows the item's help through SetHelpAction.
  */
 protected static class ClickFocus extends MouseAdapter
 { 
  /**  The component to request focus.
  */
  final private JComponent focusComponent;
  /**  The parent frame.
  */
  final private GUIPreferencesFrame frame;
 
  public void mouseClicked( MouseEvent e )
  { 
    focusComponent.requestFocus();
  }
  public ClickFocus( GUIPreferencesFrame f,
                     JComponent c )
  { 
    frame = f;
    focusComponent = c;
  }
 };
 
 /**  String in the help pane at the moment
  */
 private String latestHelp = "";
 
 //
 // Methods
 //
 // =======================================================================
 /**  Create the menus.
  */
 // =======================================================================
 protected void createMenus()
 {
  // The File menu repeats the bottom buttons and the revert and reset actions; the three add calls
  // with a KeyEvent code attach a key to the item, and the window menu from the superclass is
  // appended last.
  JMenuBar mbar = obs.makeMenuBar();
  JMenu m = obs.addMenu( mbar, "File" );
  obs.addItem( m, actSaveToDefault );
  obs.addItem( m, actSaveToFile, KeyEvent.VK_S );
  obs.addItem( m, actReadFromFile, KeyEvent.VK_O );
  m.addSeparator();
  obs.addItem( m, actTestPrefs, KeyEvent.VK_T );
  obs.addItem( m, actSetPrefs );
  m.addSeparator();
  obs.addItem( m, actDefaultsHere );
  obs.addItem( m, actDefaultsEverywhere );
  obs.addItem( m, actSavedHere );
  obs.addItem( m, actSavedEverywhere );
  m.addSeparator();
  obs.addItem( m, actCancelPrefs );
  obs.addItem( m, actCloseWindow, KeyEvent.VK_W );
  obs.addItem( m, actQuitIfConfirmed, KeyEvent.VK_Q );
  mbar.add( getWindowMenu() );
  setJMenuBar( mbar );
 }
 
 // =======================================================================
 /**  Set items on a tab to default values, but only if not already
  *   at default values.
  */
 // =======================================================================
 final boolean resetTab( int which )
 {
  // Resets every item on one tab and returns true if at least one item actually changed. For a row
  // {a, "Colors", "LABEL", "Main", "COLOR", "bg"}, the loop visits index 2 ("LABEL", "Main") and
  // index 4 ("COLOR", "bg").
  final String[] prefs = prefitems[which];
  boolean something = false;
  // Index 0 of a row is never read by this class and index 1 is the tab title, so entries start at
  // 2 and go in steps of two.
  for ( int i = 2; i < prefs.length; i += 2 )
  {
   // The call comes first in the condition, so every item is reset even after one has already
   // reported a change.
   if ( resetItem( which, prefs[i], prefs[i+1] ) )
   {
     something = true;
   }
  }
  return ( something );
 }
 
 // =======================================================================
 /**  Reset a single item.  This also checks to see whether the
  *   reset was necessary and returns true if so.
  */
 // =======================================================================
 final boolean resetItem( int pagenum, String type, String ref )
 {
  final String[] prefs = prefitems[pagenum];
  boolean something = false;
  
  // The type string picks both the preference kind and the widget class to cast to; a type not
  // listed here changes nothing and returns false.
  if ( type.equals( "LABEL" ) )
  {
   // Labels hold no value
  }
  else if ( type.equals( "BOOL" ) )
  {
   final GUIPreferences.BooleanInfo o =
      testpreferences.getBooleanInfo( ref );
   // reset() on the test entry reports whether the value moved; only then is the widget updated.
   // The widget is looked up by o.identifier but was stored under ref, so the two must be equal
   // for the lookup to find it.
   if ( o.reset() )
   {
     something = true;
     ( (JCheckBox) compmap.get( o.identifier ) ).setSelected( o.current );
   }
  }
  else if ( type.equals( "INT" ) )
  {
   final GUIPreferences.IntegerInfo o =
      testpreferences.getIntegerInfo( ref );
   if ( o.reset() )
   {
     something = true;
     ( (JSlider) compmap.get( o.identifier ) ).setValue( o.current );
   }
  }
  else if ( type.equals( "COLOR" ) )
  {
   final GUIPreferences.ColorInfo o =
      testpreferences.getColorInfo( ref );
   if ( o.reset() )
   {
     something = true;
     ( (JButton) compmap.get( o.identifier ) ).setBackground( o.current );
   }
  }
  else if ( type.equals( "FONT" ) )
  {
   final GUIPreferences.FontInfo o =
      testpreferences.getFontInfo( ref );
   if ( o.reset() )
   {
     something = true;
     ( (JButton) compmap.get( o.identifier ) ).setText( getReadableFontName( o.current ) );
   }
  }
  return ( something );
 }
 
 // =======================================================================
 /**  Refresh the GUI on its tabbed page to reflect the state of the
  *   test preferences.
  */
 // =======================================================================
 final void refreshTab( int which )
 {
  // Unlike resetTab, this pushes the test values into every widget on the tab without checking for
  // changes; it is used after a file is loaded into the test copy.
  final String[] prefs = prefitems[which];
  for ( int i = 2; i < prefs.length; i += 2 )
  {
   refreshItem( which, prefs[i], prefs[i+1] );
  }
 }
 
 // =======================================================================
 /**  Refresh a single item.
  */
 // =======================================================================
 final void refreshItem( int pagenum, String type, String ref )
 {
  // Sets the widget from the test entry unconditionally. Setting a checkbox or slider fires its
  // listener, which writes the same value back into the test entry.
  final String[] prefs = prefitems[pagenum];
  
  if ( type.equals( "LABEL" ) )
  {
   // Labels hold no value
  }
  else if ( type.equals( "BOOL" ) )
  {
   final GUIPreferences.BooleanInfo o =
      testpreferences.getBooleanInfo( ref );
   ( (JCheckBox) compmap.get( o.identifier ) ).setSelected( o.current );
  }
  else if ( type.equals( "INT" ) )
  {
   final GUIPreferences.IntegerInfo o =
      testpreferences.getIntegerInfo( ref );
   ( (JSlider) compmap.get( o.identifier ) ).setValue( o.current );
  }
  else if ( type.equals( "COLOR" ) )
  {
   final GUIPreferences.ColorInfo o =
      testpreferences.getColorInfo( ref );
   ( (JButton) compmap.get( o.identifier ) ).setBackground( o.current );
  }
  else if ( type.equals( "FONT" ) )
  {
   final GUIPreferences.FontInfo o =
    testpreferences.getFontInfo( ref );
   ( (JButton) compmap.get( o.identifier ) ).setText( getReadableFontName( o.current ) );
  }
 }
 
 // =======================================================================
 /**  Copy items on a tab from the given {@link GUIPreferences} object.
  */
 // =======================================================================
 final boolean copyTab( int which, GUIPreferences from )
 {
  // Copies each item of one tab from the given preferences into the test copy and returns true if
  // any item changed; the revert actions pass the backup here.
  final String[] prefs = prefitems[which];
  boolean something = false;
  for ( int i = 2; i < prefs.length; i += 2 )
  {
   if ( copyItem( which, prefs[i], prefs[i+1], from ) )
   {
     something = true;
   }
  }
  return ( something );
 }
 
 // =======================================================================
 /**  Copy a single item.  This also checks to see whether the
  *   copy was necessary and returns true if so.
  */
 // =======================================================================
 final boolean copyItem( int pagenum, String type, String ref,
                         GUIPreferences from )
 {
  final String[] prefs = prefitems[pagenum];
  boolean something = false;
  
  if ( type.equals( "LABEL" ) )
  {
   // Labels hold no value
  }
  else if ( type.equals( "BOOL" ) )
  {
   // The entry is always taken from the test copy and told to copy its value from the given
   // preferences; a true result means the value changed, and only then is the widget updated.
   final GUIPreferences.BooleanInfo o =
      testpreferences.getBooleanInfo( ref );
   if ( o.copyfrom( from ) )
   {
     something = true;
     ( (JCheckBox) compmap.get( o.identifier ) ).setSelected( o.current );
   }
  }
  else if ( type.equals( "INT" ) )
  {
   final GUIPreferences.IntegerInfo o =
      testpreferences.getIntegerInfo( ref );
   if ( o.copyfrom( from ) )
   {
     something = true;
     ( (JSlider) compmap.get( o.identifier ) ).setValue( o.current );
   }
  }
  else if ( type.equals( "COLOR" ) )
  {
   final GUIPreferences.ColorInfo o =
      testpreferences.getColorInfo( ref );
   if ( o.copyfrom( from ) )
   {
     something = true;
     ( (JButton) compmap.get( o.identifier ) ).setBackground( o.current );
   }
  }
  else if ( type.equals( "FONT" ) )
  {
   final GUIPreferences.FontInfo o =
    testpreferences.getFontInfo( ref );
   if ( o.copyfrom( from ) )
   {
     something = true;
     ( (JButton) compmap.get( o.identifier ) ).setText( getReadableFontName( o.current ) );
   }
  }
  return ( something );
 }
 
 // =======================================================================
 /**  Get a readable font name.
  */
 // =======================================================================
 final String getReadableFontName( Font f )
 {
  // Builds "name / style / size". The style value, from 0 to 3 (PLAIN, BOLD, ITALIC, BOLD|ITALIC),
  // indexes styles in that order; a bold 12-point "Serif" gives "Serif / Bold / 12".
  return ( new StringBuffer().
             append( f.getName() ).
             append( " / " ).
             append( styles[ f.getStyle() ] ).
             append( " / " ).
             append( f.getSize() ).toString() );
 }
 
 // =======================================================================
 /**  Create the contents.
  */
 // =======================================================================
 protected void createUI()
 {
  // The Test, Set and Cancel buttons are created first but are added and wired only after all tabs
  // are built.
  final AbstractButton okb = obs.makeButton( "Test" );
  final AbstractButton cb = obs.makeButton( "Set" );
  final AbstractButton ccb = obs.makeButton( "Cancel" );
  final String[][] _prefs = prefitems;

  final JTabbedPane _tabpane = new JTabbedPane();
  // The help pane renders HTML and is read-only; it is filled only by SetHelpAction when a widget
  // gains focus.
  final JEditorPane _helppane = new JEditorPane( "text/html", "" );
  tabpane = _tabpane;
  helppane = _helppane;
  _tabpane.setFont( app.getPreferences().getFont( "text" ) );
  obs.associate( _tabpane, "text" );
  _helppane.setEditable( false );
  _helppane.setFont( app.getPreferences().getFont( "text" ) );

  final JScrollPane helpscr = new JScrollPane();
  helpscr.getViewport().add( _helppane );
  // The "EnableWindowBlit" client property asks the viewport to scroll by copying screen areas
  // instead of repainting everything.
  helpscr.getViewport().putClientProperty( "EnableWindowBlit", Boolean.TRUE );
  
  // Vertical split with the tabs above the help text; the divider position is set in the
  // constructor once the window is shown.
  splitpane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, _tabpane, helpscr );

  // One tab per row of prefitems, built in row order so that tab index and row index stay equal
  // for the reset, refresh and copy methods.
  for ( int i = 0; i < _prefs.length; i++ )
  {
   final String[] prefs = _prefs[i];
   final GridBagPanel page = new GridBagPanel( app );
   int irow = 0;
   // Left inset for item labels, so that they sit further right than the section headings added by
   // LABEL entries.
   final int indent = 16;
     
   // Entries come in (type, reference) pairs after the first two items
   for ( int j = 2; j < prefs.length; j += 2 )
   {
    final String type = prefs[j];
    final String ref = prefs[j+1];

    if ( type.equals( "LABEL" ) )
    {
     // A separator line goes before every heading except one on the first row, so the first
     // section has no line above it.
     if ( irow != 0 )
     {
      page.add( new Line3D(), 0, irow, 5, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 0, 4 );
      // The separator takes a row of its own, and the heading goes on the next row.
      irow++;
     }
     final JLabel label = obs.makeLabel( ref );
     label.setHorizontalAlignment( SwingConstants.LEFT );
     page.add( label, 0, irow, 5, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 0, 4 );
    }
    else if ( type.equals( "BOOL" ) )
    {
     final GUIPreferences.BooleanInfo o = 
                 testpreferences.getBooleanInfo( ref );
     final JLabel label = obs.makeLabel( o.readablename );
     // The checkbox has blank text of its own; the label to its left names it and forwards clicks
     // as focus.
     final JCheckBox check = new JCheckBox( "          " );
     check.setSelected( o.current );
     check.addFocusListener( new SetHelpAction( o.help ) );
     label.addMouseListener( new ClickFocus( this, check ) );
     label.setHorizontalAlignment( SwingConstants.RIGHT );
     label.setLabelFor( check );
     // Each toggle is written straight into the test copy; the application sees it only after Test
     // or Set.
     check.addItemListener( new ItemListener()
     {
      @Override
      public void itemStateChanged( ItemEvent sce )
      {
       o.current = check.isSelected();
      }
     } );
     page.add( label, 0, irow, 2, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 0.0, 0.0, 4, indent, 0, 4 );
     page.add( check, 2, irow, 3, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 0, 4 );
     // Stored under the reference string so that the reset, refresh and copy methods can find this
     // widget again.
     compmap.put( ref, check );
    }
    else if ( type.equals( "INT" ) )
    {
     final GUIPreferences.IntegerInfo o = 
       testpreferences.getIntegerInfo( ref );
     final JLabel label = obs.makeLabel( o.readablename );
     // The value label shows the slider's number, and the change listener below keeps it current.
     final JLabel valuelabel = new SizedLabel( ""+o.current, app.getPreferences().getFont( "text" ) ); //$NON-NLS-1$
     // The range comes from the entry's min and max, with the current test value as the starting
     // position.
     final JSlider slider = new JSlider( SwingConstants.HORIZONTAL,
                                        o.min, o.max, o.current );
     slider.addFocusListener( new SetHelpAction( o.help ) );
     label.addMouseListener( new ClickFocus( this, slider ) );
     label.setHorizontalAlignment( SwingConstants.RIGHT );
     label.setLabelFor( slider );
     slider.addChangeListener( new ChangeListener()
     {
      @Override
      public void stateChanged( ChangeEvent e )
      {
       // Fires on every slider movement, including calls to setValue from the reset, refresh and
       // copy methods, so the number label also follows those.
       o.current = slider.getValue();
       valuelabel.setText( ""+o.current );
      }
     } );
     // Weights of 0.1 for the label and 9.9 for the slider give nearly all extra width to the
     // slider; the value label gets none.
     page.add( label, 0, irow, 1, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 0.1, 0.0, 4, indent, 0, 4 );
     page.add( valuelabel, 1, irow, 1, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 0.0, 0.0, 4, 4, 0, 4 );
     page.add( slider, 2, irow, 3, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 9.9, 0.0, 4, 4, 0, 4 );
     compmap.put( ref, slider );
    }
    else if ( type.equals( "COLOR" ) )
    {
     final GUIPreferences.ColorInfo o = 
       testpreferences.getColorInfo( ref );
     final JLabel label = obs.makeLabel( o.readablename );
     final JButton b = obs.makeButton( "Press to change color" );
     b.setBackground( o.current );
     b.addFocusListener( new SetHelpAction( o.help ) );
     label.addMouseListener( new ClickFocus( this, b ) );
     label.setHorizontalAlignment( SwingConstants.RIGHT );
     label.setLabelFor( b );
     b.addActionListener( new ActionListener()
     {
      @Override
      public void actionPerformed( ActionEvent e )
      {
       // The color chooser returns null when cancelled, which leaves the value and the button
       // unchanged.
       Color c = JColorChooser.showDialog( GUIPreferencesFrame.this, o.readablename, o.current );
       if ( c != null && o.current != c )
       {
        o.current = c;
        b.setBackground( o.current );
       }
      }
     } );
     page.add( label, 0, irow, 2, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 0.0, 0.0, 4, indent, 0, 4 );
     page.add( b, 2, irow, 3, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 0, 4 );
     compmap.put( ref, b );
    }
    else if ( type.equals( "FONT" ) )
    {
     final GUIPreferences.FontInfo o = 
       testpreferences.getFontInfo( ref );
     final JLabel label = obs.makeLabel( o.readablename );
     final JButton b = obs.makeButton( getReadableFontName( o.current ) );
     b.addFocusListener( new SetHelpAction( o.help ) );
     label.addMouseListener( new ClickFocus( this, b ) );
     label.setHorizontalAlignment( SwingConstants.RIGHT );
     label.setLabelFor( b );
     b.addActionListener( new ActionListener()
     {
      @Override
      public void actionPerformed( ActionEvent e )
      {
       Font f;
       // askFont returns the same Font object on Cancel, so the reference test fails and nothing
       // changes; OK always yields a new object, even when the choice is unchanged.
       if ( ( f = askFont( o.readablename, o.current ) ) != null 
            && o.current != f )
       {
        o.current = f;
        b.setText( getReadableFontName( o.current ) );
       }
      }
     } );
     page.add( label, 0, irow, 2, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 0.0, 0.0, 4, indent, 0, 4 );
     page.add( b, 2, irow, 3, 1, GridBagConstraints.HORIZONTAL,
               GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 0, 4 );
     compmap.put( ref, b );
    }
    // The row counter advances after every entry, headings included, so each entry occupies
    // exactly one grid row.
    irow++;
   }
   // This last component takes all vertical weight, which pushes the item rows to the top of the
   // page.
   page.add( new ColorComponent( Color.black, 0, 0 ), 0, irow, 1, 1, GridBagConstraints.HORIZONTAL,
             GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0 );
   final JScrollPane scr = obs.makeScrollable( page, false );
   scr.getViewport().putClientProperty( "EnableWindowBlit", Boolean.TRUE );
   // Index 1 of the row is used as the tab title.
   _tabpane.addTab( _prefs[i][1], scr );
  }
  // The frame grid is the split pane on row 0, a divider line on row 1, and the three buttons on
  // row 2, each in its own column.
  add( splitpane, 0, 0, 3, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 0, 0, 0 );
  add( new Line3D(), 0, 1, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 0, 0, 0 );
  add( okb, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 0.0, 8, 8, 8, 8 );
  add( cb, 1, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 0.0, 8, 8, 8, 8 );
  add( ccb, 2, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 0.0, 8, 8, 8, 8 );
  // The buttons use the same Action objects as the menu items, so both routes behave identically.
  okb.addActionListener( actTestPrefs );
  cb.addActionListener( actSetPrefs );
  ccb.addActionListener( actCancelPrefs );
 }
 
 // =======================================================================
 /**  Show a font dialog window.
  */
 // =======================================================================
 public Font askFont( String title, Font current )
 {
  // Shows a modal dialog with three combo boxes preset to the given font and returns a new Font on
  // OK, or the same object on any other close.
  final String oldname = current.getName();
  final int oldsize = current.getSize();
  final int oldstyle = current.getStyle();
  JComboBox fontchooser, sizechooser, stylechooser;
  fontchooser = obs.makeChoice();
  sizechooser = obs.makeChoice();
  stylechooser = obs.makeChoice();
  // Forces heavyweight popups for the three lists; each list shows up to 24 rows before it
  // scrolls.
  fontchooser.setLightWeightPopupEnabled( false );
  sizechooser.setLightWeightPopupEnabled( false );
  stylechooser.setLightWeightPopupEnabled( false );
  fontchooser.setMaximumRowCount( 24 ); 
  sizechooser.setMaximumRowCount( 24 ); 
  stylechooser.setMaximumRowCount( 24 );
  // The family is matched without regard to case. If no match is found, the first family stays
  // selected, because a combo box selects the first item added.
  for ( int i = 0; i < fontnames.length; i++ )
  {
    fontchooser.addItem( fontnames[i] );
    if ( fontnames[i].equalsIgnoreCase( oldname ) )
    {
      fontchooser.setSelectedIndex( i );
    }
  }
  // Only the listed sizes can be chosen. A current size not in the list, such as 15, leaves the
  // first entry, 4, selected.
  for ( int i = 0; i < fontsizes.length; i++ )
  {
    sizechooser.addItem( ""+fontsizes[i] );
    if ( fontsizes[i] == oldsize )
    {
      sizechooser.setSelectedIndex( i );
    }
  } 
  stylechooser.addItem( "Plain" ); 
  stylechooser.addItem( "Bold" ); 
  stylechooser.addItem( "Italic" );
  stylechooser.addItem( "BoldItalic" );
  // Maps the style bits to a list index; any other value raises ProgramError before the dialog is
  // shown.
  switch ( oldstyle )
  {
   case Font.PLAIN: stylechooser.setSelectedIndex( 0 ); break;
   case Font.BOLD: stylechooser.setSelectedIndex( 1 ); break;
   case Font.ITALIC: stylechooser.setSelectedIndex( 2 ); break;
   case Font.BOLD | Font.ITALIC: stylechooser.setSelectedIndex( 3 ); break;
   default: throw new ProgramError( "Unknown style: " + oldstyle );
  }
  final GridBagPanel page = new GridBagPanel( app );
  page.add( obs.makeLabel( "Font:" ), 0, 0, 1, 1,
            GridBagConstraints.NONE,
            GridBagConstraints.EAST, 0.0, 0.0, 4, 4, 0, 4 );
  page.add( fontchooser, 1, 0, 1, 1,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 0, 4 );
  page.add( obs.makeLabel( "Size:" ), 0, 1, 1, 1,
            GridBagConstraints.NONE,
            GridBagConstraints.EAST, 0.0, 0.0, 4, 4, 0, 4 );
  page.add( sizechooser, 1, 1, 1, 1,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 0, 4 );
  page.add( obs.makeLabel( "Style:" ), 0, 2, 1, 1,
            GridBagConstraints.NONE,
            GridBagConstraints.EAST, 0.0, 0.0, 4, 4, 4, 4 );
  page.add( stylechooser, 1, 2, 1, 1,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST, 1.0, 0.0, 4, 4, 4, 4 );
  // The dialog returns the index of the chosen option, so 0 means OK. Closing the window returns
  // -1 and takes the cancel branch.
  if ( JOptionPane.showOptionDialog( this, page, title,
                                     JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                     null, new String[] { "OK", "Cancel" }, "OK" ) == 0 )
  {
    // The indices map straight back into the same arrays that filled the lists.
    final String newname = fontnames[fontchooser.getSelectedIndex()];
    final int newsize = fontsizes[sizechooser.getSelectedIndex()];
    // The reverse mapping must match the order of the four addItem calls above.
    final int newstyle;
    switch ( stylechooser.getSelectedIndex() )
    {
     case 0: newstyle = Font.PLAIN; break;
     case 1: newstyle = Font.BOLD; break;
     case 2: newstyle = Font.ITALIC; break;
     case 3: newstyle = Font.BOLD | Font.ITALIC; break;
     default:
       throw new ProgramError( "Unknown style : "
                               + stylechooser.getSelectedIndex() );
    }
    return ( new Font( newname, newstyle, newsize ) );
  }
  else
  {
   // Returning the original object rather than a copy is what lets callers detect "no change" by
   // reference.
   return ( current );
  }
 }
 //
 // Public methods
 //
 // =======================================================================
 /**  Constructor
  */
 // =======================================================================
 public GUIPreferencesFrame( Application _app, String[][] _prefitems )
   throws ApplicationDestroyedException
 {
  // The superclass receives the window title and a menu that is later appended to the menu bar by
  // createMenus.
  super( _app, "User interface preferences", new JMenu( "Windows" ) );
  addDefaultWindowListener();
  // Both copies are taken from the live preferences: the test copy is edited by the widgets, and
  // the backup stays unchanged for revert and Cancel. Both must exist before createUI reads the
  // test copy.
  testpreferences = new GUIPreferences( obs.preferences );
  backuppreferences = new GUIPreferences( obs.preferences );
  // The save and load dialogs start from the default preferences file in the data directory.
  fileinfo = new FileInfo ( _app, new File( _app.getDefaultDataDirectory(), ".VITALprefs" ) );
  prefitems = _prefitems;
  // Menus and widgets are built before pack, so the packed size accounts for all tabs and the menu
  // bar.
  createMenus();
  createUI();
  pack();
  resizemax( getSize().width, getSize().height );
  show();
  // A proportional divider location has no effect until the split pane is shown, so it is set
  // after show(), giving 80 percent of the height to the tabs.
  splitpane.setDividerLocation( 0.8 );
 }
}
