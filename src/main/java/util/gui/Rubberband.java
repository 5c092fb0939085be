package util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** Gives a component a rubber-band rectangle on which dragging
    the mouse expands or contracts the rectangle.  Releasing the mouse
    reports the rectangle to the callback, or aborts if nothing was dragged.
 */
public class Rubberband implements MouseListener, MouseMotionListener 
{
	/**
	 * Draws with XOR so that drawing the same rectangle a second time erases it, leaving no trace
	 * on the component.
	 */
	private boolean painted=false;
	private final int x, y;
	private int x2, y2;
	private final Graphics g;
	private final Component comp;
	private final RubberbandCallback callback;

	public void mouseClicked(MouseEvent e) {
		System.out.println("Click");
	}

	public void mousePressed(MouseEvent e) {	// Down click
		System.out.println("Press");
	}

	/**
	 * The listeners are removed first, so this instance handles exactly one drag.
	 */
	public void mouseReleased(MouseEvent e) { // Up click
		System.out.println("Release");
		comp.removeMouseListener(this);
		comp.removeMouseMotionListener(this);
		g.setXORMode(Color.black);
		g.setColor(comp.getBackground());
		// The last rectangle must be erased with the same XOR settings it was drawn with.
		if(painted) {
			// Erase the previous rectangle
			g.drawRect(Math.min(x, x2), Math.min(y, y2), Math.abs(x2-x), Math.abs(y2-y));
		}
		g.setPaintMode();
		// A release with no drag in between is reported as an abort.
		if(painted) {
			callback.RubberbandDone(x, y, x2, y2);
		}else{
			callback.RubberbandAbort();
		}
	}

	public void mouseEntered(MouseEvent e) {
		System.out.println("Enter");
	}

	public void mouseExited(MouseEvent e) {
		System.out.println("Exit");
	}

	public void mouseDragged(MouseEvent e) {
		System.out.println("Drag");
		g.setXORMode(Color.black);
		g.setColor(comp.getBackground());
		if(painted) {
			// Erase the previous rectangle
			g.drawRect(Math.min(x, x2), Math.min(y, y2), Math.abs(x2-x), Math.abs(y2-y));
		}
		// The anchor x, y stays fixed; only the far corner follows the mouse. A drag up or left
		// is drawn from the smaller corner with positive width and height.
		painted=true;
		x2=e.getX();
		y2=e.getY();
		g.drawRect(Math.min(x, x2), Math.min(y, y2), Math.abs(x2-x), Math.abs(y2-y));
		g.setPaintMode();
	}

	public void mouseMoved(MouseEvent e) {
		System.out.println("Move");
	}

	/**
	 * Registers itself at once, so creating it starts the rubber band from the given anchor point.
	 */
	public Rubberband(Component comp, RubberbandCallback callback, int x, int y) {
		g=comp.getGraphics();
		this.comp=comp;
		this.callback=callback;
		this.x=x; this.y=y;
		comp.addMouseListener(this);
		comp.addMouseMotionListener(this);
	}
}
