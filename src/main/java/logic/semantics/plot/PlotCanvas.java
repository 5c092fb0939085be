/*
 * Draws a line plot of feature values over time. For each feature expression, the lowest and
 * highest value of its value set at every time from 0 to inter.maxtime become two polylines of X
 * marks. These are drawn over a value axis labelled with domain value names and a time axis
 * labelled in scaled time, with a colour legend below. calcminmax fixes the value range once in
 * the constructor, and paint derives all scaling from that range and the current size. Each
 * expression must be a NormalFeatureExpression over a TimelineFeature, or the casts fail.
 */
package logic.semantics.plot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;

import javax.swing.JComponent;

import logic.base.FeatureExpression;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.reasoning.Interpretation;
import logic.value.ArithmeticDomain;
import logic.value.ArithmeticValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;
import util.gui.GUIPreferences;

public class PlotCanvas extends JComponent {
final Interpretation inter;
final FeatureExpression[] fe;
final GUIPreferences preferences;
int vdmin, vdmax;
final double timefactor;

/**
 * Keeps the smallest lower bound and the largest upper bound over every feature and interval;
 * arithmetic values count by their double value, others by their index in the domain.
 */
protected void calcminmax() {
	double minval = Double.MAX_VALUE, maxval = -Double.MAX_VALUE;
	int fix;
	for(int n = 0 ; n < fe.length; n++) {
		try {
		fix = inter.getindex((TimelineFeature) (((NormalFeatureExpression) fe[n]).feature), ((NormalFeatureExpression) fe[n]).parameters, 0);
		} catch(NegativeTimeException e) { throw new ProgramError("Can't happen: " + e); }
		// Negative indices are skipped, both here and when drawing.
		if(fix < 0) continue;

		for(int m = 0; m <= inter.maxtime; ) {
			try {
			ValueSet vdv = inter.getval(fix, m);
			Value low = vdv.first(), upp = vdv.last();
			if(low instanceof ArithmeticValue) {
				minval = Math.min(minval, ((ArithmeticValue) low).getDouble());
				maxval = Math.max(maxval, ((ArithmeticValue) upp).getDouble());
				}
			else {
				minval = Math.min(minval, low.getindex(vdv.getDomain()));
				maxval = Math.max(maxval, upp.getindex(vdv.getDomain()));
				}

			// Jumps past the interval just read, relying on getvalend to report where it ends, so
			// each interval is read once.
			m = inter.getvalend(fix)+1;
			} catch(NegativeTimeException e) { throw new ProgramError("Can't happen: " + e); }
			}
		}
	vdmin = (int) Math.floor(minval);
	vdmax = (int) Math.ceil(maxval);
	}

public Dimension preferredSize() { return new Dimension(1024, 768); }

public void paint(Graphics gc) { paint(gc, getSize()); }
public void paint(Graphics gc, Dimension bounds) {
	final int width = bounds.width, height = bounds.height;
	final Font f = gc instanceof PrintGraphics?
				   preferences.getFont("semantics.plot.printtext") : preferences.getFont("semantics.plot.screentext");
	final FontMetrics fm = getFontMetrics(f);
	final int lheight = fm.getHeight(), ascent = fm.getAscent(), centre = (ascent - fm.getDescent())/2;

	//Arithmetic domains map indices to value names through their multiplier and offset.
	final ValueDomain vd = fe[0].getDomain();
	final int vdfac = vd instanceof ArithmeticDomain? ((ArithmeticDomain) vd).getMultiplier() : 1,
			  vdoff = vd instanceof ArithmeticDomain? ((ArithmeticDomain) vd).getOffset() : 0;

	int maxrightwidth = 0;
	for(int n = vdmin; n <= vdmax; n++) {
		int fwid = fm.stringWidth(vd.getValueName(n*vdfac-vdoff));
		if(maxrightwidth < fwid) maxrightwidth = fwid;
		}
	final int leftborder = 16 + maxrightwidth, rightborder = 16, upperborder = 16;
	// Pixels per time step, at least 1; with width 1000, leftborder 60 and maxtime 10 it is
	// (1000-60-16)/10 = 92.
	int stdinc = (width - leftborder - rightborder)/Math.max(inter.maxtime, 1);
	if(stdinc < 1) stdinc = 1;

	int maxleftwidth = 0;
	for(int n = 0 ; n < fe.length; n++) {
		int fwid = fm.stringWidth(fe[n].toString());
		if(maxleftwidth < fwid) maxleftwidth = fwid;
		}
	// With width 1000 and a widest legend name of 120, columns = 1000/200 = 5, and 7 features need
	// rows = 2; lowerborder reserves room for the time labels and these rows.
	int columns = Math.max(bounds.width / (maxleftwidth + 80), 1),
			rows = (fe.length + columns - 1) / columns,
			columnwidth = bounds.width / columns,
			lowerborder = 32 + lheight + rows * (lheight+2);
	double scale = (height - lowerborder - upperborder) / (double) Math.max(vdmax - vdmin, 1);

	//Label every vstep-th value so that labelled lines are at least 20 pixels apart.
	int vstep = 1; double vscale = scale; while(vscale < 20) { vstep *= 2; vscale *= 2; }

	// basehor is the y of value 0, so value v is drawn at basehor - v*scale and vdmax lands on
	// upperborder; basehor0 below is the y of vdmin, where the time ticks go.
	final int basehor = upperborder	+ (int) (vdmax * scale);
	final int basever = leftborder;

	final int basehor0 = upperborder + (int) ((vdmax - vdmin) * scale);
	gc.setColor(Color.black);
	//horizontal axis
	gc.drawLine(basever, basehor, basever + inter.maxtime*stdinc, basehor);
	//Vertical Axis
	gc.drawLine(basever, upperborder, basever, height - lowerborder);

	gc.setFont(f);
	for(int n = vdmin; n <= vdmax; n += vstep) {
		gc.drawLine(basever - 4, basehor - (int) (n*scale), basever + inter.maxtime*stdinc, basehor - (int) (n*scale));
		gc.drawString(vd.getValueName(n*vdfac-vdoff), 4, basehor - (int) (n*scale));
		}

	int lastmin = basever;
	for(int m = 0; m <= inter.maxtime; m++) {
		double fvrpi = m*timefactor;
		// With timefactor 0.5, m=3 is labelled 1.5 and m=4 is labelled 2.
		String fvrpis = fvrpi == Math.floor(fvrpi)? Integer.toString((int) fvrpi) : Double.toString(fvrpi);

		final int fwid = fm.stringWidth(fvrpis);
		// lastmin tracks the room since the last label. For 30-pixel labels and stdinc 10 it drops
		// to -5 after a label and gains 10 per step, so only ticks 0, 4, 8 and so on get labels,
		// and the rest get shorter marks.
		if((fwid +  fwid/3)/2 <= lastmin) {
			gc.drawLine(basever + m*stdinc, basehor0, basever + m*stdinc, basehor0 + 5);
			gc.drawString(fvrpis, basever + m*stdinc - fwid/2,  basehor0 + 7 + ascent);
			lastmin = stdinc - fwid/2;
			}
		else {
			gc.drawLine(basever + m*stdinc, basehor0, basever + m*stdinc, basehor0 + 3);
			lastmin += stdinc;
			}
		}

	for(int n = 0; n < columns; n++) {
		for(int m = 0; m < rows; m++) {
			// Legend entries fill each column top to bottom, and their colours match the plot
			// lines by index modulo the palette size.
			int number = n*rows + m;
			if(number >= fe.length) break;
			int vertoffset = bounds.height-lowerborder + 16 + lheight + m*(lheight+2);
			gc.setColor(col[number % col.length]);
			gc.fillRect(n*columnwidth + 8, vertoffset, 48, lheight);
			gc.setColor(Color.black);
			gc.drawString(fe[number].toString(), n*columnwidth + 64, vertoffset + ascent);
			}
		}

	//draw
	for(int n = 0; n < fe.length; n++) {
		int oldx1 = 0, oldy1 = 0, oldx2 = 0, oldy2 = 0;
		gc.setColor(col[n % col.length]);
		final int fix;
		try {
		fix = inter.getindex((TimelineFeature) (((NormalFeatureExpression) fe[n]).feature), ((NormalFeatureExpression) fe[n]).parameters, 0);
		} catch(NegativeTimeException e) { throw new ProgramError("Can't happen: " + e); }
		if(fix < 0) continue;
		//Plot the lower and upper bounds of each value set.
		for(int m = 0; m <= inter.maxtime; m++) {
			double low, upp;
			try {
			ValueSet vdv = inter.getval(fix, m);
			Value low0 = vdv.first(), upp0 = vdv.last();
			if(low0 instanceof ArithmeticValue) {
				low = ((ArithmeticValue) low0).getDouble();
				upp = ((ArithmeticValue) upp0).getDouble();
				}
			else {
				low = low0.getindex(vdv.getDomain());
				upp = upp0.getindex(vdv.getDomain());
				}
			} catch(NegativeTimeException e) { throw new ProgramError("Can't happen"); }
			// Zero works as a no-previous-point flag, because x is never below leftborder, which
			// is at least 16; the first point gets a mark but no line.
			if(oldx1 == 0) {
				mark(gc, basever + m*stdinc, basehor - (int) (low*scale));
				oldx1 = basever + m*stdinc; oldy1 = basehor - (int) (low*scale);
				}
			else {
				mark(gc, basever + m*stdinc, basehor - (int) (low*scale));
				gc.drawLine(oldx1, oldy1, basever + m*stdinc, basehor - (int) (low*scale));
				oldx1 = basever + m*stdinc; oldy1 = basehor - (int) (low*scale);
				}

			if(oldx2 == 0) {
				mark(gc, basever + m*stdinc, basehor - (int) (upp*scale));
				oldx2 = basever + m*stdinc; oldy2 = basehor - (int) (upp*scale);
				}
			else {
				mark(gc, basever + m*stdinc, basehor - (int) (upp*scale));
				gc.drawLine(oldx2, oldy2, basever + m*stdinc, basehor - (int) (upp*scale));
				oldx2 = basever + m*stdinc; oldy2 = basehor - (int) (upp*scale);
				}
			}
		}
	}

/**
 * Draws an X spanning 7 pixels each way, centred on (x, y).
 */
public void mark(Graphics gc, int x, int y) {
	gc.drawLine(x+3,y+3,x-3,y-3);
	gc.drawLine(x+3,y-3,x-3,y+3);
	}

final Color[] col = new Color[] { Color.red, Color.green, Color.blue, Color.magenta, Color.cyan };
public PlotCanvas(Interpretation inter, FeatureExpression[] fe, GUIPreferences preferences, double timefactor) {
	this.inter = inter; this.fe = fe; this.preferences = preferences;
	this.timefactor = timefactor;
	setBackground(Color.white);
	// The value range is fixed here, and later paints reuse vdmin and vdmax without rescanning.
	calcminmax();
	}
}
