package util;

import java.io.Serializable;

/**
 * Der Datentyp Mint bezeichnet ein veraenderliches <code>int</code>.
 * Stellt im Prinzip eine veraenderliche Ganzzahl in Form eines Objekts zur Verfuegung.<br>
 * hashCode: Integervalue<br>
 * equals: Integervalue<br>
 */
public class Mint implements Serializable {

    // member

    /** die Zahl */
    private int value;

    // public

    /**
     * Berechnet efficient einen Hashcode
     */
    public int hashCode() {
        // The hash is the value itself, so a Mint used as a hash key must not be changed while
        // stored, or lookups stop finding it.
        return value;
    }

    /**
     * Gleicher Wert
     */
    public boolean equals(Object o) {
        // Only another Mint with the same current value is equal; an Integer of the same value is
        // not.
        return (o instanceof Mint) && (((Mint)o).value == value);
    }

    /**
     * Addiert amount
     */
    public void add(int amount) {
        // Overflow wraps silently as in plain int arithmetic.
        value += amount;
    }

    /**
     * Setzt auf value
     */
    public void set(int value) {
        this.value = value;
    }

    /**
     * Erhoeht um 1
     */
    public void inc() {
        value++;
    }

    /**
     * Erhoeht um -1
     */
    public void dec() {
        value--;
    }

    public String toString() {
        return Integer.toString(value);
    }

    /**
     * Gibt den Inhalt zurueck.
     */
    public int value() {
        return value;
    }

    /** Erzeugt ein Mint mit dem Initialwert value. */
    public Mint(int value) {
        this.value = value;
    }

    /**
     * Erzeugt ein Mint mit dem Inhalt mint.
     */
    public Mint(Mint mint) {
        // Copies the current value only; later changes to mint do not affect this object.
        this.value = mint.value;
    }
}
