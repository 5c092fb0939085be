package util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Date;
import java.util.Properties;

import javax.swing.ProgressMonitor;

import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;

/**
 * Wraps an AWT PrintJob and tiles a component over as many pages as its size needs, optionally
 * adding a date and page number to each page.
 */
public class Printer 
{
	// Static
	protected static final Properties staticprops=new Properties();
	static {
		// These defaults are used only when getPrinter is given null properties; they are shared
		// by every such printer, so changing them affects all later jobs.
		staticprops.put("awt.print.paperSize", "a4");
		staticprops.put("awt.print.destination", "file");
		staticprops.put("awt.print.fileName", "unnamed10.ps");
	}

	/** Create a printer
	    @param parent frame to own the printer dialog
	    @param documentName name of document
	    @param props Printer properties (e.g. different paper size or output method); defaults used
	    in this class if null.  
	    @param decorationfont Font used for decoration (date, page number) or null for no decoration
	    @return instance of printer, or null if no print job was obtained */
	static public Printer getPrinter(ApplicationFrame parent, String documentName, Properties props, Font decorationfont) throws SecurityException {
		Printer printer=new Printer(parent, documentName, props, decorationfont );
		// The toolkit gives no job when the user cancels the print dialog, so callers must handle
		// a null printer.
		if(printer.job==null) return null;
		return printer;
	}

	/** Set margins, in points */
	public void setmargins(int left, int right, int top, int bottom) {
		leftmargin=left; rightmargin=right;
		topmargin=top;  bottommargin=bottom;
	}

	/** Returns a dimension describing size of area available to print. */
	public Dimension getPrintAreaDimension(int pretend_resolution) {
		System.err.println("Dimension:  "+job.getPageDimension());
		System.err.println("Resolution: "+job.getPageResolution()+" (pretending: "+pretend_resolution+")");
		Dimension d = new Dimension(job.getPageDimension());
		// Margins are in points (1/72 inch) and are scaled to the pretend resolution, e.g. a
		// 36-point margin at 144 DPI takes 72 units.
		d.width -= leftmargin*pretend_resolution/72;
		d.width -= rightmargin*pretend_resolution/72;
		d.height -= topmargin*pretend_resolution/72;
		d.height -= bottommargin*pretend_resolution/72;
		System.err.println("Result:     "+d);
		return d;
	}

	/** Get printer's resolution in DPI */
	public int getResolution() {
		return job.getPageResolution();
	}

	/** Get a graphics into which to paint one page. */
	public Graphics getPage() {
		// The page count is kept here so decoratePage can show the number of the page just
		// obtained.
		++pagenumber;
		Graphics g = job.getGraphics();
		System.out.println(g);
		return g;
	}

	/** Decorate a page with the date and the page number.
	    Requires a decoration font to have been given in getPrinter.
	    @param g Graphics onto which to paint the decorations
	    @param pretend_resolution resolution for decoration, in DPI.
	    The decorations are in points, so with a resolution other
	    than 72 DPI they may be of the wrong size.
	*/
	public void decoratePage(Graphics g, int pretend_resolution) {
	    System.out.println("decoratePage");
	    Dimension pagedim = getPrintAreaDimension(pretend_resolution);
	    Font font = decorationFont;
	    // The metrics come from the parent frame, so the sizes are screen metrics, not printer
	    // metrics.
	    FontMetrics fm = parent.getFontMetrics(font);
		
	    // Draw lines at top and bottom of page
	    g.setColor(Color.black);
	    g.drawLine(0, 0, pagedim.width, 0);
	    g.drawLine(0, pagedim.height, pagedim.width, pagedim.height);
	    g.setFont(font);
	    // Print date at top left
	    g.drawString(new Date().toString(), 0, -fm.getDescent()-4);
	    // Print page number at bottom center
	    String pagenum=""+pagenumber;
	    int w=fm.stringWidth(pagenum);
	    // The number is centred below the bottom line, inside the bottom margin.
	    g.drawString(pagenum, (pagedim.width-w)/2, pagedim.height+fm.getAscent()+4);
	}

