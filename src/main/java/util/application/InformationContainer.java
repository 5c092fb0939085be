package util.application;

/** InformationContainer wird von jedem Container verwendet, das Information hinzufuegen kann,
  * wie z.b. ein Fenster oder ein thread.
 */
public interface InformationContainer {

  /** Falls dieser Container gewisse Informationen speichern kann,
   * ist hier der Status abzufragen.
   * @param msg ein StringBuffer, der mit zusaetzlichem Text gefuellt werden kann.
   * @return ob dieses Objekt schon gespeichert ist.
   */
  boolean isSaved(StringBuffer msg);

}
