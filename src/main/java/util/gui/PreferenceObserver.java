/*
 * Keeps one container's fonts in step with a preference manager and builds components that start
 * out with the preferred fonts. The constructor registers this object with the preferences, and
 * each notification runs updatePreferences, which refreshes the frame's menu bar (if any), walks
 * the container's component tree and then revalidates it. Components built with a font name other
 * than "text" are recorded in a component-to-preference map, so later walks give them that font
 * and not the default. Buttons and menu items tied to an Action follow its name and enabled state.
 * dispose removes the registration, after which preference changes no longer reach this container.
 */
package util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * This class is an observer of {@link GUIPreferences}, which propagates
 * changes to component properties.  Changes to the font, in particular,
 * are automatically propagated to components of the display.
 */
public class PreferenceObserver implements Observer {
	/**
	 * Padding in pixels on every side inside the status bar's bevel border.
	 */
	private static final int SPACING = 2;
	/**
	 * Combined with the key code in every addItem overload that takes a key, so 'S' gives Ctrl+S.
	 */
	static final int COMMAND_MODIFIER = InputEvent.CTRL_MASK;

	/**
	 * Root of the tree walked on each update; when it is a JFrame its menu bar is refreshed as
	 * well.
	 */
	private final Container container;

	/** Preference manager maintained by the GUI */
	final GUIPreferences preferences;

	/** Specification of non-default preferences for individual nodes */
	private Map nonstandard;
	
	/**
	 * Stops notifications, so later preference changes leave this container's fonts as they are.
	 */
	public void dispose() {
		System.out.println("In PreferenceObserver.dispose()...");
		preferences.deleteObserver(this);
	}
	/**
	 * Deregisters again on garbage collection, so it can run after dispose has already removed
	 * this observer.
	 */
	public void finalize() {
		preferences.deleteObserver(this);
	}
	
	/**
	 * The map is created on the first call; a second call for the same component replaces its
	 * earlier preference name.
	 */
	public void associate(final JComponent comp,
						  final String preferenceName) {
		if (nonstandard == null)
			nonstandard = new HashMap();
		nonstandard.put(comp, preferenceName);
	}

	/**
	 * Updates the GUI when preferences are changed.
	 * Changes in font are propagated to the menu bar, to the standard
	 * text components and to components associated with a
	 * specific font preference.
	 * @param o	the preference manager.
	 * @param arg	the property changed.
	 */
	public void update(Observable o, Object arg) { updatePreferences(); }

	/**
	 * The menu bar gets the "menu" font here because the tree walk below only sets fonts on
	 * labels, buttons, combo boxes, check boxes and associated components, never on menus or menu
	 * items.
	 */
	public void updatePreferences() {
		if (container instanceof JFrame && ((JFrame) container).getJMenuBar() != null) {
			updatePreferences(((JFrame) container).getJMenuBar(),
						 preferences.getFont("menu"));
		
			((JFrame) container).getJMenuBar().invalidate();
		}

		// Fonts are changed first, then the layout is marked stale and redone so the new text
		// sizes take effect.
		updatePreferences(container);
		System.out.println("Invalidating " + container);
		container.invalidate();
		System.out.println("Validating " + container);
		container.validate();
	}

	/**
	 * Sets the font on the bar and each top-level menu, then recurses into every menu to reach its
	 * items.
	 */
	private void updatePreferences(final JMenuBar bar, final Font font) {
		bar.setFont(font);
		int max = bar.getMenuCount();
		for (int i = 0; i < max; i++)
			bar.getMenu(i).setFont(font);
		for (int i = 0; i < max; i++)
			updatePreferences(bar.getMenu(i), font);
	}

	/**
	 * getItem returns null for separators, which are skipped; the self-check stops endless
	 * recursion on a menu holding itself.
	 */
	private void updatePreferences(final JMenu menu, final Font font) {
		menu.setFont(font);
		int max = menu.getItemCount();
		for (int i = 0; i < max; i++) {
			final JComponent comp = menu.getItem(i);
			if (comp == null) continue;
			if (comp instanceof JMenu && comp != menu) {
				updatePreferences((JMenu)comp,font);
			} else
				comp.setFont(font);
		}
	}

