/*
 * Orders any two objects by comparing their toString texts lexicographically, so differing objects
 * with equal text compare as equal.
 */
package util;

import java.util.Comparator;

/**
 * Vergleicht zwei Objekte nach ihrem toString.
 */
public class ToStringComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        // A null argument throws NullPointerException.
        return o1.toString().compareTo(o2.toString());
    }

    public boolean equals(Comparator o) {
        return (o instanceof ToStringComparator);
    }

}
