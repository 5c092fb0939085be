/*
 * Draws a one-line heading for an interpretation node as a light blue bar with the text from
 * getTitle. getPreferredSize and getPreferredHeight measure with the heading font metrics from the
 * shared display preferences, padded by the spacing constants, so they agree with the bar that
 * paint fills.
 */
package logic.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import logic.reasoning.InterpretationNode;

import util.ProgramError;

public class InterpretationTitleRenderer {

  private static final Color backgroundColor = new Color(176,176,255);
  private static final Color textColor       = Color.black;
  
  /**
   * Padding around the title text; the size methods and paint add each value on both sides.
   */
  private static final int XSPACING   = 4;
  private static final int YSPACING   = 3;

  private final InterpretationDisplayPreferences idprefs;

  public Dimension getPreferredSize(InterpretationNode node,
				    int number,
				    int total,
				    int layertype) {
    // Width is the rendered title plus padding on both sides: a 200-pixel title gives 208 pixels,
    // and the height is the font height plus 6.
    return new Dimension(idprefs.headingfm.stringWidth(getTitle(node, number, total, layertype, idprefs.useUnicode))+XSPACING*2,
			 idprefs.headingfm.getHeight()+YSPACING*2);
  }

  public int getPreferredHeight(InterpretationNode node,
				int number,
				int total,
				int layertype) {
    // Independent of node, number, total and layertype, because every title uses the same heading
    // font.
    return idprefs.headingfm.getHeight()+YSPACING*2;
  }

  public void paint(Graphics g, int x, int y,
		    InterpretationNode node,
		    int number,
		    int total,
		    int layertype) {
    Rectangle r = g.getClipBounds();
    g.setColor(backgroundColor);
    // The bar is r.x+r.width wide starting at x, so it reaches past the clip's right edge whenever
    // x is not negative.
    g.fillRect(x, y, r.x+r.width, idprefs.headingfm.getHeight()+YSPACING*2);
    g.setColor(textColor);
    g.setFont(idprefs.headingfont);
    g.drawString(getTitle(node, number, total, layertype, idprefs.useUnicode),
		 x+XSPACING,
		 y+idprefs.headingfm.getAscent()+YSPACING);
  }

  /**
   * Static and package-visible, so callers can build a title without a renderer; unicode is passed
   * on to the toString of splitpath and split.
   */
  static final String getTitle(InterpretationNode node,
			       int number,
			       int total,
			       int layertype,
			       boolean unicode) {
    StringBuffer buf = new StringBuffer();
    // number is zero-based but shown one-based, so number 0 of total 5 starts the title with [1/5]
    // followed by two spaces.
    buf.append("[").append(String.valueOf(number+1)).append("/").append(total).append("]  ");
    // node is only read for KIND_NORMAL. KIND_INITIAL_CONTRADICTION, KIND_INITIAL and
    // KIND_INITIAL_FINAL label the initial interpretation and KIND_LEAST_UPPER_BOUND the least
    // upper bound; any other value throws.
    switch (layertype) {
    case InterpretationList.KIND_NORMAL:
      // A node without a split is labelled by isFinal; a node with a split also shows the next
      // split and previousGoodness.
      if (node.split==null) {
	buf.append(node.isFinal ? "Final:  " : "Nonfinal:  ");
	buf.append(node.splitpath.toString(unicode));
      } else {
	buf.append("Splittable:  ").append(node.splitpath.toString(unicode));
	buf.append(" -- next split: ").append(node.split.toString(unicode));
	buf.append(" (goodness ").append(node.previousGoodness).append(")");
      }
      return buf.toString();
    case InterpretationList.KIND_INITIAL_CONTRADICTION:
      buf.append("CONTRADICTION:  Initial interpretation (the first approximation of the set of models)");
      return buf.toString();
    case InterpretationList.KIND_INITIAL:
      buf.append("Nonfinal:  Initial interpretation (the first approximation of the set of models)");
      return buf.toString();
    case InterpretationList.KIND_INITIAL_FINAL:
      buf.append("Final:  Initial interpretation (the first approximation of the set of models)");
      return buf.toString();
    case InterpretationList.KIND_LEAST_UPPER_BOUND:
      buf.append("Least upper bound of all models (all models must be instances of this interpretation)");
      return buf.toString();
    default:
      throw new ProgramError("Can't happen");
    }
  }

  public InterpretationTitleRenderer(InterpretationDisplayPreferences idprefs) {
    super();
    this.idprefs = idprefs;
  }

}