	/**
	 * Holds the container's lock while walking so the child count read once stays in step with the
	 * children fetched.
	 */
	private void updatePreferences(final Container cont) {
		synchronized(cont) {
			final int max = cont.getComponentCount();
			for (int i = 0; i < max; i++) {
				final Component comp = cont.getComponent(i);
				// An associated preference name takes priority over the "text" default for the
				// listed component types.
				String prefname = (nonstandard == null)
									? null : (String) nonstandard.get(comp);
				if (prefname != null) {
					System.err.println("Setting " + comp + " to "
									   + prefname);
					comp.setFont(preferences.getFont(prefname));
					comp.invalidate();
				} else
					if (comp instanceof JLabel || comp instanceof JButton
						|| comp instanceof JComboBox
						|| comp instanceof JCheckBox) {
					comp.setFont(preferences.getFont("text"));
					comp.invalidate();
				}
				// Tab contents are visited through the tabbed pane and again as its children;
				// setting the same font twice gives the same result.
				if (comp instanceof JTabbedPane) {
					final JTabbedPane tabs = (JTabbedPane) comp;
					final int n = tabs.getTabCount();
					for (int j = 0; j < n; j++) {
						final Component tabcomp = tabs.getComponentAt(j);
						if (tabcomp instanceof Container)
							updatePreferences((Container) tabcomp);
					}
				}
				// Recursion continues even after a font was set, so children of a labelled or
				// associated container are still reached.
				if (comp instanceof Container)
					updatePreferences((Container) comp);
			}
		}
	}

	public JButton makeButton(final String name) {
		final JButton result = new JButton(name);
		result.setFont(preferences.getFont("text"));
		return result;
	}

	/**
	 * A null font name means "text"; only other names are associated, since the walk already gives
	 * "text" to buttons.
	 */
	public JButton makeButton(final String name,
							final ActionListener listener,
							final String tip,
							final String fontname) {
		final JButton result = new JButton(name);
		result.setFont(preferences.getFont((fontname == null)?"text":fontname));
		if (tip != null) result.setToolTipText(tip);
		if (fontname != null && !fontname.equals("text"))
			associate(result,fontname);
		if (listener != null) {
			result.addActionListener(listener);
			// For an Action the button also mirrors later name and enabled changes.
			if (listener instanceof Action)
				((Action)listener).addPropertyChangeListener
										(new ActionChangedListener(result));
		}
		return result;
	}

	public JComboBox makeChoice() {
		final JComboBox menu = new JComboBox();
		menu.setEditable(false);
		menu.setFont(preferences.getFont("text"));
		return menu;
	}

	public JLabel makeLabel(final String name) {
		final JLabel result = new JLabel(name);
		result.setFont(preferences.getFont("text"));
		return result;
	}

	/**
	 * fontname must not be null, since equals is called on it.
	 */
	public JLabel makeLabel(final String name, String fontname) {
		final JLabel result = new JLabel(name);
		result.setFont(preferences.getFont(fontname));
		if (!fontname.equals("text")) associate(result,fontname);
		return result;
	}

	public JCheckBox makeCheckBox(final String name, boolean state) {
		final JCheckBox result = new JCheckBox(name,state);
		result.setFont(preferences.getFont("text"));
		return result;
	}

	/**
	 * Always associated, even for "text", because text areas are not among the types the walk
	 * updates by default.
	 */
	public JTextArea makeTextArea(final String name, String fontname,
								  final boolean editable) {
		final JTextArea result = new JTextArea(name);
		result.setFont(preferences.getFont(fontname));
		result.setEditable(editable);
		associate(result,fontname);
		System.out.println("Font is: "+preferences.getFont(fontname));

		return result;
	}

