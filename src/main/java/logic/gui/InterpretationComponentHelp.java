/*
 * Builds a help window that explains the colours and line styles of the interpretation display,
 * one row per entry, each colour read from the application preferences under its own key. Entries
 * with a colour become a label beside a colour swatch, while those without one, such as separators
 * and notes, span both columns. The constructor adds every row, a Close button and the menus, then
 * packs, resizes and shows the window.
 */
package logic.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import util.application.Application;
import util.application.ApplicationDestroyedException;
import util.gui.ColorComponent;
import util.gui.GUIPreferences;
import util.gui.Line3D;

public class InterpretationComponentHelp extends VitalFrame {

    /**
     * The File menu has close and quit on the W and Q keys, followed by the shared windows and
     * VITAL menus.
     */
    protected void createMenus() {
        JMenuBar mb = obs.makeMenuBar() ;
        JMenu m ;

        m = obs.addMenu(mb, "File") ;
        obs.addItem(m, actCloseWindow, KeyEvent.VK_W) ;
        obs.addItem(m, actQuitIfConfirmed, KeyEvent.VK_Q) ;

        mb.add(getWindowMenu()) ;
        mb.add(new VITALMenu(this)) ;

        setJMenuBar(mb) ;
    }

    /**
     * Puts component c on grid row i; a null colour means the component spans both columns and
     * stretches across them.
     */
    public void add(int i, JComponent c, Color color) {
        if (color==null) {
            add(c, 0, i, 2, 1, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.NORTHWEST, 1, 0,
                    0, 5, 5, 0) ;
        } else {
            // With a colour the label sits in column 0 at its natural size; row 0 gets an extra
            // top inset of 5 so the first entry is not flush with the top edge.
            add(c, 0, i, 1, 1, GridBagConstraints.NONE,
                    GridBagConstraints.WEST, 0, 0,
                    i==0 ? 5 : 0, 5, 5, 5) ;
            // The 100 by 25 colour swatch fills column 1 and takes all the extra width.
            add(new ColorComponent(color, 100, 25), 1, i, 1, 1, GridBagConstraints.BOTH,
                    GridBagConstraints.WEST, 1, 1,
                    i==0 ? 5 : 0, 0, 5, 5) ;
        }
    }
    
    public InterpretationComponentHelp(Application theApp)
            throws ApplicationDestroyedException {
        super(theApp, "VITAL Help", new JMenu("Windows")) ;
        addDefaultWindowListener() ;
        GUIPreferences prefs = theApp.getPreferences() ;

        setFont(theApp.getPreferences().getFont("text")) ;

        add(0, obs.makeLabel("Occlusion true:"),
            prefs.getColor("int.screen.occlusiontrue")) ;
        add(1, obs.makeLabel("Occlusion false:"),
            prefs.getColor("int.screen.occlusionfalse")) ;
        add(2, obs.makeLabel("Occlusion unknown:"),
            prefs.getColor("int.screen.occlusionunknown")) ;
        add(3, new Line3D(), null) ;

        add(4, obs.makeLabel("Boolean fluent true:"),
            prefs.getColor("int.screen.fluenttrue")) ;
        add(5, obs.makeLabel("Boolean fluent false:"),
            prefs.getColor("int.screen.fluentfalse")) ;
        add(6, obs.makeLabel("Boolean fluent unknown:"),
            prefs.getColor("int.screen.fluentunknown")) ;
        add(7, obs.makeLabel("Boolean fluent unknown, but equal to previous timepoint:"),
            prefs.getColor("int.screen.fluentsame")) ;
        add(8, new Line3D(), null) ;

        // Non-boolean fluents reuse the four boolean fluent colour keys, so each of these rows
        // shows the same colour as the matching boolean row.
        add(9, obs.makeLabel("Non-boolean fluent; the only possible value:"),
            prefs.getColor("int.screen.fluenttrue")) ;
        add(10, obs.makeLabel("Non-boolean fluent; not a possible value:"),
            prefs.getColor("int.screen.fluentfalse")) ;
        add(11, obs.makeLabel("Non-boolean fluent; one of several possible values:"),
            prefs.getColor("int.screen.fluentunknown")) ;
        add(12, obs.makeLabel("Non-boolean fluent; one of several possible values, but must be the same as at the previous timepoint:"),
            prefs.getColor("int.screen.fluentsame")) ;
        add(13, new Line3D(), null) ;

        // Rows with no colour are plain text notes that span both columns.
        add(14, obs.makeLabel("Dotted lines indicate that the restriction is equal to the comparison interpretation."),
            null) ;
        add(15, obs.makeLabel("Solid lines indicate that the restriction is different from the comparison interpretation."),
            null) ;
        add(16, new Line3D(), null) ;
        add(17, obs.makeLabel("Time interval for action occurrence"),
            prefs.getColor("int.screen.tick")) ;
        add(18, new Line3D(), null) ;
        // The Close button sits on the last row, 19, spanning both columns with fill value 0,
        // which is GridBagConstraints.NONE.
        add(obs.makeButton("Close", actCloseWindow, null, null),
                                                0, 19, 2, 1, 0,
                                                GridBagConstraints.NORTHWEST, 0, 0,
                                                5, 5, 5, 0) ;
        createMenus() ;
        // Packing after every row has been added lets resizemax start from the full natural size.
        pack() ;
        resizemax(getSize().width, getSize().height) ;
        setVisible(true) ;
    }
}
