package util.gui;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import util.ProgramError;
import util.application.Application;

/**
 * A <CODE>{@linkplain GridBagLayout}</CODE> manager for a JPanel.
 * Works analogously to {@link GridBagFrame}, but for panel components.
 */
public class GridBagPanel extends JPanel implements GridBagEnhanced {
	private final GridBagLayout gridbag;
	private Cursor savedCursor;
	private int sleepcount = 0;
	
	/**
	 * Adds a component to the panel using the given constraints.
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
		// Builds fresh constraints on each call; setConstraints stores its own copy for the
		// component.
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
		// Insets are set only when their sum is positive; otherwise the default zero insets apply.
		if (top+bottom+left+right > 0)
			gbcons.insets = new Insets(top,left,bottom,right);
		((GridBagLayout)getLayout()).setConstraints(component,gbcons);
		// The single-argument call resolves to the inherited Container.add, not to one of these
		// overloads, so there's no recursion.
		add(component);
	}
	@SuppressWarnings("unused")
	public void add(final JComponent component,
							  final int gridx, final int gridy,
							  final int width, final int height,
						      final int top, final int left,
							  final int bottom, final int right) {
		// No fill, NORTHWEST anchor and zero weights, with the given insets.
		add(component, gridx, gridy, width, height, GridBagConstraints.NONE,
				GridBagConstraints.NORTHWEST,0.0,0.0, top, left, bottom, right);
	}
	public void add(final JComponent component,
							  final int gridx, final int gridy,
							  final int width, final int height) {
		add(component, gridx, gridy, width, height, GridBagConstraints.NONE,
				GridBagConstraints.NORTHWEST,0.0,0.0, 0, 0, 0, 0);
	}

	/**
	 * Replaces the cursor with a "sleep" cursor, using a reference count
	 * to allow for sleepcursor calls which are not nested, but sequential.
	 * The <CODE>sleepcursor</CODE> and <CODE>restorecursor</CODE> calls
	 * must be matched, but not necessarily nested.
	 * @see #restorecursor
	 */
	public void sleepcursor() {
		// The cursor is saved only when the count goes from 0 to 1. Later nested or overlapping
		// calls just count.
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
		// The saved cursor comes back only when every sleep has been matched. One restore too many
		// throws.
		sleepcount--;
		if (sleepcount == 0) {
			setCursor(savedCursor);
			savedCursor = null;
		} else if (sleepcount < 0)
			throw new ProgramError("Sleep cursor not activated");
	}

	@SuppressWarnings("unused")
	public GridBagPanel(final Application app) {
		// The cast in add relies on the layout set here staying a GridBagLayout.
		setLayout(gridbag = new GridBagLayout());
	}
}
