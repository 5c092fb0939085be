package util;

/** StatusInfo zeigt den aktuellen Status des Programmes an.
 */
public interface StatusInfo {

    /**
     * Resets the displayed status.
     */
    void clear();

    /**
     * The range and meaning of level are left to the implementation.
     */
    void setshort(int level,String msg);

    /** Fuegt msg dem Statusinfo hinzu, ohne Neuzeichnung.<m>
     * Darf von allen Threads aufgerufen werden.
     * @param msg der Text der addiert werden soll.
     */
    void add(String msg);

    /** Zeigt einen Fertigmeldung an.
     */
    void done();

    /** Zeigt einen Fehler an. */
    void error(String msg);

    /** Zeigt einen Fehler an, mit Anzeige des Objekts falls moeglich. */
    void error(String msg,Exception e);

    /** Ist das Programm am Beenden? */
    boolean isStopping();

}
