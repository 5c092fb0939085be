/*
 * Shows a fixed about text in a single-button message dialog over the given frame.
 */
package logic.gui;

import util.application.ApplicationDestroyedException;
import util.application.ApplicationFrame;
import util.gui.AppDialog;

public class VITALAbout {

  /**
   * Static and package-visible; the text is appended to a buffer one line at a time, with each
   * line ending in a newline, and then passed whole to AppDialog.message.
   */
  static void showAbout(ApplicationFrame frame)
  throws ApplicationDestroyedException {

    StringBuffer buf = new StringBuffer();

    buf.append("About VITAL 2.329 (Thu, 26 Aug 1999 19:46:17 +0200)\n").
    append("\n").
    append("VITAL (Visualization and Implementation of Temporal Action Logics) is a\n").
    append("research tool for the TAL family of logics.\n").
    append("\n").
    append("VITAL is written completely in Java (http://java.sun.com), and requires version\n").
    append("1.2 or higher of the Java Runtime Environment.\n").
    append("\n").
    append("VITAL is currently under development, and may have some rough edges.  For\n").
    append("example, the manual, available at http://docs.example:8080, is somewhat\n").
    append("out of date and will be updated as soon as possible.\n").
    append("\n").
    append("A tutorial for the TAL family of logics is available from the Link\u00f6ping Electronic\n").
    append("Articles in Computer and Information Science; a postscript version is available at\n").
    append("http://www.ep.liu.se/ea/cis/1998/015\n").
    append("\n").
    append("If you have any questions about VITAL, or suggestions for improvements or changes,\n").
    append("please contact contact@docs.example.\n");
    // The dialog offers only an OK button; ApplicationDestroyedException from the message call
    // propagates to the caller.
    AppDialog.message(frame, "About VITAL",
                      buf.toString(),
                      1,
                      "OK");
  }

}
