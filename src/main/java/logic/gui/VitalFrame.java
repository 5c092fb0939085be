/*
 * Frame whose window menu starts with an item that gathers every InterpretationSetFrame of the
 * application, asks once for confirmation and disposes them all. The items GridBagFrame adds
 * follow after a separator.
 */
package logic.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.container.Array_ApplicationWindow;
import util.gui.AppDialog;
import util.gui.GridBagFrame;

public class VitalFrame extends GridBagFrame
{
	public void buildWindowMenu(boolean clear)
	{
		JMenu wmenu=getWindowMenu();
		if (wmenu==null)
		{
			return;
		}
		if (clear)
		{
			wmenu.removeAll();
		}

		AbstractButton obtn;

		obtn=obs.addItem(wmenu, "Close all model/interpretation windows");
		obtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean allSaved = true;
				int nwin = 0;
				StringBuffer sb = new StringBuffer();
				Array_ApplicationWindow wins = app.getWindows();
				Array_ApplicationWindow winsToClose = new Array_ApplicationWindow();
				// Matches are collected under the list lock; the dialog and disposal run later on
				// the separate winsToClose list.
				synchronized(wins)
				{
					int size = wins.size();
					for (int i = 0; i < size; i++)
					{
						if (wins.get(i) instanceof InterpretationSetFrame)
						{
							++nwin;
							// One buffer goes to every window's isSaved, and its contents are
							// appended to the question.
							boolean winSaved = wins.get(i).isSaved(sb);
							allSaved &= winSaved;
							winsToClose.add(wins.get(i));
						}
					}
				}
				
				if (nwin == 0)
				{
					Toolkit.getDefaultToolkit().beep();
				}
				else try
				{
					if(AppDialog.ask(VitalFrame.this,
							VitalFrame.this.getName(),
							"Do you really want to close "+(nwin>1?nwin+" windows":"one window")+"?\n"+sb,
							"Yes, close them",
							"No, don't close them"
					))
					{
						for (int i= 0; i < nwin; ++i)
						{
							winsToClose.get(i).dispose();
						}
					}
				}
				catch (ApplicationDestroyedException ade) {}
			}
		});
		wmenu.addSeparator();
		
		// Passing false keeps the item and separator added above instead of clearing the menu
		// again.
		super.buildWindowMenu(false);
	}

	public VitalFrame(Application app, String n, JMenu submenu)
	throws ApplicationDestroyedException
	{
		super(app, n, submenu);
	}
}