	public JScrollPane makeScrollable(final JComponent comp,
									  final boolean showborder) {
		final JScrollPane result = new JScrollPane
					(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Keeps at least 64 by 64 pixels when a layout falls back to minimum sizes.
		result.setMinimumSize(new Dimension(64,64));
		result.getViewport().add(comp);
		if (!showborder) {
			result.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			result.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// Without a border, the Metal look and feel reads this property to draw the scroll
			// bars as free-standing.
			result.getHorizontalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
			result.getVerticalScrollBar().putClientProperty("JScrollBar.isFreeStanding", Boolean.TRUE);
		}
		return result;
	}

	public JMenuBar makeMenuBar() {
		final JMenuBar result = new JMenuBar();
		result.setFont(preferences.getFont("menu"));
		return result;
	}

	public JLabel makeStatusBar(final Font font) {
		// A single space gives the label a text height before any status text is set; as a JLabel
		// it gets the "text" font on later walks unless associated.
		final JLabel status = new JLabel(" ");
		status.setFont(font);
		status.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING)));
		return status;
	}
	
	public JMenu addMenu(final JMenuBar bar, final String title) {
		final JMenu result = new JMenu(title);
		result.setFont(preferences.getFont("menu"));
		bar.add(result);
		return result;
	}

	public JMenu addMenu(final JMenu parent, final String title) {
		final JMenu result = new JMenu(title);
		result.setFont(preferences.getFont("menu"));
		parent.add(result);
		return result;
	}

	public JMenuItem addItem(final JMenu menu, final String title) {
		final JMenuItem rval = new JMenuItem(title);
		menu.add(rval);
		rval.setFont(preferences.getFont("menu"));
		return rval;
	}

	public JMenuItem addItem(final JMenu menu, final String title,
							 final int key) {
		final JMenuItem rval = new JMenuItem(title);
		menu.add(rval);
		rval.setFont(preferences.getFont("menu"));
		rval.setAccelerator(KeyStroke.getKeyStroke(key,COMMAND_MODIFIER));
		return rval;
	}

	/**
	 * The item is configured from the Action, so it follows the action's name and enabled state
	 * without an extra listener.
	 */
	public JMenuItem addItem(final JMenu menu, final Action proc) {
		final JMenuItem result = menu.add(proc);
		result.setFont(preferences.getFont("menu"));
		return result;
	}
	
	public JMenuItem addItem(final JMenu menu, final Action proc, final int key) {
		final JMenuItem result = menu.add(proc);
		result.setAccelerator(KeyStroke.getKeyStroke(key,COMMAND_MODIFIER));
		result.setFont(preferences.getFont("menu"));
		return result;
	}
	
	/**
	 * Here the title, not the action's name, sets the initial text; the listener then keeps text
	 * and enabled state in step with the action.
	 */
	public JMenuItem addItem(final JMenu menu, final String title,
							 final Action proc) {
		final JMenuItem rval = new JMenuItem(title);
		menu.add(rval);
		rval.setFont(preferences.getFont("menu"));
		rval.addActionListener(proc);
		proc.addPropertyChangeListener(new ActionChangedListener(rval));
		return rval;
	}

	public JMenuItem addItem(final JMenu menu, final String title,
							 final Action proc, final int key) {
		final JMenuItem rval = new JMenuItem(title);
		menu.add(rval);
		rval.setFont(preferences.getFont("menu"));
		rval.setAccelerator(KeyStroke.getKeyStroke(key,COMMAND_MODIFIER));
		rval.addActionListener(proc);
		proc.addPropertyChangeListener(new ActionChangedListener(rval));
		return rval;
	}

	/**
	 * Copies an action's name and enabled changes onto one component; other properties are
	 * ignored.
	 */
	private class ActionChangedListener implements PropertyChangeListener {
		final JComponent component;

		public void propertyChange(PropertyChangeEvent e) {
			String property = e.getPropertyName();
			// Action.NAME is the string "Name", so this matches name changes; the new text goes
			// only to menu items or labels.
			if (e.getPropertyName().equals("Name")) {
				String text = (String) e.getNewValue();
				if (component instanceof JMenuItem)
					((JMenuItem) component).setText(text);
				else if (component instanceof JLabel)
					((JLabel) component).setText(text);
			} else if (property.equals("enabled")) {
				// The enabled property carries a Boolean, unboxed here.
				Boolean enabledState = (Boolean) e.getNewValue();
				component.setEnabled(enabledState.booleanValue());
			}
		}

		ActionChangedListener(final JComponent component) {
			this.component = component;
		}
	}
	
	/**
	 * Fonts are only refreshed by the first notification or an explicit updatePreferences call,
	 * not by construction.
	 */
	public PreferenceObserver(Container container,
							  GUIPreferences prefmgr) {
		this.container = container;
		preferences = prefmgr;
		nonstandard = null;
		prefmgr.addObserver(this);
	}
}
