/*
 * Paints a bevelled box for a selectable item: a flat fill, with light and dark edges that swap to
 * show a raised or pressed look.
 */
package logic.gui;

import java.awt.Color;
import java.awt.Graphics;

public class InterpretationSelectionRenderer {
  private static final Color backgroundColor=Color.lightGray;
  private static final Color selectedBackgroundColor=Color.blue;
  private static final Color highlightColor=Color.white;
  private static final Color shadowColor=Color.black;
  private static final int shadowWidth=1;

  public void paint(Graphics g,
                    int x, int y,
                    int width, int height,
                    boolean selected,
                    boolean pressed) {
    // The fill is inset by shadowWidth on every side. For x=0 and width=20, it covers x 1 to 18
    // and leaves room for the edge lines.
    g.setColor(selected ? selectedBackgroundColor : backgroundColor);
    g.fillRect(x+shadowWidth,y+shadowWidth,
               width-shadowWidth-shadowWidth,
               height-shadowWidth-shadowWidth);

    // When pressed, the top and left edges are dark and the bottom and right edges are light,
    // giving a sunken look.
    g.setColor(pressed ? shadowColor : highlightColor);
    g.drawLine(x,y,x+width-1,y);
    g.drawLine(x,y,x,y+height-1);
    g.setColor(pressed ? highlightColor : shadowColor);
    g.drawLine(x+shadowWidth,y+height-shadowWidth,
               x+width-shadowWidth-1,y+height-shadowWidth);
    g.drawLine(x+width-shadowWidth,y+shadowWidth,
               x+width-shadowWidth,y+height-shadowWidth);
  }

  public int getPreferredWidth() { return 20; }
}
