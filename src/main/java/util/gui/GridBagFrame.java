package util.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import util.ProgramError;
import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;
import util.application.ApplicationWindow;
import util.container.Array_ApplicationWindow;

/** 
 * Provides basic behavior and appearance common to the
 * application frames (windows), including an optional `Window' menu
 * listing all windows of the application.
 * Uses a <CODE>{@link GridBagLayout}</CODE> layout manager.
 */
public class GridBagFrame extends ApplicationFrame
				implements GridBagEnhanced {
	private final GridBagLayout gridbag;
	protected final Application app;
	protected final PreferenceObserver obs;
	private final JMenu windowmenu;
	private final Observer menumaker;
	private Cursor savedCursor;
	private int sleepcount = 0;
	
	/**
	 * Ctrl+1 to Ctrl+9. Only the first nine windows in the Window menu get an accelerator; later
	 * entries get none.
	 */
	protected static final KeyStroke shortcuts[] = {
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_1,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_2,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_3,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_4,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_5,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_6,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_7,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_8,InputEvent.CTRL_MASK),
		KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_9,InputEvent.CTRL_MASK),
	};

	/**
	 * Unregisters the window-menu observer and the preference observer before releasing the frame,
	 * so neither keeps updating a disposed frame.
	 */
	public void dispose() {
		System.out.println("In GridBagFrame.dispose()...");
		if (menumaker != null) app.deleteWindowObserver(menumaker);
		obs.dispose();
		super.dispose();
	}

	public PreferenceObserver getObserver() { return obs; }
	public JMenu getWindowMenu() { return windowmenu; }

	/**
	 * Fills the Window menu with one item per application window, in list order. Pass delitems as
	 * true to clear old items first; with false, new items are appended. Does nothing when the
	 * frame has no window menu.
	 */
	protected void buildWindowMenu(boolean delitems) {
		if (windowmenu == null) return;
		final Array_ApplicationWindow windows = app.getWindows();
		// Holds the window list's lock so that its size and entries can't change while the items
		// are built.
		synchronized(windows) {
			if (delitems) windowmenu.removeAll();
			for (int i = 0; i < windows.size(); i++) {
				final ApplicationWindow child = windows.get(i);
				JMenuItem cur = obs.addItem(windowmenu, child.getTitle());
				// Item i gets shortcut i, so window 0 gets Ctrl+1 and window 8 gets Ctrl+9.
				if (i < shortcuts.length) cur.setAccelerator(shortcuts[i]);
				// Each listener captures its own window, so choosing the item always shows that
				// window.
				cur.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						child.show();
					}
				});
			}
		}
	}

	public final Action actCloseWindow = new
		Act("Close this window") {
			public void perform() {
				GridBagFrame.this.dispose();
			}
		};

	/**
	 * The label uses the application name as it is when the frame is constructed.
	 */
	public final Action actQuitIfConfirmed = new 
		Act("Quit "+getApplication().getName()) {
			public void perform() {
				getApplication().quitIfConfirmed(GridBagFrame.this);
			}
		};

	/**
	 * Constructs a <CODE>GridBagFrame</CODE> with the given
	 * title and with the supplied window menu.
	 * @param app			the application itself.
	 * @param title			the title of the frame.
	 * @param windowmenu	the `Window' menu for this frame, or <CODE>null</CODE>.
	 */
	public GridBagFrame(Application app, String title, JMenu windowmenu)
				throws ApplicationDestroyedException {
		super(app, title);
		this.app = app;
		this.windowmenu = windowmenu;
		// The layout caps preferred and minimum sizes at the screen size read here. It doesn't
		// follow later screen changes.
		gridbag = new GridBagLayoutMaxSize(getToolkit().getScreenSize());
		obs = new PreferenceObserver(this,app.getPreferences());
		setBackground(java.awt.Color.lightGray);
		getContentPane().setLayout(gridbag);
		// The title-bar close button does nothing on its own. Closing needs a listener such as the
		// one from addDefaultWindowListener, which asks for confirmation.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		if (windowmenu != null) {
			windowmenu.setFont(app.getPreferences().getFont("menu"));
			// Rebuilds this frame's menu whenever the window list changes. Once this frame is no
			// longer in the list, the observer detaches itself.
			menumaker = new Observer() {
				public void update(Observable app, Object arg) {
					final Array_ApplicationWindow windows
										= (Array_ApplicationWindow) arg;
					boolean found = false;
					for (int i = 0; i < windows.size(); i++) {
						if (windows.get(i) == GridBagFrame.this){
							found = true;
							break;
						}
					}
					// Passes true so the old items are removed before the list is added again,
					// avoiding duplicates.
					if (found) buildWindowMenu(true);
					else {
						app.deleteObserver(this);
					}
				}
			};
			app.addWindowObserver(menumaker);
			// Fills the menu from the windows present now. The menu is still empty, so nothing
			// needs removing.
			buildWindowMenu(false);
		} else menumaker = null;
	}
	
	public void finalize() {
		System.out.println("GridBagFrame finalized: "+this);
	}

	/**
	 * Adds a component to the content pane using the given constraints.
	 * @param component	the component to add.
	 * @param gridx		the horizontal grid position.
	 * @param gridy		the vertical grid position.
	 * @param width			the number of columns spanned by the component.
	 * @param height		the number of rows spanned by the component.
	 * @param fillmode		fill specifier.
	 * @param alignment		anchor specifier within an area.
	 * @param weightx		horizontal weight.
	 * @param weighty		vertical weight.
	 * @param top			top inset.
	 * @param left			left inset.
	 * @param bottom		bottom inset.
	 * @param right			right inset.
	 */
	public void add(final JComponent component,
							  final int gridx, final int gridy,
							  final int width, final int height,
							  final int fillmode,
							  final int alignment,
							  final double weightx, final double weighty,
						      final int top, final int left,
							  final int bottom, final int right) {
		final GridBagConstraints gbcons = new GridBagConstraints();
		// gridx is the horizontal position and gridy the vertical one.
		gbcons.gridx = gridx;
		gbcons.gridy = gridy;
		gbcons.gridwidth = width;
		gbcons.gridheight = height;
		gbcons.fill = fillmode;
		gbcons.anchor = alignment;
		gbcons.weightx = weightx;
		gbcons.weighty = weighty;
		// Insets are replaced only when their sum is positive. Otherwise the default zero insets
		// from GridBagConstraints stay.
		if (top+bottom+left+right > 0)
			gbcons.insets = new Insets(top,left,bottom,right);
		((GridBagLayout)getContentPane().getLayout())
			.setConstraints(component,gbcons);
		getContentPane().add(component);
	}
	
	/**
	 * No fill, NORTHWEST anchor and zero weights: the component keeps its preferred size and takes
	 * no extra space.
	 */
	public void add(final JComponent component,
							  final int gridx, final int gridy,
							  final int width, final int height,
						      final int top, final int left,
							  final int bottom, final int right) 
		{ add(component, gridx, gridy, width, height, GridBagConstraints.NONE,
				GridBagConstraints.NORTHWEST,0.0,0.0, top, left, bottom, right); }

	public void add(final JComponent component,
							  final int gridx, final int gridy,
							  final int width, final int height) 
		{ add(component, gridx, gridy, width, height, GridBagConstraints.NONE,
				GridBagConstraints.NORTHWEST,0.0,0.0, 0, 0, 0, 0); }

	/**
	 * Replaces the cursor with a "sleep" cursor, using a reference count
	 * to allow for sleepcursor calls which are not nested, but sequential.
	 * The <CODE>sleepcursor</CODE> and <CODE>restorecursor</CODE> calls
	 * must be matched, but not necessarily nested.
	 * @see #restorecursor
	 */
	public void sleepcursor() {
		// Only the first of overlapping calls saves the cursor. For example, after two sleeps and
		// one restore the wait cursor stays, and the second restore brings back the cursor saved
		// at count 1.
		sleepcount++;
		if (sleepcount == 1) {
			savedCursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/**
	 * Restores the cursor saved before a call to
	 * {@link #sleepcursor}, when it was replaced by a `sleep cursor'.
	 */
	public void restorecursor() {
		// An unmatched restore drops the count below zero and throws, and the count stays negative
		// afterwards.
		sleepcount--;
		if (sleepcount == 0) {
			setCursor(savedCursor);
			savedCursor = null;
		} else if (sleepcount < 0)
			throw new ProgramError("Sleep cursor not activated");
	}

	/**
	 * Resizes the window to the given size, limited to the
	 * actual screen size.
	 * @param width		the maximum width desired.
	 * @param height	the maximum height desired.
	 * @see #getToolkit
	 */
	public void resizemax(int width, int height) {
		// Each dimension is clamped separately. For example, asking for 2000x500 on a 1920x1080
		// screen gives 1920x500.
		Dimension scrsize = getToolkit().getScreenSize();
		setSize((width < scrsize.width) ? width : scrsize.width,
				(height < scrsize.height) ? height : scrsize.height);
	}

	/**
	 * Maximizes a window to fill the entire screen.
	 * @see #getToolkit
	 */
	public void maximize() {
		Dimension scrsize = getToolkit().getScreenSize();
		setSize(scrsize.width, scrsize.height);
	}

	/**
	 * Adds a window listener which calls <CODE>closeIfConfirmed</CODE>
	 * when the window is being closed.
	 */
	public void addDefaultWindowListener() {
		addWindowListener(new WindowAdapter() {
							public void windowClosing(WindowEvent e) {
								closeIfConfirmed();
							}
						  });
	}
}
