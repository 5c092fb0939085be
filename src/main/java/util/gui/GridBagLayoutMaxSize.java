package util.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;

/** 
 * A specialized derivation of the <CODE>{@link GridBagLayout}</CODE> class
 * with specified maximum frame sizes.
 */
@SuppressWarnings("serial")
public class GridBagLayoutMaxSize extends GridBagLayout {

	private final Dimension maxsize;
	
	/**
	 * One result object is reused per size kind. The returned Dimension is overwritten on the next
	 * trimmed call, so callers must not keep it.
	 */
	private final Dimension cachePreferredSize = new Dimension();
	private final Dimension cacheMinimumSize = new Dimension();

	/**
	 * Adapts the standard <CODE>GridBagLayout</CODE> algorithm to use
	 * the set maximum size, and trims the frame to this size
	 * if necessary.
	 * @param parent	the container which uses this layout manager.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		// Only dimensions that exceed the maximum are trimmed. With a maximum of 1024x768,
		// 1200x900 becomes 1024x768 and 800x900 becomes 800x768.
		Dimension sz = GetMinSize(parent, GetLayoutInfo(parent, PREFERREDSIZE));
		// If the standard algorithm gives a value less than the
		// maximum, just use this.
		if (sz.height <= maxsize.height && sz.width <= maxsize.width)
			return sz;
		// Otherwise, trim the desired size to the maximum.
		cachePreferredSize.setSize(
			(sz.width <= maxsize.width) ? sz.width : maxsize.width,
			(sz.height <= maxsize.height) ? sz.height : maxsize.height);
		return cachePreferredSize;
	}

	/**
	 * Adapts the standard <CODE>GridBagLayout</CODE> algorithm to use
	 * the set maximum size, and trims the frame to this size
	 * if necessary.
	 * @param parent	the container which uses this layout manager.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		// Same trimming as the preferred size, applied to the minimum size. It writes into its own
		// cached object.
		Dimension sz = GetMinSize(parent, GetLayoutInfo(parent, MINSIZE));
		// If the standard algorithm gives a value less than the
		// maximum, just use this.
		if (sz.height <= maxsize.height && sz.width <= maxsize.width)
			return sz;
		// Otherwise, trim the desired size to the maximum.
		cacheMinimumSize.setSize(
			(sz.width <= maxsize.width) ? sz.width : maxsize.width,
			(sz.height <= maxsize.height) ? sz.height : maxsize.height);
		return cacheMinimumSize;
	}

	/**
	 * Constructs a <CODE>GridBagLayoutMaxSize</CODE>
	 * with a given maximum size.
	 * @param maxsize	the maximum desired size of the managed window.
	 */
	public GridBagLayoutMaxSize(Dimension maxsize) {
		this.maxsize = maxsize;
	}
}
