/*
 * Builds the "VITAL" menu that any GridBagFrame can add, reaching the application, its preferences
 * and its window list through that frame. The fixed actions open a logic window, open the
 * preferences window, list threads or run debugging checks. Below them sits one radio item per
 * installed Swing look and feel. Choosing one installs it and then refreshes every application
 * window, the same way the window-validation action does.
 */
package logic.gui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import util.application.ApplicationDestroyedException;
import util.ThreadLister;
import util.container.Array_ApplicationWindow;
import util.gui.Act;
import util.gui.GUIPreferences;
import util.gui.GridBagFrame;
import util.gui.PreferenceObserver;

public class VITALMenu extends JMenu
{
	/**
	 * Frame the menu belongs to; every action reaches the application through it.
	 */
	final GridBagFrame frame;

	public final Action actNewLogicFrame = new Act("New logic window")
	{
		public void perform()
		{
			try
			{
				// If construction throws ApplicationDestroyedException, no window opens and the
				// action ends quietly.
				new LogicFrame(frame.getApplication());
			}
			catch (ApplicationDestroyedException e)
			{
				return;
			}
		}
    };

	public final Action actPreferences = new Act("Preferences")
	{
		public void perform()
		{
			try
			{
				// t0 starts as minus the start time, so adding the end time leaves the elapsed
				// milliseconds; a start of 1000 and an end of 1250 print "Prefs: 250".
				long t0 =-System.currentTimeMillis();
				new VITALPreferencesFrame(frame.getApplication());
				t0+=System.currentTimeMillis();
				System.out.println("Prefs: "+t0);
			}
			catch (ApplicationDestroyedException e)
			{
				return;
			}
		}
	};
		
	public final Action actListThreads = new Act("List all threads (to standard output)")
	{
		public void perform()
		{
			ThreadLister.listAllThreads(System.out);
		}
	};
	
//Debugging stuff
	public final Action actValidateWindows = new Act("Debugging:  Validate windows")
	{
		public void perform()
		{
			Array_ApplicationWindow wins=frame.getApplication().getWindows();
			// The window list stays locked while it is walked, so the cached size and the indexes
			// stay consistent with other code that synchronizes on the same list.
			synchronized(wins)
			{
				for (int i=0, size=wins.size(); i<size; i++)
				{
					Container win=(Container) wins.get(i);
					// Re-creates the UI delegates of the whole component tree; invalidate and
					// validate then force a fresh layout before the repaint.
					SwingUtilities.updateComponentTreeUI(win);
					win.invalidate();
					win.validate();
					win.repaint();
				}
			}
		}
	};
	

	public final Action actGC = new Act("Debugging:  Garbage collection")
	{
		public void perform()
		{
			System.gc();
		}
	};

	
	public final Action actEmptyWindow = new Act("Debugging:  Open and close GridBagFrame")
	{
		public void perform()
		{
			try
			{
				// A throwaway frame is packed, shown and disposed at once, and then a garbage
				// collection is requested.
				GridBagFrame gbf=new GridBagFrame(frame.getApplication(), "xyzzy", null);
				gbf.add(new JLabel("text"),
					0, 0, 9, 1,
					GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
					0,0, 6,6, 0,6);
				gbf.pack();
				gbf.setVisible(true);
				gbf.dispose();
			}
			catch (util.application.ApplicationDestroyedException ade)
			{
			}
			System.gc();
		}
	};
		
		
	public VITALMenu(final GridBagFrame frame)
	{
		super("VITAL");
		this.frame=frame;

		GUIPreferences prf=frame.getApplication().getPreferences();
		PreferenceObserver obs=frame.getObserver();

		// The menu font comes from the "menu" preference, and each look-and-feel item below gets
		// the same font.
		setFont(prf.getFont("menu"));

		// Items go through the frame's observer rather than being added directly; separators split
		// them into main, thread, debugging and look-and-feel groups.
		obs.addItem(this, actNewLogicFrame);
		obs.addItem(this, actPreferences);
		addSeparator();
		obs.addItem(this, actListThreads);
		addSeparator();
		obs.addItem(this, actValidateWindows);
		obs.addItem(this, actGC);
		obs.addItem(this, actEmptyWindow);
		addSeparator();
		
		UIManager.LookAndFeelInfo[] lnfs=UIManager.getInstalledLookAndFeels();
		ButtonGroup gr=new ButtonGroup();
		// Each installed look and feel gets a radio item; the ButtonGroup keeps at most one
		// selected, and the item whose name matches the current look and feel starts selected.
		for (final UIManager.LookAndFeelInfo info :lnfs)
		{
			final JRadioButtonMenuItem item = (JRadioButtonMenuItem) add(new JRadioButtonMenuItem(info.getName()));
			item.setFont(prf.getFont("menu"));
			item.setSelected(UIManager.getLookAndFeel().getName().equals(info.getName()));
			gr.add(item);
			item.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try
					{
						// The listener also fires for the item being deselected, so only the newly
						// selected item loads its look and feel.
						if (item.isSelected())
						{
							UIManager.setLookAndFeel(info.getClassName());
							update_all();
						}
					}
					catch (Exception exc)
					{
						// Any failure while loading or refreshing disables this item, and the
						// cursor is still reset afterwards.
						item.setEnabled(false);
						System.err.println("Could not load LookAndFeel: "+item.getText());
					}
					frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				private void update_all()
				{
					Array_ApplicationWindow wins=frame.getApplication().getWindows();
					synchronized(wins)
					{
						for (int i=0, size=wins.size(); i<size; i++)
						{
							Container win=(Container) wins.get(i);
							SwingUtilities.updateComponentTreeUI(win);
							win.invalidate();
							win.validate();
							win.repaint();
						}
					}
				}
			});
		}
	}
}
