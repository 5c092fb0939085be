package util.application;

import javax.swing.JDialog;

/** ApplicationDialog ist ein JDialog das der entsprechenden Application angehoert,
 * in der Application also ganz normal angemeldet wird.
 * ApplicationWindow um JDialog zu ersetzen.
 */
public class ApplicationDialog extends JDialog implements ApplicationWindow {

  // member

  /** Nicht changebare: die Application worin dieser Dialog aktiv ist. */
  private final Application app;

  // public

  /** Veraendert den Titel dieses Fensters. */
  public void setTitle(String titel) {
    // Observers are told so window lists can show the new title.
    super.setTitle(titel);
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

  public void dispose() {
    // Deregisters after the native window is released; may end the application if it was the last
    // window.
    super.dispose();
    app.removeWindow(this);
  }

  // Constr.

  /** Erzeugt den Dialog und meldet ihn bei der Application des parent an.
    * @throws ApplicationDestroyedException bei destroy
    */
  public ApplicationDialog(ApplicationFrame parent,String title,boolean modal)
    throws ApplicationDestroyedException
  {
    super(parent,title,modal);
    app=parent.getApplication();
    // Registering after super means a destroyed application rejects the dialog with an exception
    // from the constructor.
    app.addWindow(this);
  }


}
