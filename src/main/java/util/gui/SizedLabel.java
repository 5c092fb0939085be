/*
 * Right-aligned label whose preferred and minimum sizes all return one Dimension, recomputed in
 * place on each font change as the width of mywidth nines by one line height.
 */
package util.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

public class SizedLabel extends JLabel {

  public void setFont(Font font) {
    super.setFont(font);
    FontMetrics fontMetrics = getFontMetrics(font);
    // setFont can run inside the JLabel constructor before mysize is assigned, hence the null
    // check; substring keeps the last mywidth of the 30 nines, so mywidth must be 0 to 30, e.g. 4
    // measures "9999".
    if(mysize != null)
      mysize.setSize(fontMetrics.stringWidth("999999999999999999999999999999".substring(30- mywidth)),
		     fontMetrics.getHeight());
  }
  public Dimension preferredSize() {
    return mysize == null ? super.preferredSize() : mysize;
  }
  public Dimension minimumSize() {
    return preferredSize();
  }
  public Dimension getMinimumSize() {
    return preferredSize();
  }
  public Dimension getPreferredSize() {
    return preferredSize();
  }
  public SizedLabel(String text, Font font) {
    this(text, font, 4);
  }
  public SizedLabel(String text, Font font, int width) {
    super(text, RIGHT);
    mywidth = width;
    mysize = new Dimension();
    setFont(font);
  }
  private final Dimension mysize;
  private final int mywidth;
}
