package logic.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Observable;
import java.util.Observer;

import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.scenario.ScenarioContext;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

/**
 * Draws the timelines of one interpretation: a time axis, then rows per declared feature
 * expression as the FeatureDisplay asks (a coloured row for a boolean feature, one row per value
 * otherwise, or a row of value names), an occlusion row per feature when occlusion is shown, and
 * the action bars below. Columns follow the breakpoints exactly as ActionLayout maps them, so the
 * action bars line up with the timelines. Observers are told whenever the sizes may have changed.
 */
public class DefaultInterpretationRenderer extends Observable
		implements InterpretationRenderer, Observer
{
	private static final int XSPACING = 4;
	private static final int YSPACING = 3;
	private static final int TICK = 3;

	private static final int ROW_BOOLEAN = 0;
	private static final int ROW_VALUE = 1;
	private static final int ROW_NAME = 2;
	private static final int ROW_OCCLUSION = 3;

	private final ScenarioContext context;
	private final InterpretationDisplayPreferences idprefs;
	private final FeatureDisplay fd;
	private final int[] breakpoints;

	/**
	 * Columns: the first time point each shows, the last one (-1 for the final column, which runs
	 * to infinity), and whether it starts a breakpoint interval. A collapsed interval has
	 * collapsedSize columns that all show its first time point.
	 */
	private int ncols;
	private int[] colTime;
	private int[] colEnd;
	private boolean[] colFirst;

	/**
	 * Rows: the index into DeclTimelineEFEs, the kind, the value index of a ROW_VALUE row, and the
	 * top of each row; rowTop has one more entry, the bottom of the last row.
	 */
	private int nrows;
	private int[] rowEFE;
	private int[] rowKind;
	private int[] rowValue;
	private int[] rowTop;
	private int[] rowArea;
	private int labelWidth;
	private int axisHeight;

	// InterpretationRenderer

	public Dimension getPreferredSize(InterpretationNode input, ActionLayout rectangles)
	{
		int height = rowTop[nrows];
		if (idprefs.showactions)
			height += YSPACING+rectangles.getPreferredHeight();
		return new Dimension(labelWidth+ncols*idprefs.linewidth+XSPACING, height+YSPACING);
	}

	public void paint(Graphics g, InterpretationNode input, InterpretationNode selected,
					  ActionLayout rectangles)
	{
		final Interpretation inter = input.inter;
		final Interpretation comp = selected == null ? null : selected.inter;
		final int lw = idprefs.linewidth;
		final Rectangle clip = g.getClipBounds();
		// Only the columns inside the clip are drawn.
		int c0 = 0, c1 = ncols;
		if (clip != null) {
			// One extra column on each side covers partly visible columns. The range is clamped to
			// 0..ncols. Example: labelWidth 100, lw 10, clip x 150 width 40 gives c0 4, c1 10.
			c0 = Math.min(ncols, Math.max(0, (clip.x-labelWidth)/lw-1));
			c1 = Math.min(ncols, Math.max(0, (clip.x+clip.width-labelWidth)/lw+1));
		}

		// Time axis: a tick and a label at the start of every interval, where there is room.
		g.setColor(idprefs.tickColor);
		g.setFont(idprefs.timefont);
		// A label is skipped when the previous one, plus spacing, reaches past this tick.
		int lastLabelEnd = Integer.MIN_VALUE;
		for (int c = 0; c < ncols; c++) {
			if (!colFirst[c]) continue;
			int x = labelWidth+c*lw;
			g.drawLine(x, axisHeight-TICK-1, x, axisHeight-1);
			// The final column runs to infinity, so its label is "...".
			String s = colEnd[c] < 0 ? "..." : String.valueOf(colTime[c]);
			if (x >= lastLabelEnd) {
				g.drawString(s, x+1, YSPACING+idprefs.timeascent);
				lastLabelEnd = x+1+idprefs.timefm.stringWidth(s)+XSPACING;
			}
		}
		g.drawLine(labelWidth, axisHeight-1, labelWidth+ncols*lw-1, axisHeight-1);

		for (int r = 0; r < nrows; r++) {
			final NormalFeatureExpression efe = context.DeclTimelineEFEs[rowEFE[r]];
			paintLabel(g, r, efe);
			final int index;
			try {
				// index < 0 means the interpretation has no such feature; the row then keeps only
				// its label.
				index = inter.getindex((TimelineFeature)efe.feature, efe.parameters, 0);
			} catch (NegativeTimeException e) {
				// The time asked for is 0, so a negative time cannot arise.
				throw new ProgramError("Can't happen: "+e);
			}
			if (index < 0) continue;
			if (rowKind[r] == ROW_NAME)
				paintNames(g, r, inter, index);
			else
				paintCells(g, r, efe.getDomain(), inter, comp, index, c0, c1);
		}

		if (idprefs.showactions)
			rectangles.paint(g, labelWidth, rowTop[nrows]+YSPACING);
	}

	public PointInfo pointAtCoordinates(InterpretationNode input, PointInfo old, int x, int y)
	{
		if (x < 0 || y < axisHeight || y >= rowTop[nrows]) return null;
		int r = 0;
		while (rowTop[r+1] <= y) r++;
		int time, endtime;
		// The label column of a row answers time -1, which the list takes as a click on a feature.
		if (x < labelWidth) {
			time = -1;
			endtime = -1;
		} else {
			int c = (x-labelWidth)/idprefs.linewidth;
			if (c >= ncols) return null;
			time = colTime[c];
			endtime = colEnd[c];
		}
		// The PointInfo passed in is reused and returned, so the caller gets back the same object.
		if (old == null) old = new PointInfo();
		old.setFeatureExpression(context.DeclTimelineEFEs[rowEFE[r]]);
		old.setTime(time);
		old.setEndtime(endtime);
		return old;
	}

	public void fitToWidth(int width)
	{
		// The preferences notify this renderer, and it its observers, before setSizes returns.
		int w = (width-labelWidth-XSPACING)/Math.max(ncols, 1);
		idprefs.setSizes(Math.max(w, 1), idprefs.lineheight, idprefs.linespacing);
	}

	public void recalculateSizes()
	{
		layout();
		// Without setChanged, Observable.notifyObservers does nothing.
		setChanged();
		notifyObservers();
	}

	// Observer

	public void update(Observable o, Object arg)
	{
		recalculateSizes();
	}

	// layout

	/**
	 * Recomputes the columns from the breakpoints, and the rows, label width and row positions from
	 * the feature display and the preferences.
	 */
	private void layout()
	{
		// The same walk over the breakpoints as ActionLayout.layout; without showfinal the last
		// interval is left out.
		int lmax = breakpoints.length-(idprefs.showfinal ? 0 : 1);
		int n = 0;
		for (int l = 1; l < lmax; l++) {
			int len = breakpoints[l]-breakpoints[l-1];
			n += len >= idprefs.collapseThreshold ? idprefs.collapsedSize : len;
		}
		ncols = n;
		colTime = new int[n];
		colEnd = new int[n];
		colFirst = new boolean[n];
		int k = 0;
		for (int l = 1; l < lmax; l++) {
			int last = breakpoints[l-1], next = breakpoints[l];
			// Only the last interval, and only when showfinal, gets colEnd -1, the mark of running
			// to infinity.
			boolean fin = idprefs.showfinal && l == breakpoints.length-1;
			if (next-last >= idprefs.collapseThreshold) {
				for (int j = 0; j < idprefs.collapsedSize; j++, k++) {
					colTime[k] = last;
					// Every collapsed column shows the interval's first time but reports its whole
					// span.
					colEnd[k] = fin ? -1 : next-1;
					colFirst[k] = j == 0;
				}
			} else {
				for (int t = last; t < next; t++, k++) {
					colTime[k] = t;
					colEnd[k] = fin ? -1 : t;
					colFirst[k] = true;
				}
			}
		}

		// Rows: count them first, then fill.
		NormalFeatureExpression[] efes = context.DeclTimelineEFEs;
		int m = 0;
		// Pass 0 only counts and pass 1 fills, so both passes must take the same branches or the
		// arrays are sized wrong.
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1) {
				nrows = m;
				rowEFE = new int[m];
				rowKind = new int[m];
				rowValue = new int[m];
				m = 0;
			}
			for (int i = 0; i < efes.length; i++) {
				int d = fd.getDisplay((TimelineFeature)efes[i].feature);
				if (d == FeatureDisplay.DISPLAY_NONE) continue;
				if (idprefs.showvalues) {
					ValueDomain dom = efes[i].getDomain();
					// A boolean feature takes one row, any other feature one row per value of its
					// domain.
					if (d == FeatureDisplay.DISPLAY_NAME) m = addRow(pass, m, i, ROW_NAME, 0);
					else if (dom.isBoolean()) m = addRow(pass, m, i, ROW_BOOLEAN, 0);
					else for (int v = 0; v < dom.size(); v++) m = addRow(pass, m, i, ROW_VALUE, v);
				}
				if (idprefs.showocclusion) m = addRow(pass, m, i, ROW_OCCLUSION, 0);
			}
		}

		axisHeight = idprefs.timeheight+2*YSPACING+TICK;
		rowTop = new int[nrows+1];
		rowArea = new int[nrows];
		int y = axisHeight+YSPACING;
		labelWidth = 0;
		for (int r = 0; r < nrows; r++) {
			FontMetrics vfm = valueFontMetrics();
			int h, w = 0;
			if (hasFeatureLabel(r)) {
				w = idprefs.featurefm.stringWidth(efes[rowEFE[r]].toString(idprefs.useUnicode));
				h = idprefs.featureheight;
			} else h = vfm.getHeight();
			String vl = valueLabel(r, efes[rowEFE[r]]);
			if (vl != null) {
				// The spacing goes between the feature name and the value label only when both are
				// present.
				w += (w > 0 ? XSPACING : 0)+vfm.stringWidth(vl);
				h = Math.max(h, vfm.getHeight());
			}
			if (rowKind[r] == ROW_NAME) h = Math.max(h, idprefs.onevalueheight);
			labelWidth = Math.max(labelWidth, w);
			rowTop[r] = y;
			// A row is never lower than a timeline.
			rowArea[r] = Math.max(idprefs.lineheight, h);
			y += rowArea[r]+idprefs.linespacing;
		}
		rowTop[nrows] = y;
		// Leaves spacing on both sides of the label text.
		labelWidth += 2*XSPACING;
	}

	private int addRow(int pass, int m, int efe, int kind, int value)
	{
		if (pass == 1) {
			rowEFE[m] = efe;
			rowKind[m] = kind;
			rowValue[m] = value;
		}
		return m+1;
	}

	/** The first row of each feature expression carries its name. */
	private boolean hasFeatureLabel(int r)
	{
		// Relies on layout adding all rows of one feature expression consecutively.
		return r == 0 || rowEFE[r-1] != rowEFE[r];
	}

	/** Value rows are labelled with their value, occlusion rows with "occlusion". */
	private String valueLabel(int r, NormalFeatureExpression efe)
	{
		if (rowKind[r] == ROW_VALUE) return efe.getDomain().getValueName(rowValue[r]);
		if (rowKind[r] == ROW_OCCLUSION) return "occlusion";
		return null;
	}

	/** The large value font when the timelines are high enough for it, the small one otherwise. */
	private FontMetrics valueFontMetrics()
	{
		return idprefs.lineheight >= idprefs.largevalueheight ? idprefs.largevaluefm : idprefs.smallvaluefm;
	}

	// drawing

	private void paintLabel(Graphics g, int r, NormalFeatureExpression efe)
	{
		g.setColor(Color.black);
		if (hasFeatureLabel(r)) {
			g.setFont(idprefs.featurefont);
			g.drawString(efe.toString(idprefs.useUnicode), XSPACING,
						 baseline(r, idprefs.featurefm));
		}
		String vl = valueLabel(r, efe);
		if (vl != null) {
			FontMetrics vfm = valueFontMetrics();
			g.setFont(vfm.getFont());
			g.drawString(vl, labelWidth-XSPACING-vfm.stringWidth(vl), baseline(r, vfm));
		}
	}

	private int baseline(int r, FontMetrics fm)
	{
		// Centres the font's height in the row.
		return rowTop[r]+(rowArea[r]-fm.getHeight())/2+fm.getAscent();
	}

	/** Coloured cells, one per interval, striped where the comparison has the same restriction. */
	private void paintCells(Graphics g, int r, ValueDomain dom, Interpretation inter,
							Interpretation comp, int index, int c0, int c1)
	{
		final int lw = idprefs.linewidth;
		final int y = rowTop[r]+(rowArea[r]-idprefs.lineheight)/2;
		if (c0 >= c1) return;
		// Start at the first column of the interval that holds c0.
		while (c0 > 0 && !colFirst[c0]) c0--;
		try {
			for (int c = c0; c < c1; ) {
				// e is the first column of the next interval; one rectangle per interval.
				int e = c+1;
				while (e < ncols && !colFirst[e]) e++;
				int t = colTime[c];
				ValueSet vs = inter.getval(index, t);
				Truth occ = inter.getocc(index, t);
				Color color;
				boolean same;
				if (rowKind[r] == ROW_OCCLUSION) {
					color = occ == Truth.TRUE ? idprefs.occlusionTrueColor
						: occ == Truth.FALSE ? idprefs.occlusionFalseColor : idprefs.occlusionUnknownColor;
					same = comp != null && occ == comp.getocc(index, t);
				} else {
					// A boolean row is always possible; its colour then comes from whether the
					// singleton is TRUE.
					boolean possible = rowKind[r] == ROW_BOOLEAN ? true : vs.contains(rowValue[r]);
					if (vs.empty())
						color = idprefs.fluentContradictionColor;
					else if (!possible)
						color = idprefs.fluentFalseColor;
					else if (vs.singleton())
						color = rowKind[r] == ROW_VALUE || vs.contains(dom.TRUE)
							? idprefs.fluentTrueColor : idprefs.fluentFalseColor;
					else if (t > 0 && occ == Truth.FALSE)
						color = idprefs.fluentSameUnknownColor;
					else
						color = idprefs.fluentUnknownColor;
					// Stripes mark intervals where the compared interpretation has an equal value
					// set.
					same = comp != null && vs.equals(comp.getval(index, t));
				}
				fill(g, color, labelWidth+c*lw, y, (e-c)*lw, idprefs.lineheight, same);
				c = e;
			}
		} catch (NegativeTimeException ex) {
			throw new ProgramError("Can't happen: "+ex);
		}
	}

	private static void fill(Graphics g, Color color, int x, int y, int w, int h, boolean striped)
	{
		g.setColor(color);
		if (!striped) {
			g.fillRect(x, y, w, h);
		} else {
			// Striping draws every other pixel line.
			for (int yy = y; yy < y+h; yy += 2)
				g.drawLine(x, yy, x+w-1, yy);
		}
	}

	/**
	 * The value names of a feature shown by name, each written once where its value set begins
	 * and clipped to where the set changes.
	 */
	private void paintNames(Graphics g, int r, Interpretation inter, int index)
	{
		final int lw = idprefs.linewidth;
		final Font font = idprefs.onevaluefont;
		final int base = baseline(r, idprefs.onevaluefm);
		try {
			for (int c = 0; c < ncols; ) {
				ValueSet vs = inter.getval(index, colTime[c]);
				Truth occ = inter.getocc(index, colTime[c]);
				int e = c+1;
				while (e < ncols && (!colFirst[e] || vs.equals(inter.getval(index, colTime[e])))) e++;
				String s;
				if (vs.singleton()) {
					s = vs.onlyvalue().toString(idprefs.useUnicode);
					g.setColor(idprefs.fluentTextKnownColor);
				} else {
					s = vs.toSetString();
					g.setColor(colTime[c] > 0 && occ == Truth.FALSE
							   ? idprefs.fluentTextSameUnknownColor : idprefs.fluentTextUnknownColor);
				}
				Graphics g2 = g.create();
				// One pixel narrower, so the text stops before the next tick.
				g2.clipRect(labelWidth+c*lw, rowTop[r], (e-c)*lw-1, rowArea[r]);
				g2.setFont(font);
				g2.drawString(s, labelWidth+c*lw+1, base);
				g2.dispose();
				g.setColor(idprefs.tickColor);
				g.drawLine(labelWidth+c*lw, rowTop[r], labelWidth+c*lw, rowTop[r]+rowArea[r]-1);
				c = e;
			}
		} catch (NegativeTimeException ex) {
			throw new ProgramError("Can't happen: "+ex);
		}
	}

	public DefaultInterpretationRenderer(ScenarioContext context,
										 InterpretationDisplayPreferences idprefs,
										 FeatureDisplay fd, int[] breakpoints)
	{
		this.context = context;
		this.idprefs = idprefs;
		this.fd = fd;
		this.breakpoints = breakpoints;
		// Registered before the first layout, so later preference changes trigger a new layout
		// through update.
		idprefs.addObserver(this);
		layout();
	}
}
