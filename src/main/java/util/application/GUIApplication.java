package util.application;

import util.gui.AppDialog;

/** Die Klasse Application dient der Verwaltung der Haupt-Threads und allgemeiner
 *  gemeinsamer Daten.
 */
public class GUIApplication extends Application {

  /** confirmQuit(w) gibt zurueck, ob die Anwendung beendet werden darf<br>
   * Hier: sammelt die Anmerkungen aller Threads und Fenster und fragt nach, ob beendet werden soll.
   * @param w ein soeben zu loeschendes Fenster.
   */
  protected boolean confirmQuit(ApplicationFrame w) {
    // Collects the remarks of all windows and threads for the question text.
    StringBuffer commentary=new StringBuffer();
    boolean confirmed=true;

    // Threads und Windows: gibts noch etwas anzumerken?
    synchronized (windows) {
      int wsize=windows.size();
      // confirmed is computed but the question below is asked regardless of its value.
      for (int i=0;i<wsize;i++) confirmed&=windows.get(i).isSaved(commentary);
    }
    synchronized (threads) {
      int tsize=threads.size();
      for (int i=0;i<tsize;i++) confirmed&=threads.get(i).isSaved(commentary);
    }

    try {
      return AppDialog.ask(w,getName(),
          "Do you really want to quit "+getName()+"?\n"+commentary,
          "Yes, quit now","No, don't quit");
    }
    catch (ApplicationDestroyedException e) {return true;}
  }

  // public

  // Constr.

  public GUIApplication(String name,boolean autokill) {
    super(name,autokill);
  }


}
