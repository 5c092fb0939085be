/*
 * Opens a help window that loads the grammar.html resource into a non-editable HTML pane inside a
 * scroll pane, with a File menu for closing or quitting plus the shared windows and VITAL menus.
 * The window is built, sized, resized and shown in one pass by the constructor.
 */
package logic.gui;

import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import util.application.Application;
import util.application.ApplicationDestroyedException;

/**
 * Help window that shows the grammar document, shipped beside this class, in a read-only editor pane.
 */
public class GrammarHelp extends VitalFrame {

    protected void createMenus() {
        // The File menu gets close-window and quit actions on the W and Q keys.
        JMenuBar mb = obs.makeMenuBar() ;
        JMenu m ;

        m = obs.addMenu(mb, "File") ;
        obs.addItem(m, actCloseWindow, KeyEvent.VK_W) ;
        obs.addItem(m, actQuitIfConfirmed, KeyEvent.VK_Q) ;

        mb.add(getWindowMenu()) ;
        mb.add(new VITALMenu(this)) ;

        setJMenuBar(mb) ;
    }

    public GrammarHelp(Application theApp)
            throws ApplicationDestroyedException {
        super(theApp, "VITAL Help", new JMenu("Windows")) ;
        addDefaultWindowListener() ;
        theApp.getPreferences() ;

        setFont(theApp.getPreferences().getFont("text")) ;

        try {
            // The resource is looked up relative to this class's package.
            final URL url = GrammarHelp.class.getResource("grammar.html") ;
            // The JEditorPane constructor loads the page from the URL, which is where the
            // IOException can come from.
            final JEditorPane helppane = new JEditorPane(url) ;
            helppane.setEditable(false) ;
            helppane.setFont(theApp.getPreferences().getFont("text")) ;
            JScrollPane sp = new JScrollPane() ;
            final JViewport jv = sp.getViewport() ;
            jv.add(helppane) ;
            // Turns on blit scrolling for the viewport.
            jv.putClientProperty("EnableWindowBlit", Boolean.TRUE) ;
            add(sp, 0, 0, 1, 1, GridBagConstraints.BOTH,
                    GridBagConstraints.NORTHWEST, 1, 1,
                    0, 0, 0, 0) ;
        } catch (MalformedURLException e) {
            // If loading fails the error is printed and the window still opens, but without the
            // help pane.
            System.out.println("Malformed URL: "+e) ;
        } catch (IOException e) {
            System.out.println("IOException: "+e) ;
        }

        createMenus() ;
        pack() ;
        // resizemax receives the packed width and height, once the content is in place.
        resizemax(getSize().width, getSize().height) ;
        setVisible(true) ;
    }
}
