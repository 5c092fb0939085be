package util;

/** Something like a set of integers.
  */

public interface IntegerSet {
    /**
     * IntervalMap.addIntervalBeginnings fills one of these through add.
     */
    public boolean contains(int x);
    public void add(int x);
}
