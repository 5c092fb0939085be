/*
 * Frame showing a long message in a read-only text area above a separator and one button that
 * disposes the frame. The shorter constructors chain down with font name "text" and no line
 * wrapping.
 */
package util.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import util.application.Application;
import util.application.ApplicationDestroyedException;

/** A frame for displaying a message that is a bit too long
    (or complex) for a dialog
*/
public class TextAreaFrame extends GridBagFrame 
{
	public TextAreaFrame(Application app, String title, String message,
			     String buttonName, String fontname) throws ApplicationDestroyedException {
	    this(app, title, message, buttonName, fontname, false);
	}
	public TextAreaFrame(Application app, String title, String message, String buttonName)
	  throws ApplicationDestroyedException {
	  this(app, title, message, buttonName, "text");
	}
	public TextAreaFrame(Application app, String title, String message, String buttonName, String fontname, boolean lineWrap )
	  throws ApplicationDestroyedException {
	  super(app, title, null);
		JButton close=obs.makeButton(buttonName);
		JTextArea text=obs.makeTextArea(message, fontname, false);
		JScrollPane scrollpane = obs.makeScrollable(text, false);
		// With wrapping the bare text area is laid out with no scroll pane, so the text reflows to
		// the frame width; without wrapping the scroll pane holds it.
		JComponent textcomp = lineWrap ? text : scrollpane;
		System.out.println("Using font "+fontname);
		if(lineWrap) {
		    text.setLineWrap(true);
		    text.setWrapStyleWord(true);
		}
		add(textcomp, 0,0, 1,1, GridBagConstraints.BOTH,
		    GridBagConstraints.NORTHWEST, 1,1, 8,8,0,8);
		add(new Line3D(), 0,1, 1,1, GridBagConstraints.HORIZONTAL,
		    GridBagConstraints.NORTHWEST, 1,0, 8,0,0,0);
		add(close, 0,2, 1,1, GridBagConstraints.NONE,
		    GridBagConstraints.CENTER, 1,0, 8,8,8,8);
		close.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			dispose();
		    }
		});
		// Also disposes on window close and gives the button focus whenever the frame is
		// activated.
		addWindowListener(new TextAreaWindowListener(this, close));
		pack();
		resizemax(getSize().width, getSize().height);
		show();
		// Whatever font fontname chose, the text ends up bold SansSerif 12 after the frame is
		// shown; revalidate relays the area out for the new font, though the frame keeps its
		// packed size.
		text.setFont(new Font("SansSerif", Font.BOLD, 12));
		text.revalidate();
	}
}
