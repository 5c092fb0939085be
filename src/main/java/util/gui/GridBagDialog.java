package util.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.WindowConstants;

import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationDialog;
import util.application.ApplicationFrame;

/** A dialog with a GridBag layout. */
public class GridBagDialog extends ApplicationDialog implements GridBagEnhanced
{
 private final GridBagLayout gridbag;
 protected final Application app;
 protected final PreferenceObserver obs;
 private Cursor savedCursor;
 private int sleepcount=0;

 /** Overridden to dispose an observer. */
 public void dispose()
 {
  // dispose can run more than once on a window, so the observer's dispose has to tolerate being
  // called twice.
  System.out.println("In GridBagDialog.dispose()...");
  obs.dispose();
  super.dispose();
 }

 /** Adds a component to the gridbag. */
 public void add(JComponent c,int gridx,int gridy,
   int gridwidth,int gridheight,
   int fill,int anchor,double wx,double wy,
   int margin_top,int margin_left,int margin_bottom,int margin_right)
 {
  GridBagConstraints g=new GridBagConstraints();
  g.gridx=gridx; g.gridy=gridy; g.gridwidth=gridwidth;
  g.gridheight=gridheight; g.fill=fill; g.anchor=anchor;
  g.weightx=wx; g.weighty=wy;
  // Insets are only replaced when the margins sum to a positive number. A mix such as -2 and 2
  // sums to zero, so those margins are dropped.
  if (margin_top+margin_bottom+margin_left+margin_right>0)
   g.insets=new Insets(margin_top,margin_left,margin_bottom,margin_right);
  ((GridBagLayout)getContentPane().getLayout()).setConstraints(c,g);
  getContentPane().add(c);
 }

 /** Adds a component to the grid with the given margins,
   * fill=NONE, anchor=NW and zero weights.
   */
 public void add(JComponent c,int gridx,int gridy,
   int gridwidth,int gridheight,
   int margin_top,int margin_left,int margin_bottom,int margin_right)
 {add(c,gridx,gridy,gridwidth,gridheight,
  NONE,NW,0,0,
  margin_top,margin_left,margin_bottom,margin_right);}

 /** Adds a component to the grid, margins=0, fill=NONE, anchor=NW. */
 public void add(JComponent c,int gridx,int gridy,
   int gridwidth,int gridheight)
 {add(c,gridx,gridy,gridwidth,gridheight,
  NONE,NW,
  0,0,0,0,0,0);}

 /** Makes the cursor a sleepcursor. */
 public void sleepcursor()
 {
  // Nested calls are counted, so only the outermost sleepcursor saves the cursor and only the
  // matching outermost restorecursor puts it back.
  if ((++sleepcount)==1) {
   savedCursor=getCursor();
   setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
 }

 /** Restores a sleep cursor back to its previous value. */
 public void restorecursor()
 {
  // An unbalanced restore leaves sleepcount negative after the throw, so later calls go on
  // failing.
  sleepcount--;
  if (sleepcount==0) {setCursor(savedCursor); savedCursor=null;}
  else if (sleepcount<0)
   throw new ProgramError("Sleep cursor not activated");
 }

 /** Constructor. */
 public GridBagDialog(ApplicationFrame frame,String title,boolean modal)
 throws ApplicationDestroyedException
 {
  super(frame,title,modal);
  app=frame.getApplication();
  // The layout gets the screen size, so the dialog can be limited to fit on screen.
  gridbag=new GridBagLayoutMaxSize(getToolkit().getScreenSize());
  // The observer is registered during construction, so a dialog that is never disposed stays
  // attached to the preferences.
  obs=new PreferenceObserver(this,app.getPreferences());
  setBackground(Color.lightGray);
  getContentPane().setLayout(gridbag);
  // The window close button does nothing by default, so subclasses must handle closing themselves.
  setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
 }
}
