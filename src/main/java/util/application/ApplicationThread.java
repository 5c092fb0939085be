package util.application;

/** ApplicationThread ist Thread, der der jeweiligen Application angehoert.
 * Er wird bei der Application eingetragen und nach Ablauf wieder ausgetragen.
 */
public class ApplicationThread extends Thread implements InformationContainer {

  // member

  /** Nicht changebare: die Application worin dieser Thread aktiv ist. */
  private final Application app;

  // public

  public void run() {
    try {
      // Runs the Runnable given to the constructor.
      super.run();
    }
    finally {
      // Beim Austragen wird event. die ganze Application beendet.
      app.removeThread(this);
    }
  }

  /** Falls der Thread aktiv verwaltet wird, kann hier der aktuelle Status zurueckgemeldet werden.
   * @param msg ein StringBuffer, der mit zusaetzlichem Text gefuellt werden kann.
   * @return ob die Daten dieses Threads schon gespeichert sind; hier immer <code>true</code>.
   */
  public boolean isSaved(StringBuffer msg) {
    return true;
  }

  /** Erzeugt diesen Thread fuer die Application app, und traegt ihn in das Threadregister von app ein.<br>
   */
  public ApplicationThread(Application app,Runnable run,String name)
    throws ApplicationDestroyedException
  {
    super(run,name);
    // Registered before app is assigned; if this throws, the thread is never started.
    app.addThread(this);
    this.app=app;
  }

}