	/**
	 * Prints the component row by row in tiles the size of the print area; a partial last tile
	 * still takes a whole page. The job is always ended on return.
	 */
	public void printComponent(Component comp, Dimension comp_size, int pretend_resolution,
				   ProgressMonitor monitor) 
	{
		Dimension printsize = getPrintAreaDimension(pretend_resolution);
		double xpages = (comp_size.width+0.0)/printsize.width;
		double ypages = (comp_size.height+0.0)/printsize.height;

		// Comparing an int with the fractional page count covers the partial page, e.g. 2.3 pages
		// across gives x = 0, 1, 2.
		for(int y=0; y<ypages; ++y) {
			for(int x=0; x<xpages; ++x) {
				Graphics g = getPage();
				if(g==null) {
					job.end();  // Just in case
					try {
						AppDialog.message(parent, "Print error",
							    "Couldn't get a page (PrintJob.getGraphics() returned null)."
							    +"\n", 0, "Resume");
					} catch(ApplicationDestroyedException e) {}
					return;
				}
				// The shift moves the origin to the top-left margin corner and scrolls the
				// component so tile (x, y) lands there.
				g.translate(leftmargin*pretend_resolution/72-printsize.width*x,
					    topmargin*pretend_resolution/72-printsize.height*y);
				// Decorations are drawn before the clip is set, so they can reach into the
				// margins.
				if(decorationFont!=null) decoratePage(g, pretend_resolution);
				// After the translation the clip is in component coordinates; it limits painting
				// to this tile.
				g.setClip(printsize.width*x, printsize.height*y,
					  printsize.width, printsize.height);
				comp.print(g);
				g.dispose();  // Flush page
				if(monitor!=null) {
					// Pages are counted in row order using the rounded-up column count, the same
					// count getPagesForComponent uses.
					monitor.setProgress((int)(y*Math.ceil(xpages)+x+1));
					if(monitor.isCanceled()) {
						try {
							AppDialog.message(parent, "Message",
									    "Stopped printing after "+(int)(y*Math.ceil(xpages)+x+1)+" pages."
									    , 0, "Resume");
						} catch(ApplicationDestroyedException e) {};
						job.end();
						return;
					}
				}
			}
		}
		job.end();  // flush pages
	}

	/** Get number of pages needed to print a component */
	public int getPagesForComponent(Component comp_size, Dimension size, int pretend_resolution) {
		Dimension printsize = getPrintAreaDimension(pretend_resolution);
		double xpages = (size.width+0.0)/printsize.width;
		double ypages = (size.height+0.0)/printsize.height;
		// Partial tiles count as whole pages in both directions, e.g. 2.3 x 1.5 gives 3 x 2 = 6
		// pages.
		return (int)(Math.ceil(xpages)*Math.ceil(ypages));
	}

	/** Gracefully end the job */
	public void end() {
	    job.end();
	}

	// Implementation

	// Instance variables
	protected int pagenumber=0;
	protected final PrintJob job;

	// Margins in points
	protected int leftmargin;
	protected int rightmargin;
	protected int topmargin;
	protected int bottommargin;

	// the frame that started the printing
	protected final ApplicationFrame parent;

	// The printer properties
	protected final Properties props;

	// Font:
	protected final Font decorationFont;

	// the constructor, protected so that instances come from getPrinter
	protected Printer(ApplicationFrame parent, String documentName,
				   Properties props, Font decorationfont) {
		this.parent = parent;
		this.props = props==null? staticprops : props;
		this.decorationFont = decorationfont;

		// This shows the platform print dialog; the job is null if the user cancels.
		job = Toolkit.getDefaultToolkit().getPrintJob(parent, documentName, this.props);

		System.out.println("Printer Properties: ");
		System.out.println(this.props);
	}

/**
 * Runs one printComponent call on its own thread so the caller is not blocked while pages are
 * produced.
 */
private static class PrintThread extends Thread {
	
	private final Printer printer;
	final Component comp;
	final Dimension compsize;
	final int resolution;
	final ProgressMonitor monitor;
	public void run() {
		printer.printComponent(comp, compsize, resolution, monitor);
	}
	public PrintThread(Printer _printer, Component _comp, Dimension _compsize,
			   int _resolution, ProgressMonitor _monitor) {
		super("PrintThread");
		printer = _printer;
		comp = _comp;
		compsize = _compsize;
		resolution = _resolution;
		monitor = _monitor;
	}
}
	// Call Printer.printComponent from a separate thread
	public void printComponentAsynchronously(Component comp, 
						  Dimension comp_size, 
						  int pretend_resolution,
						  ProgressMonitor monitor) {


	  // Create the thread supplying it with the runnable object
	    Thread thread = new PrintThread(this, comp, comp_size, pretend_resolution, monitor);
	  // Start the thread
	  thread.start();
	}
}
