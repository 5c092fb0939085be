package util.application;

import java.util.Observer;

import util.EmptyObservable;
import util.container.Array_ApplicationThread;
import util.container.Array_ApplicationWindow;
import util.gui.GUIPreferences;

/** Die Klasse Application dient der Verwaltung der Haupt-Threads und allgemeiner
 *  gemeinsamer Daten.
 */
public class Application {

  // member

  /** der Name der Application. */
  private final String name;

  /** Offene Fensterinstanzen dieser Application, garantiert keine Nullpointer. */
  protected final Array_ApplicationWindow windows;

  /** Offene Threads dieser Application, garantiert keine Nullpointer. */
  protected final Array_ApplicationThread threads;

  /** Globales Programmpreferenceobjekt. */
  private final GUIPreferences preferences;

  /** Wird die Application bei Beenden des letzten Threads/Dialogs zerstoert? */
  protected final boolean autokill;

  /** Wurde destroy aufgerufen? */
  private boolean destroyed=false;


  // public

  public String getName() {return name;}

  public Array_ApplicationWindow getWindows() {return windows;}

  /** wird bei Dateiauswahldialogen zuerst angezeigt.<br>
   * Hier: . <br>
   * Kann ueberschrieben werden.  */
  public String getDefaultDataDirectory() {return ".";}

  /** Das globale Programmobjekt. */
  public GUIPreferences getPreferences() {return preferences;}

  /** Wird event. von der Application ueberschrieben.
    * Wird aufgerufen, sobald kein Fenster und kein Thread mehr offen ist.
    */
  protected void lastWindowClosed() {}

  /** confirmQuit(w) gibt zurueck, ob die Anwendung beendet werden darf<br>
   * Hier: immer <code>true</code>.
   * @param w ein soeben zu loeschendes Fenster.
   */
  protected boolean confirmQuit(ApplicationFrame w) {return true;}

  /** fragt nach ob die Anwendung beendet werden koennte, beendet sie ggf vollstaendig.
   * Darf nicht im State destroyed aufgerufen werden
   * @param w ein soeben zu loeschendes Fenster, normal this.
   * @return ob sie tatsaechlich beendet wurde
   */
  public boolean quitIfConfirmed(ApplicationFrame w) {
    if (confirmQuit(w)) {destroy(); return true;}
    return false;
  }

  /** Erzwingt die Beendigung der Application. */
  public void destroy() {
    // Set first so that addWindow and addThread reject new registrations during shutdown.
    destroyed=true;

    boolean thisfound=false;
    Thread thisthread=Thread.currentThread();

    // alle Threads loeschen
    synchronized (threads) {
      int tsize=threads.size();
      for (int i=0;i<tsize;i++) {
        Thread th=threads.get(i);
        // The calling thread cannot stop itself mid-loop, so it is only remembered and skipped
        // here.
        if (th==thisthread) thisfound=true; else
        th.stop();
      }
      
      threads.clear();
    }
    
    // alle Fenster schliessen.
    Array_ApplicationWindow clwindows=new Array_ApplicationWindow(windows);
    int windsize=clwindows.size();
    for (int i=0;i<windsize;i++) clwindows.get(i).dispose();
    // The process ends here, so the following stop of the calling thread is never reached.
    System.exit(0);
    
    if (thisfound) thisthread.stop();
  }

  // package

  /** Fuegt ein Fenster dem Stapel hinzu.
    * @throws ApplicationDestroyedException bei destroy
    */
  void addWindow(ApplicationWindow w) throws ApplicationDestroyedException {
    // Checked before and after adding, since destroy may run in between; the second check undoes
    // the add.
    if (destroyed) throw new ApplicationDestroyedException();
    windows.add(w);
    notifyWindowObservers();
    if (destroyed) {
      windows.remove(w);
      throw new ApplicationDestroyedException();
    }
  }
  
  /** Observable fuer alle Windows. */
  final EmptyObservable windowObservable=new EmptyObservable();
  
  public void addWindowObserver(Observer o) {windowObservable.addObserver(o);}
  public void deleteWindowObserver(Observer o) {windowObservable.deleteObserver(o);}
  public void notifyWindowObservers() {
    // Locking keeps setChanged and notifyObservers paired when several threads notify at once.
    synchronized (windowObservable) {
      windowObservable.setChanged();
      windowObservable.notifyObservers(windows);
    }
  }
  
  /** Loescht ein Fenster aus dem Stapel. */
  void removeWindow(ApplicationWindow w) {
    windows.remove(w);
    notifyWindowObservers();
    checkLastThreadAndWindow();
  }

  /** Fuegt einen thread dem Stapel hinzu.
    * @throws ApplicationDestroyedException bei destroy
    */
  void addThread(ApplicationThread t) throws ApplicationDestroyedException {
    if (destroyed) throw new ApplicationDestroyedException();
    threads.add(t);
    if (destroyed) {
      threads.remove(t);
      throw new ApplicationDestroyedException();
    }
  }

  /** lastWindowClosed(), und dann bei autokill daraufhin destroy() ausfuehren.
   * Prueft ob alle Threads und alle Dialoge geschlossen sind,
   * dann wird lastWindowClosed aufgerufen und ggf dann das Programm beendet. 
   */
  void checkLastThreadAndWindow() {
    // letzter Thread/Window geschlossen ?
    synchronized(windows) { // Fenster vor Threads aktuell.
      synchronized(threads) {
        if (windows.size()==0 && threads.size()==0) {
          // The subclass hook may open a new window or thread, hence the sizes are checked again.
          lastWindowClosed();
          // nochmals abchecken:
          if (autokill && windows.size()==0 && threads.size()==0) {
            // Only with autokill; otherwise the application stays alive with nothing open.
            destroy();
          }
        }
      }
    }
  }

  /** Entfernt t aus dem Mapping. */
  void removeThread(ApplicationThread t) {
    threads.remove(t);
    checkLastThreadAndWindow();
  }

  public boolean isChannel() {return false;}

  // private

  /** Erzeugt eine neue Application mit dem Namen name.
    * @arg autokill dieses Argument entscheidet, ob die Application automatisch beendet wird,
    *  sobald der letzte Dialog/Thread, der in Application eingetragen wurde, beendet wird.
    */
  public Application(String name,boolean autokill) {
    // Both registries are created empty, so size checks never see null.
    super();
    this.name=name;
    windows=new Array_ApplicationWindow();
    threads=new Array_ApplicationThread();
    preferences=new GUIPreferences();
    this.autokill=autokill;
  }

}
