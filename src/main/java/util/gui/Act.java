package util.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** This abstract class is an generalization of {@link AbstractAction}, so
  * that it takes a single argument in the constructor, that is a 
  * string given to super() to set an action name,
  * and it doesn't pass an argument to perform(), since it isn't needed.
  */
public abstract class Act extends AbstractAction
{
 /** The action name */
 public final String actionName;

 /** This calls perform() */
 public void actionPerformed(ActionEvent e)
 {perform();}

 /** This is the function is called to actually perform the action the action
   * allows.
   */
 public abstract void perform();

 /**
  * The same string becomes the Swing action name and the public actionName field, so the two never
  * differ after construction.
  */
 public Act(String actname) {super(actname); actionName=actname;}
}
