package util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/** Displays a solid color.
  */
public class ColorComponent extends JComponent
{
 /**
  * The fields are final and fixed at construction, so the color and the reported size never
  * change.
  */
 private final Color color;
 private final Dimension minsize;
 /** Paints the color. */
 public void paint(Graphics g)
 {
  // The whole current bounds are filled, which may be larger than minsize when the layout
  // stretches the component.
  Dimension d=getSize();
  g.setColor(color); g.fillRect(0,0,d.width,d.height);
 }
 /** Returns the minimum size. */
 public Dimension minimumSize() {return minsize;}
 /** Returns the minimum size as the preferred size. */
 public Dimension preferredSize() {return minsize;}
 /** Constructor.
   * @param c The color to display.
   * @param x The minimum width this component may be shrunk to.
   * @param y The minimum height this component may be shrunk to.
   */
 public ColorComponent(Color c,int x,int y)
 {color=c; minsize=new Dimension(x,y);}
}
