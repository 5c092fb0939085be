package util.gui;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;

/** An enhanced gridbag dialog or panel, with convenience methods for adding
  * components with gridbag constraints.
  */
public interface GridBagEnhanced
{
 /** Makes a component attached itself to the north west. */
 int NW=GridBagConstraints.NORTHWEST;
 /** Makes a component attached itself to the west. */
 int WEST=GridBagConstraints.WEST;
 /** Makes a component attached itself to the east. */
 int EAST=GridBagConstraints.EAST;
 /** Makes a component attached to the center */
 int CENTER=GridBagConstraints.CENTER;
 /** For the fill routine to say that alignment will not be done. */
 int NONE=GridBagConstraints.NONE;
 /** For the fill routine to say that the component must fill both dimensions. */
 int BOTH=GridBagConstraints.BOTH;
 /** For the fill routine to say that the component must fill the horizontal direction. */
 int HORIZ=GridBagConstraints.HORIZONTAL;
 /** For the fill routine to say that the component must fill the verticle direction. */
 int VERT=GridBagConstraints.VERTICAL;

 /** Adds a component to the gridbag. */
 void add(JComponent c,int gridx,int gridy,
   int gridwidth,int gridheight,
   int fill,int anchor,double wx,double wy,
   int margin_top,int margin_left,int margin_bottom,int margin_right);

 /** Adds a component to the grid with the given margins and default
   * fill, anchor and weights.
   */
 void add(JComponent c,int gridx,int gridy,
   int gridwidth,int gridheight,
   int margin_top,int margin_left,int margin_bottom,int margin_right);

 /** Adds a component to the grid with zero margins and default fill,
   * anchor and weights. */
 void add(JComponent c,int gridx,int gridy,
   int gridwidth,int gridheight);
}
