/*
 * Shows a plot of some features of an interpretation over time in a window with a File menu. The
 * constructor builds a PlotCanvas from the application's preferences and puts it in the window,
 * and the print action draws that same canvas onto a printer page.
 */
package logic.semantics.plot;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import logic.base.FeatureExpression;
import logic.gui.VITALMenu;
import logic.reasoning.Interpretation;

import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;
import util.gui.Act;
import util.gui.AppDialog;
import util.gui.GUIPreferences;
import util.gui.GridBagFrame;
import util.gui.Printer;

/** A window with the plot of some features of an interpretation over time. */
public class PlotFrame extends GridBagFrame {
	final PlotCanvas canvas;

	/** Prints the plot on one page, with the margins and decoration of the plot preferences. */
	public final Action actPrint = new Act("Print") {
		public void perform() {
			GUIPreferences prefs = app.getPreferences();
			try {
				boolean decorate = prefs.getBoolean("semantics.plot.showdecoration");
				Printer printer = Printer.getPrinter(PlotFrame.this, "VITAL plot", null,
						decorate ? prefs.getFont("semantics.plot.decorationfont") : null);
				// A null printer ends the action without printing anything.
				if (printer == null) return;
				printer.setmargins(prefs.getInteger("semantics.plot.leftmargin"),
								   prefs.getInteger("semantics.plot.rightmargin"),
								   prefs.getInteger("semantics.plot.topmargin"),
								   prefs.getInteger("semantics.plot.bottommargin"));
				// The resolution in dots per inch: the fixed value from the preferences when the
				// override is on, otherwise the printer's own.
				int res = prefs.getBoolean("print.overrideResolution")
					? prefs.getInteger("print.overrideResolutionDPI") : printer.getResolution();
				Graphics g = printer.getPage();
				if (g != null) {
					// Margins count 72 units per inch, so each is scaled to device pixels. For
					// example, a left margin of 36 at 300 dpi moves the origin 36*300/72 = 150
					// pixels.
					g.translate(prefs.getInteger("semantics.plot.leftmargin")*res/72,
								prefs.getInteger("semantics.plot.topmargin")*res/72);
					if (decorate) printer.decoratePage(g, res);
					canvas.paint(g, printer.getPrintAreaDimension(res));
					g.dispose();
				}
				// The printer is ended even when no page graphics was obtained.
				printer.end();
			} catch (SecurityException e) {
				// Only a SecurityException is caught and shown in a dialog. If the application is
				// already destroyed, it is dropped.
				try {
					AppDialog.showException(PlotFrame.this, e);
				} catch (ApplicationDestroyedException ade) { }
			}
		}
	};

	public PlotFrame(ApplicationFrame parent, Interpretation inter, FeatureExpression[] fe, double timescale)
	throws ApplicationDestroyedException {
		super(parent.getApplication(), "VITAL plot -- "+parent.getTitle(), new JMenu("Windows"));
		// The canvas takes its preferences from app, which the superclass constructor sets up.
		canvas = new PlotCanvas(inter, fe, app.getPreferences(), timescale);
		addDefaultWindowListener();
		// Fill BOTH with weights 1, 1 lets the canvas take all extra space when the window is
		// resized.
		add(canvas, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 0, 0, 0, 0);

		JMenuBar mb = obs.makeMenuBar();
		JMenu m = obs.addMenu(mb, "File");
		obs.addItem(m, actPrint, KeyEvent.VK_P);
		m.addSeparator();
		obs.addItem(m, actCloseWindow, KeyEvent.VK_W);
		obs.addItem(m, actQuitIfConfirmed, KeyEvent.VK_Q);
		mb.add(getWindowMenu());
		mb.add(new VITALMenu(this));
		setJMenuBar(mb);

		pack();
		resizemax(getSize().width, getSize().height);
		setVisible(true);
	}
}
