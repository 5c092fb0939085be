/*
 * Builds and shows a modal print-setup dialog for an InterpretationList, and then starts the print
 * job. The constructor gets a Printer, applies margins and resolution from the preferences, and
 * lays out sliders for timeline width, height and spacing, plus a display-mode combo box and a
 * fit-to-width button. Each of these controls changes the shared InterpretationDisplayPreferences,
 * then calls updateSizes so that the page-count labels follow the new layout. SliderListener also
 * observes those preferences, so each slider moves to match changes made elsewhere. Pressing Print
 * closes the dialog and prints the list asynchronously, with a ProgressMonitor showing progress.
 */
package logic.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.ProgressMonitor;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import util.ProgramError;
import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;
import util.gui.Act;
import util.gui.AppDialog;
import util.gui.GUIPreferences;
import util.gui.GridBagDialog;
import util.gui.Line3D;
import util.gui.Printer;
import util.gui.SizedLabel;

public class InterpretationPrintDialog extends GridBagDialog {
    /**
     * Print properties shared by every dialog instance, because the field is static. A file name
     * passed to the constructor replaces the entry and stays in place for later dialogs.
     */
    protected static final Properties staticprops = new Properties();
    static {
        staticprops.put("awt.print.paperSize","a4");
        staticprops.put("awt.print.destination","file");
        staticprops.put("awt.print.fileName","unnamed10.ps");
        staticprops.put("awt.print.orientation","landscape");
    }

    /**
     * Entry point. Building the dialog does all the work, because the constructor ends with show()
     * on a modal dialog.
     */
    public static void print(ApplicationFrame frame,
                             InterpretationList list,
                             String filename)
            throws ApplicationDestroyedException {
        new InterpretationPrintDialog(frame,list,filename);
    }

    /**
     * Shows how many print pages the list's preferred size spans in each direction, as preferred
     * size divided by printable area. For example, a preferred width of 1500 on a 600-unit print
     * width gives 2.5.
     */
    final void updateSizes(InterpretationList list,
                           Dimension printsize,
                           JLabel xsize,
                           JLabel ysize) {
        Dimension size=list.getPreferredSize();
        double xs=((double)size.width)/((double)printsize.width);
        double ys=((double)size.height)/((double)printsize.height);
        // Show at most 7 characters of each ratio.
        String xtext=""+xs;
        String ytext=""+ys;
        xsize.setText(xtext.substring(0,Math.min(7,xtext.length())));
        ysize.setText(ytext.substring(0,Math.min(7,ytext.length())));
    }

