package util.application;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;

import util.gui.AppDialog;

/** ApplicationFrame ist ein JFrame, dass Informationen bzgl seiner Daten haelt.
 * Es wird bei seiner Application angemeldet und beim Schliessen wieder abgemeldet.
 */
public class ApplicationFrame extends JFrame implements ApplicationWindow {

  // member

  /** Nicht changebare: die Application worin dieses Frame aktiv ist. */
  private final Application app;

  // public

  /** Sucht ausgehend von parent aufwaerts das erste Frame-Objekt und gibt es zurueck,
   * <code>null</code> falls keines gefunden wird. */
  public static Frame getFrame(Component parent) {
    // Walks up the parent chain; returns null when no Frame ancestor exists or parent is null.
    for (;!(parent instanceof Frame) && parent!=null; parent=parent.getParent());
    return (Frame)parent;
  }

  /** Veraendert den Titel dieses Fensters. */
  public void setTitle(String title) {
    super.setTitle(title);
    app.notifyWindowObservers();
  }

  /** Falls das Fenster aktiv verwaltet wird, kann hier der aktuelle Status zurueckgemeldet werden.
   * @param msg ein StringBuffer, der mit zusaetzlichem Text gefuellt werden kann.
   * @return ob dieses Fenster schon gespeichert ist; hier immer <code>true</code>.
   */
  public boolean isSaved(StringBuffer msg) {
    return true;
  }

  /** Zugriff auf die Application. */
  public Application getApplication() {return app;}

  /** Schliesst das Fenster.<m>
   * Fragt vorher nach, wenn isSaved() false liefert. */
  public void closeIfConfirmed() {
    StringBuffer msg=new StringBuffer();
    boolean saved=isSaved(msg);
    if (saved) dispose();
    else {
      // Brings the window forward so the question is shown next to it.
      show();
      try {
        // Unsaved text collected by isSaved is appended to the question.
        if (AppDialog.ask(this,app.getName(),"Do you really want to close this window?\n"+msg,"Yes, close now","No, don't close"))
          dispose();
      }
      catch (ApplicationDestroyedException e) {dispose();}
    }
  }

  public void dispose() {
    super.dispose();
    // Removal may trigger lastWindowClosed and, with autokill, destroy.
    app.removeWindow(this);
  }

  // Constr.

  /** Erzeugt ein Fenster der Application a und meldet es dort an.
   * @throws ApplicationDestroyedException bei destroy
   */
  public ApplicationFrame(Application a,String title) throws ApplicationDestroyedException {
    super(title);
    app=a;
    // The application is registered after the frame exists; throws if it has been destroyed.
    app.addWindow(this);
  }

}
