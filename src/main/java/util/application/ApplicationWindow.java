package util.application;

/** ApplicationWindow wird von jedem Fenster verwendet, damit die Application die Fenster verwalten
 * kann.
 */
public interface ApplicationWindow extends InformationContainer {

  /**
   * Implemented by the Swing window classes.
   */
  void show();

  /** Die Sichtbarkeit wird aufgehoben. */
  void dispose();

  /** Hier Titel. Im Prinzip ueberschreibt JFrame.getTitle().. */
  String getTitle();


}
