package util;

/**
 * Ein <code>ProgramError</code>-Objekt zeigt einen Fehler an, der auf einen Programmfehler,
 * z.B. einen Zugriff mit Nullpointer,  hinweist. Dies sollte nur bei stark fehlerhaftem Benutzerverhalten
 * auftreten (z.B. korrupter Dateizugriff), oder Bugs.
 * Abgeleitet von {@link java.lang.Error}.
 */
public class ProgramError extends java.lang.Error {

    /**
     * Erzeugt ein <code>ProgramError</code> ohne Fehlermeldung.
     */
    public ProgramError() {
        // Extends Error, so callers are not forced to catch it.
        super();
    }

    /**
     * Erzeugt ein <code>ProgramError</code> mit Fehlermeldung in <code>s</code>.
     */
    public ProgramError(String s) {
        super(s);
    }

    /**
     * Erzeugt ein ProgramError mit Fehlermeldung err und zusaetzlicher Fehlermeldung
     * aus seinerseits der Exception sub.
     */
     public ProgramError(String err,Exception sub) {
        // The nested exception's text is folded into the message, not kept as a cause; sub must
        // not be null.
        super(err+"\nNested exception:\n"+sub.toString());
     }

}
