/*
 * Window that reports on a running task: a rubric, a fixed count of short status lines, an
 * optional scrolling log, an optional Stop button and a Close button. The worker updates it
 * through setshort and add and polls isStopping, since Stop only raises a flag. error leaves the
 * window open and swaps Stop for Close, while done hides and disposes it at once.
 */
package util.gui;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import util.StatusInfo;
import util.application.Application;
import util.application.ApplicationDestroyedException;

/** A class that displays the status of a process */
public class StatusFrame extends GridBagFrame implements StatusInfo 
{
	private final JLabel label;
	private final JLabel[] shortstatus;
	private final int statuslines;
	private final JTextArea longstatus;
	private final JButton closebutton;
	private final JButton stopbutton;
	private boolean done=false, error=false;
	private long millis=-System.currentTimeMillis();
	public boolean stopping=false;

	// Clear the long status
	public void clear() {
		if(longstatus!=null) longstatus.setText("");
	}

	// Set short status line
	public void setshort(int n, String s) {
		// With no status lines the array is null, but every n of 0 or more is rejected here before
		// it is touched.
		if(n>=statuslines) throw new ArrayIndexOutOfBoundsException(
			  "No status line #"+n+" in this status frame; max = "+(statuslines-1));
		shortstatus[n].setText(s);
	}

	// Append to long message
	public void add(String s) {
		// Without an initial message there is no log and text is dropped; the leading newline puts
		// each entry below the previous text.
		if(longstatus!=null)
		  longstatus.append("\n"+s);
	}

	// Done display
	public void done() {
		done=true;
		setVisible(false);
		dispose();
	}

	// Got an error
	public void error(String msg) {
		// The frame stays open so the message can be read, and Close becomes usable because it
		// starts disabled.
		add(msg);
		error=true;
		closebutton.setEnabled(true);
		if(stopbutton!=null) stopbutton.setEnabled(false);
	}
	public void error(String comment, Exception e) {
		add(comment); 
		add(AppDialog.getExceptionText(e));
		error=true;
		closebutton.setEnabled(true);
		if(stopbutton!=null) stopbutton.setEnabled(false);
	}

	// Constructor
	public StatusFrame(Application application, String title, String rubric, int statuslines,
			   String firststatus, String message, boolean doStoppage) throws ApplicationDestroyedException {
		super(application, title, null);
		addDefaultWindowListener();
		label=obs.makeLabel(rubric, "text");
		this.statuslines=statuslines;
		// Rows run top to bottom: rubric, status lines from 1, log at statuslines+1, separator at
		// statuslines+2, buttons at statuslines+3.
		add(label, 0, 0, 9, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, 6, 6, 0, 6);
		if(statuslines>0) {
			shortstatus=new JLabel[statuslines];
			for(int i=0; i<statuslines; ++i) {
				// Later lines start as a single space rather than empty text so each label keeps a
				// text height in the packed layout.
				shortstatus[i]=obs.makeLabel(i==0?firststatus:" ", "text");
				add(shortstatus[i], 0,i+1, 9,1, GridBagConstraints.HORIZONTAL,
				    GridBagConstraints.NORTHWEST, 0,0, 6,6,0,6);
			}
		}else{
			shortstatus=null;
		}
		if(message!=null) {
			longstatus=obs.makeTextArea(message, "text", false);
			longstatus.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));  // To get view border
			longstatus.setRows(12);
			longstatus.setColumns(50);
			add(obs.makeScrollable(longstatus, true), 0,statuslines+1, 9,1,
		    	    GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1,1, 6,6,0,6);
		}else{
			longstatus=null;
		}
		closebutton=obs.makeButton("Close");
		stopbutton=doStoppage?obs.makeButton("Stop"):null;
		// Close stays disabled until error enables it; a normal finish goes through done instead.
		closebutton.setEnabled(false);
		ActionListener actionListener=new
		  ActionListener() {
		    public void actionPerformed(ActionEvent e) {
				Object o=e.getSource();
				  if(o==stopbutton) {
					// Stop is ignored once an error or done has happened, and it only sets the
					// flag the worker must check.
					if(!error && !done) {
						stopping=true;
						add("Stopping as soon as possible");
					}
				} else if(o==closebutton) {
						setVisible(false);
						dispose();
				}
		   }
		};
		closebutton.addActionListener(actionListener);
		// stopbutton is null without doStoppage, so the listener and the layout slot are added
		// only then.
		if(doStoppage) stopbutton.addActionListener(actionListener);
		add(new Line3D(), 0, statuslines+2, 9, 1, GridBagConstraints.HORIZONTAL,
		    GridBagConstraints.NORTHWEST, 0, 0, 6,0,0,0);
	
		if(doStoppage)
			add(stopbutton, 1,statuslines+3, 1, 1, 
				GridBagConstraints.NONE, GridBagConstraints.CENTER,
				1,0, 6,6,6,6);

		add(closebutton, 2, statuslines+3, 1, 1, 
		    GridBagConstraints.NONE, GridBagConstraints.CENTER,
		    1,0, 6,6,6,6);
		pack();
		resizemax(getSize().width, getSize().height);
		setVisible(true);
	}

	// Check if user stopping
	public boolean isStopping() { return stopping; }
}
