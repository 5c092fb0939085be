/*
 * Closing the window disposes the frame, and each activation moves keyboard focus to the given
 * button.
 */
package util.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

class TextAreaWindowListener extends WindowAdapter {
	private final JButton okButton;
	private final TextAreaFrame frame;
	public void windowClosing(WindowEvent e) {
		frame.dispose();
	}
	public void windowActivated(WindowEvent e) {
		okButton.requestFocus();
	}
	public TextAreaWindowListener(TextAreaFrame frame, JButton okButton) {
		this.okButton=okButton;
		this.frame=frame;
	}
}
