package util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * This class implements a coloured rule (i.e. thin line) consisting
 * of two separate lines - a black line on top, a white line underneath.
 * The line spans the full width of the component.
 */
@SuppressWarnings("serial")
public class Line3D extends JComponent {
	/**
	 * Two rows high: black on row 0 and white on row 1.
	 */
	private final static Dimension minsize = new Dimension(1,2);
	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(Color.black);
		// Spans the whole component width, with no indent.
		g.drawLine(0,0,d.width,0);
		g.setColor(Color.white);
		g.drawLine(0,1,d.width,1);
	}
	public Dimension minimumSize() { return minsize; }
	public Dimension preferredSize() { return minsize; }
}
