/*
 * Holds two objects as one value, for use as a key: equality and hash both compare the parts, and
 * null parts are allowed.
 */
package util;

import java.io.Serializable;

/**
 * An immutable pair of objects, equal by value. Either part may be null.
 */
public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public boolean equals(Object o) {
        if (!(o instanceof Pair)) return false;
        Pair p = (Pair) o;
        return (first == null ? p.first == null : first.equals(p.first))
            && (second == null ? p.second == null : second.equals(p.second));
    }

    /**
     * The hash agrees with equals, and a null part counts as 0, so Pair(null, null) hashes to 0.
     */
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) * 31
            + (second == null ? 0 : second.hashCode());
    }

    public String toString() { return "(" + first + ", " + second + ")"; }

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