    private InterpretationPrintDialog(final ApplicationFrame parent,
                                      final InterpretationList list,
                                      String filename)
            throws ApplicationDestroyedException {
        // The dialog is modal (true), so the show() at the end of this constructor blocks until
        // dispose() is called.
        super(parent,"Print setup",true);

        final Printer printer;
        try {
            // A null filename keeps whatever file name staticprops already holds.
            if (filename!=null) {
                staticprops.put("awt.print.fileName",filename);
            }
            // A decoration font is passed only when "int.print.showdecoration" is set; otherwise
            // null is passed.
            printer=Printer.getPrinter(
                    parent,"VITAL interpretation",staticprops,
                    (parent.getApplication().getPreferences().
                     getBoolean("int.print.showdecoration") ?
                     parent.getApplication().getPreferences().
                     getFont("int.print.decorationfont") : null));
            // If no print job is available, the constructor returns before any controls are built
            // and the dialog is never shown.
            if (printer==null) {
                AppDialog.message(parent,"Print error",
                                  "Couldn't get print job",
                                  0,"Resume");
                return;
            }
        } catch (SecurityException e) {
            AppDialog.message
                (parent,"Print error",
                 "Security exception when trying to start a print job.\n"+
                 "\n"+
                 "If you are running this application as an applet, you may be able to\n"+
                 "print after changing the security configuration in your browser (if\n"+
                 "this is supported by your browser).\n"+
                 "\n"+
                 "Error message: "+e.toString(),
                 0,"Resume");
            return;
        }

        // Set printer margins to those from preferences.
        final GUIPreferences prefs=parent.getApplication().getPreferences();
        printer.setmargins(prefs.getInteger("int.print.leftmargin"),
                           prefs.getInteger("int.print.rightmargin"),
                           prefs.getInteger("int.print.topmargin"),
                           prefs.getInteger("int.print.bottommargin"));

        // The preference override wins over the printer's own resolution. printsize, which every
        // size label depends on, is measured at this resolution.
        int resolution=(prefs.getBoolean("print.overrideResolution") ?
                        prefs.getInteger("print.overrideResolutionDPI") :
                        printer.getResolution());
        final Dimension printsize=printer.getPrintAreaDimension(resolution);

        // These display preferences belong to the list, so every control below resizes the list
        // itself, not a copy.
        final InterpretationDisplayPreferences idprefs=list.idprefs;

        // First the labels showing the resulting size in pages.
        JLabel xlabel=obs.makeLabel("Resulting width (in pages)");
        // xsize and ysize start empty; the updateSizes call after layout fills them.
        final SizedLabel xsize=new SizedLabel("",app.getPreferences().
                                              getFont("text"),8);
        JLabel ylabel=obs.makeLabel("Resulting height (in pages)");
        final SizedLabel ysize=new SizedLabel("",app.getPreferences().
                                              getFont("text"),8);

        // Then the "linewidth" slider.
        JLabel linewlabel=obs.makeLabel("Timeline width (in points)");
        final SizedLabel linewsize=new SizedLabel(""+idprefs.linewidth,app.getPreferences().
                                                  getFont("text"));
        // JSlider throws IllegalArgumentException if the current linewidth is outside 3 to 256.
        // The same applies to the height (3 to 128) and spacing (1 to 128) sliders below.
        JSlider linewslider=new JSlider(JSlider.HORIZONTAL,3,256,idprefs.linewidth);
        linewslider.addChangeListener
            (new SliderListener
             (linewsize,linewslider,SliderListener.LINEWIDTH,idprefs,list,
              printsize,xsize,ysize));

        // Then the "lineheight" slider.
        JLabel lineylabel=obs.makeLabel("Timeline height (in points)");
        final SizedLabel lineysize=new SizedLabel(""+idprefs.lineheight,app.getPreferences().
                                                  getFont("text"));
        JSlider lineyslider=new JSlider(JSlider.HORIZONTAL,3,128,idprefs.lineheight);
        lineyslider.addChangeListener
            (new SliderListener
             (lineysize,lineyslider,SliderListener.LINEHEIGHT,idprefs,list,
              printsize,xsize,ysize));

        // Then the "linespacing" slider.
        JLabel linelabel=obs.makeLabel("Timeline spacing (in points)");
        final SizedLabel linesize=new SizedLabel(""+idprefs.linespacing,app.getPreferences().
                                                 getFont("text"));
        JSlider lineslider=new JSlider(JSlider.HORIZONTAL,1,128,idprefs.linespacing);
        lineslider.addChangeListener
            (new SliderListener
             (linesize,lineslider,SliderListener.LINESPACING,idprefs,list,
              printsize,xsize,ysize));

        final JComboBox showwhat=new JComboBox(new Object[] {
            "None","Occlusion","Values","Both"
        });
        // The superclass listener applies the chosen mode to idprefs; this override then
        // recomputes the page counts, because the mode can change the list's size.
        showwhat.addItemListener(new InterpretationSetFrame.ShowListener(showwhat,idprefs) {
                                     public void itemStateChanged(ItemEvent e) {
                                         super.itemStateChanged(e);
                                         updateSizes(list,printsize,xsize,ysize);
                                     }
                                 });
        // Encodes the two flags as the combo index: occlusion adds 1 and values add 2. Both flags
        // set gives 3, "Both". The listener is already attached, so a change of index here also
        // updates the preferences and sizes.
        showwhat.setSelectedIndex((idprefs.showocclusion ? 1 : 0)+
                                  (idprefs.showvalues ? 2 : 0));

        final JButton fitwidth=obs.makeButton("Fit to width");
        fitwidth.addActionListener(new Act("Fit to width") {
                                       public void perform() {
                                           // Changes the list's layout so that it is one print
                                           // width wide; the labels then show the new height in
                                           // pages.
                                           list.fitToWidth(printsize.width);
                                           updateSizes(list,printsize,xsize,ysize);
                                       }
                                   });

        // Grid layout: column 0 holds captions, column 1 holds current values and column 2 holds
        // sliders or buttons. Rows 4 and 7 are separators across all three columns.
        add(showwhat,0,0,1,1,GridBagConstraints.NONE,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(fitwidth,2,0,1,1,GridBagConstraints.NONE,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);

        add(linewlabel,0,1,1,1,GridBagConstraints.NONE,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(linewsize,1,1,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(linewslider,2,1,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,1.0,0.0,4,4,0,4);

        add(lineylabel,0,2,1,1,GridBagConstraints.NONE,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(lineysize,1,2,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(lineyslider,2,2,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,1.0,0.0,4,4,0,4);

        add(linelabel,0,3,1,1,GridBagConstraints.NONE,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(linesize,1,3,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(lineslider,2,3,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,1.0,0.0,4,4,0,4);

        add(new Line3D(),0,4,3,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,1.0,0.0,4,0,0,0);

        add(xlabel,0,5,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(xsize,1,5,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(ylabel,0,6,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);
        add(ysize,1,6,1,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,0.0,0.0,4,4,0,4);

        add(new Line3D(),0,7,3,1,GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,1.0,0.0,4,0,0,0);

        final JButton print=obs.makeButton("Print");
        final JButton cancel=obs.makeButton("Cancel");
        add(print,0,8,1,1,GridBagConstraints.NONE,
            GridBagConstraints.CENTER,1.0,0.0,8,8,8,8);
        add(cancel,2,8,1,1,GridBagConstraints.NONE,
            GridBagConstraints.CENTER,1.0,0.0,8,8,8,8);

        // First fill of the page-count labels, once printsize and the current preferences are
        // known.
        updateSizes(list,printsize,xsize,ysize);

        ActionListener l=new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object o=e.getSource();
                    if (o==print) {
                        // The dialog is closed before printing starts, so the modal show() returns
                        // while printing continues.
                        dispose();

                        // The resolution is read again from the preferences at print time, not
                        // reused from construction.
                        int resolution=(prefs.getBoolean("print.overrideResolution") ?
                                        prefs.getInteger("print.overrideResolutionDPI") :
                                        printer.getResolution());
                        // A copy of the preferred size, so the Dimension given to the printer is
                        // separate from the one the list returns.
                        Dimension prsize=new Dimension(list.getPreferredSize());
                        int pages=printer.getPagesForComponent(list,prsize,resolution);
                        // The monitor's range is 0 to the page count. It decides after 400 ms
                        // whether to pop up, and pops up only if the job looks set to take 800 ms
                        // or more.
                        ProgressMonitor pm=
                            new ProgressMonitor(parent,
                                                "Printing "+pages+" pages",null,0,pages);
                        pm.setMillisToPopup(800);
                        pm.setMillisToDecideToPopup(400);

                        printer.printComponentAsynchronously(list,prsize,resolution,pm);
                    } else if (o==cancel) {
                        dispose();
                    }
                }
            };
        print.addActionListener(l);
        cancel.addActionListener(l);

        pack();
        show();
    }

    /**
     * Links one slider to one field of idprefs, chosen by type. Slider moves write to the
     * preferences, and preference notifications move the slider back.
     */
    class SliderListener implements ChangeListener, Observer {
        private final JLabel label;
        private final JSlider slider;
        private final int type;
        private final InterpretationDisplayPreferences idprefs;
        private final InterpretationList list;
        private final Dimension printsize;
        private final JLabel xsize;
        private final JLabel ysize;

        /**
         * Writes the new value into only the selected field through setSizes, keeping the other
         * two. It then refreshes the value label and the page counts.
         */
        public void stateChanged(ChangeEvent e) {
            int value=slider.getValue();
            label.setText(""+value);
            switch (type) {
              case LINEWIDTH:
                idprefs.setSizes(value,idprefs.lineheight,idprefs.linespacing);
                break;
              case LINEHEIGHT:
                idprefs.setSizes(idprefs.linewidth,value,idprefs.linespacing);
                break;
              case LINESPACING:
                idprefs.setSizes(idprefs.linewidth,idprefs.lineheight,value);
                break;
              default:
                // Only the three type constants are valid; any other type is a programming error.
                throw new ProgramError();
            }
            updateSizes(list,printsize,xsize,ysize);
        }

        public void update(Observable observable, Object object) {
            // Ignores notifications from any Observable other than this listener's preferences.
            if (observable==idprefs) {
                int v;
                switch (type) {
                  case LINEWIDTH:
                    v=idprefs.linewidth; break;
                  case LINEHEIGHT:
                    v=idprefs.lineheight; break;
                  case LINESPACING:
                    v=idprefs.linespacing; break;
                  default:
                    throw new ProgramError();
                }
                // Sets the slider only when its value differs. setValue fires stateChanged, which
                // calls setSizes again, so this check stops a slider change that reaches this
                // method from writing the same value back.
                if (v!=slider.getValue()) {
                    slider.setValue(v);
                }
            }
        }

        public SliderListener(JLabel label,
                              JSlider slider,
                              int type,
                              InterpretationDisplayPreferences idprefs,
                              InterpretationList list,
                              Dimension printsize,
                              JLabel xsize,
                              JLabel ysize)  {
            this.label=label;
            this.slider=slider;
            this.type=type;
            this.idprefs=idprefs;
            this.list=list;
            this.printsize=printsize;
            this.xsize=xsize;
            this.ysize=ysize;
            // Registers as an observer here, so the slider follows changes made through setSizes
            // calls from other controls, such as fit-to-width.
            idprefs.addObserver(this);
        }

        static final int LINEWIDTH=0;
        static final int LINEHEIGHT=1;
        static final int LINESPACING=2;
    }
}
