/*
 * Paints a horizontal line along the top pixel row in a fixed colour, dark grey unless given, and
 * reports a 1-by-1 minimum and preferred size.
 */
package util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Generates a horizontal line in a window.
 */
@SuppressWarnings("serial")
public class Line2D extends JComponent {

	private final static Dimension minsize = new Dimension(1,1);

	private final Color color;
	private final int indent;

	public void paint(Graphics g) {
		g.setColor(color);
		// The end point is width minus twice the indent, so width 100 and indent 10 give a line
		// from x=10 to x=80.
		g.drawLine(indent, 0, getSize().width-2*indent, 0);
	}

	public Dimension minimumSize() { return minsize; }
	public Dimension preferredSize() { return minsize; }

	public Line2D(Color color, int indent) {
		this.color = color;
		this.indent = indent;
	}
	public Line2D(int indent) { this(Color.darkGray,indent); }
	public Line2D() { this(Color.darkGray,0); }
}
