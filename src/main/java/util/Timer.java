package util;

/**
 * Ein Object zur Geschwindigkeitsmessung.
 */
public class Timer {

    private long startmillis,lastcheck;

    /** Startet eine neue Messung. */
    public void start() {
        // Both marks start at the same instant so the first timefromlast equals time since start.
        startmillis=lastcheck=System.currentTimeMillis();
    }

    /** Zeigt an: Diese Routine :Zeit seit letztem Aufruf in msec. */
    public void timefromlast(String routine) {
        long now=System.currentTimeMillis();
        System.out.print(routine+": ");
        System.out.println(now-lastcheck);
        lastcheck=now;
    }

    /** Zeigt an: Diese Routine: Zeit seit Start in msec, Zeitmessung wird weiter fortgefuehrt. */
    public void timefromstart(String routine) {
        long now=System.currentTimeMillis();
        System.out.print(routine+": ");
        System.out.println(now-startmillis);
        // Resets the lap mark as well, so a following timefromlast measures from here.
        lastcheck=now;
    }

}
