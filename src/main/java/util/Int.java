package util;

import java.io.Serializable;

/* Value-immutable objects that correspond to values of type int (as opposed 
 * to Integer), and that admit of the req'd operations -- generally constant-
 * time comparisons -- for use in Java lists, sets and maps.  For the range 
 * [-400..399] these Ints are canonical; getInstance() creates new objects 
 * outside of this range, so one may legitimately have several Int's with 
 * the same value. 
 */
public class Int implements Serializable, Comparable {
    private final int v;
    private final static int high=399, low= -400;
    /**
     * One slot per cached value: 399 - (-400) + 1 = 800.
     */
    private final static Int[] ints = new Int[high-low+1];
    static {
        // Runs after the ints initializer because it comes later in the source; swapping them
        // would fail here.
        for (int i = low; i<=high; i++) 
            ints[i-low] = new Int(i);
    }
    public int hashCode() { return v; }
    public int compareTo(Object o)  throws ClassCastException { 
        if (v < ((Int)o).v)  return -1;
        if (v > ((Int)o).v)  return 1;
        return 0;
    }
    public static Int getInstance (int i) {
        // Equal values share one object only in the cached range, so compare with equals, not ==.
        return (i>=low & i<=high) ? ints[i-low] : new Int(i);
    }
    public boolean equals(Object o) {
        return ((o instanceof Int) && ((Int)o).v == v);
    }
    public String toString() { return Integer.toString(v); }
    public int value() { return v; }
    private Int(int v) { this.v = v; }
}
