package util;

import java.io.Serializable;

/**
A map from integer ranges to booleans.
<p>
The object's data is represented as a sequence of contiguous
intervals [start0, end0], [start1, end1], ..., [startn, endn]
together with a boolean value that is associated with each one
of the corresponding integer ranges.
*/
public final class BooleanIntervalMap implements Serializable {

    /**
     * Highest valid index, inclusive; every map always covers exactly [0..to], so the last
     * interval always ends at to.
     */
    private final int to;	//maximum index number

    /**
     * An array of integers in the range [0..n].
     * The start[] array is strictly increasing and similarly for the
     * end[] array.
     * For all 0 <= i < size, start[i] <= end[i].
     * For all 0 <= i < size - 1, end[i] + 1 = start[i + 1].
     */
    private int[] start;

    /**
     * An array of integers in the range [0..n].
     * The start[] array is strictly increasing and similarly for the
     * end[] array.
     * For all 0 <= i < size, start[i] <= end[i].
     * For all 0 <= i < size - 1, end[i] + 1 = start[i + 1].
     */
    private int[] end;

    /**
     * Number of intervals in the start and end arrays.
     * <p>
     * <b>Invariants:</b>
     * <br>1) size >= 1
     * <br>2) start[0] = 0.
     */
    private int size;

    /**
     * Actual length of start and end arrays.
     * <p>
     * <b>Invariants:</b>
     * <br>1) allocsize >= size.
     */
    private int allocsize;

    /**
     * The value of the interval at index 0. The intervals alternate
     * between true and false, so the interval at index i is true
     * when (i is even) == firstistrue.
     */
    private boolean firstistrue;

    // The following two members are used to evaluate the contains()
    // method quickly for a loop that iterates over the indexes
    // in ascending order.

    /**
     * Hint used by contains() to speed up access to an index value.
     */
    private int lastindex;

    /**
     * End of the interval found by the most recent call to contains().
     */
    private int lastend;

    /**
    Returns a clone of the given set.
    
    @return	a clone of the given set.
    */
    public Object clone() {
        // Deep copy through the copy constructor, so the clone never shares start[] or end[] with
        // this map.
        return new BooleanIntervalMap(this);
    }

    public int lastmapindex() {
        return to;
    }

    /**
     * Collapses the map to one interval, [0..to], set to true. The arrays keep their current
     * capacity.
     */
    public void	setall() {
        start[0] = 0;
        end[0] = to;
        firstistrue = true;
        size = 1;
    }

    /**
     * Same as setall() but every index becomes false.
     */
    public void	clear() {
        start[0] = 0;
        end[0] = to;
        firstistrue = false;
        size = 1;
    }

    /**
     * Returns the only true index, or -1 when no index or more than one index is true. Intervals
     * alternate and neighbours never share a value, so a single true index shows up only in a few
     * shapes: all of [0..0] when size is 1, [0,0] or [to,to] when size is 2, or a one-index middle
     * interval when size is 3.
     */
    public int	onlyindex() {
        switch(size) {
        case 0:
            throw new ProgramError("Empty array");
        case 1:
            return ((to == 0) && firstistrue ? 0 : -1);
        case 2:
            // With two intervals the true one is either the first, which must be [0,0], or the
            // second, which must start at to.
            if ((end[0] == 0) && firstistrue) {
                return 0;
            } else if ((start[1] == to) && !firstistrue) {
                return to;
            } else {
                return -1;
            }
        case 3:
            // With three intervals and the first false, only the middle interval is true.
            if ((start[1] == end[1]) && !firstistrue) {
                return start[1];
            } else {
                return -1;
            }
        default:
            return -1;
        }
    }

    /**
     * Same shape tests as onlyindex(), returning whether exactly one index is true.
     */
    public boolean	singleton() {
        switch(size) {
        case 0:
            throw new ProgramError("Empty array");
        case 1:
            return (to == 0) && firstistrue;
        case 2:
            if ((end[0] == 0) && firstistrue) {
                return true;
            } else if ((start[1] == to) && !firstistrue) {
                return true;
            } else {
                return false;
            }
        case 3:
            if ((start[1] == end[1]) && !firstistrue) {
                return true;
            } else {
                return false;
            }
        default:
            return false;
        }
    }

    public boolean	full() {
        return ((size == 1) && firstistrue);
    }

    /**
     * start[0] is 0 and each start[i] is end[i-1] + 1, so equal sizes, first values and ends imply
     * equal starts. The last end is to, so the range is compared as well.
     */
    public boolean equals(Object set) {
        if (!(set instanceof BooleanIntervalMap)) {
            return false;
        }
        BooleanIntervalMap that = (BooleanIntervalMap)set;
        if ((size != that.size) || (firstistrue != that.firstistrue)) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (end[i] != that.end[i]) {
                return false;
            }
        }
        return true;
    }

    public void intersect(BooleanIntervalMap set) {
        // Starts at the first false interval of set and steps by 2 to visit only its false
        // intervals. Clearing those here leaves the intersection.
        int i = (set.firstistrue ? 1 : 0);
        while (i < set.size) {
            set(set.start[i], set.end[i], false);
            i += 2;
        }
    }


    /**
     * Starts each side at its first true interval and steps by 2 to stay on true ones. Two ranges
     * overlap iff one's start lies inside the other, and whichever range ends first can no longer
     * meet anything further on.
     */
    public boolean	intersects(BooleanIntervalMap set) {
        int xi = (firstistrue ? 0 : 1);
        int yi = (set.firstistrue ? 0 : 1);
        while ((xi < size) && (yi < set.size)) {
            // Check if start[xi] is in [set.start[yi] .. set.end[yi]]
            if ((set.start[yi] <= start[xi]) && (start[xi] <= set.end[yi])) {
                return true;
            }
            // Check if set.start[yi] is in [start[xi] .. end[xi]]
            if ((start[xi] <= set.start[yi]) && (set.start[yi] <= end[xi])) {
                return true;
            }
            if (set.end[yi] < start[xi]) {
                // Move y forward
                yi += 2;
            } else {
                // Move x forward
                xi += 2;
            }
        }
        return false;
    }


    public void add(BooleanIntervalMap s2) {
        int index = (s2.firstistrue ? 0 : 1);
        while (index < s2.size) {
            set(s2.start[index], s2.end[index], true);
            index += 2;
        }
    }

    /**
     * The parameter to shadows the field. True intervals of s are copied only up to and including
     * to, and the one straddling to is clipped.
     */
    public void addupto(BooleanIntervalMap s, int to) {
        int index = (s.firstistrue ? 0 : 1);
        while (index < s.size) {
            int start = s.start[index];
            int end = s.end[index];
            if (start > to) {
                return;
            } else if (end >= to) {
                set(start, to, true);
                return;
            } else {
                set(start, end, true);
            }
            index += 2;
        }
    }

    /**
     * Picks the last true interval of s. Interval i is true when (i is even) == firstistrue, so
     * the parity of size decides whether size - 1 or size - 2 is true. Example: size 4 and
     * firstistrue gives index 2. The loop then walks backwards, clipping at from.
     */
    public void addfrom(BooleanIntervalMap s, int from) {
        int i;
        if ((s.size & 1) == 0) {
            i = (s.firstistrue ? s.size - 2 : s.size - 1);
        } else {
            i = (s.firstistrue ? s.size - 1 : s.size - 2);
        }
        while (i >= 0) {
            int start = s.start[i];
            int end = s.end[i];
            if (end < from) {
                return;
            } else if (start <= from) {
                set(from, end, true);
                return;
            } else {
                set(start, end, true);
            }
            i -= 2;
        }
    }

    public void remove(BooleanIntervalMap set) {
        int i = (set.firstistrue ? 0 : 1);
        while (i < set.size) {
            set(set.start[i], set.end[i], false);
            i += 2;
        }
    }

    /**
     * Walks the true intervals of both maps in order and advances whichever one lies wholly before
     * the other.
     */
    public boolean	disjoint(BooleanIntervalMap that) {
        int i1 = (firstistrue ? 0 : 1);
        int i2 = (that.firstistrue ? 0 : 1);
        while ((i1 < size) && (i2 < that.size)) {
            if (start[i1] > that.end[i2]) {
                i2 += 2;				// move i2 up
            } else if (that.start[i2] <= end[i1]) {
                return false;
            } else {
                i1 += 2;				// move i1 up
            }
        }
        return true;
    }

    /**
     * Returns true when no index in [start..end] is true. The scan stops at the first true
     * interval that begins after end.
     */
    public boolean disjoint(int start, int end) {
        int index = (firstistrue ? 0 : 1);
        while (index < size) {
            if (this.start[index] > end) {
                return true;
            } else if (start <= this.end[index]) {
                return false;
            }
            index += 2;
        }
        return true;
    }

    /**
     * The values alternate from firstistrue, so flipping it negates every index in O(1) with no
     * change to the boundaries.
     */
    public void negate() {
        firstistrue = !firstistrue;
    }

    /**
     * Walks the intervals of that while thatflag tracks their values. Neighbouring intervals never
     * share a value, so each true interval here must fit inside a single true interval of that.
     */
    public boolean	subset(BooleanIntervalMap that) {
        int index = (firstistrue ? 0 : 1);
        int thatindex = 0;
        int end = size;
        int thatend = that.size;
        boolean thatflag = that.firstistrue;
        while (index < end) {
            while (this.end[index] > that.end[thatindex]) {
                thatindex++;
                thatflag = !thatflag;
            }
            if ((!thatflag) || (start[index] < that.start[thatindex])) {
                return false;
            }
            index += 2;
        }
        return true;
    }

    /**
     * Counts the true indexes. Example: [0,4] true and [5,9] false gives 5.
     */
    public int size() {
        int index = (firstistrue ? 0 : 1);
        int size = 0;
        while (index < this.size) {
            size += (end[index] - start[index] + 1);
            index += 2;
        }
        return size;
    }

    public boolean	empty() {
        // One interval that is false means no index is true.
        return (firstistrue == false) && (size == 1);
    }

    /**
     * Intervals alternate, so unless the map is all false, interval 0 or interval 1 is true.
     */
    public int	firsttrueindex() {
        return ((firstistrue == false) && (size == 1)
                ? -1 : start[(firstistrue ? 0 : 1)]);
    }

    /**
     * (size - 1) & ~1 is the last even index and (size & ~1) - 1 the last odd one. Example: size 4
     * gives 2 when firstistrue and 3 otherwise.
     */
    public int	lasttrueindex() {
        return (firstistrue
                ? end[(size - 1) & ~1]
                : (size == 1
                   ? -1
                   : end[(size & ~1) - 1]
                   )
                );
    }

    /**
     * Returns the zero-based n-th true index, or -1 if there are n or fewer true indexes. sum is
     * the rank of the last true index counted so far. Example: true [2,4] and [8,9] with n = 3
     * gives sum 2, then 4, so the result is 9 + 3 - 4 = 8.
     */
    public int	nth(int n) {
        int index = (firstistrue ? 0 : 1);
        int sum = -1;
        while (index < size) {
            sum += (end[index] - start[index] + 1);
            if (n <= sum) {
                return end[index] + n - sum;
            }
            index += 2;
        }
        return -1;
    }

    /**
    Returns true if the data stored at index i is true, and
    false if the data stored at index i is false.
    
    @exception	IndexOutOfBoundsException index out of range.
    @exception	ProgramError if the internal intervals are inconsistent.
    @see	#getend
    */
    public boolean contains(int i)
            throws IndexOutOfBoundsException {

        // Every branch below sets lastend, so getend() reports the end of the interval that held
        // i.
        if ((i >= 0) && (i <= to)) {

            int[] end = this.end;

            // Sizes up to 4 are resolved by direct comparisons, and only larger maps use the
            // lastindex hint.
            switch (size) {
            case 1:
                lastend = to;
                return firstistrue;
            case 2:
                if (i <= end[0]) {
                    lastend = end[0];
                    return firstistrue;
                } else {
                    lastend = to;
                    return !firstistrue;
                }
            case 3:
                if (i <= end[1]) {
                    if (i <= end[0]) {
                        lastend = end[0];
                        return firstistrue;
                    } else {
                        lastend = end[1];
                        return !firstistrue;
                    }
                } else {
                    lastend = to;
                    return firstistrue;
                }
            case 4:
                if (i <= end[1]) {
                    if (i <= end[0]) {
                        lastend = end[0];
                        return firstistrue;
                    } else {
                        lastend = end[1];
                        return !firstistrue;
                    }
                } else {
                    if (i <= end[2]) {
                        lastend = end[2];
                        return firstistrue;
                    } else {
                        lastend = to;
                        return !firstistrue;
                    }
                }
            default:
                if (i <= end[0]) {
                    lastindex = 0;
                    lastend = end[0];
                    return firstistrue;
                } else if (i >= start[size - 1]) {
                    lastindex = size - 1;
                    lastend = to;
                    // The last interval is size - 1, which is even exactly when size is odd.
                    return (((size & 1) == 1) == firstistrue);	// value of the last interval
                } else {
                    int i2;
                    boolean flag;
                    int[] start = this.start;
                    int size = this.size;
                    // lastindex can be left at or beyond size after the map shrinks, so it is then
                    // reset to the middle.
                    if (lastindex < size) {
                        flag = (((lastindex & 1) == 0) == firstistrue);	// value of interval lastindex
                    } else {
                        lastindex = size / 2;
                        flag = ((lastindex & 1) == 0) == firstistrue;
                    }
                    // Scans forward or backward from the hint one interval at a time, flipping the
                    // value each step. This is cheap for ascending access.
                    if (start[lastindex] <= i) {
                        int j = end[lastindex];
                        if (i <= j) {
                            lastend = j;
                            return flag;
                        }
                        i2 = lastindex + 1;
                        do {
                            flag = !flag;
                            if (i <= end[i2]) {
                                lastindex = i2;
                                lastend = end[i2];
                                return flag;
                            }
                            i2++;
                        } while (i2 < size);
                    } else {
                        i2 = lastindex - 1;
                        do {
                            flag = !flag;
                            if (i >= start[i2]) {
                                lastindex = i2;	// found
                                lastend = end[i2];
                                return flag;
                            }
                            i2--;
                        } while (i2 >= 0);
                    }
                    throw new ProgramError("IntervalMap.get at unknown index "
                                           + i + " (can't happen!)");
                }
            }
        } else {
            throw new IndexOutOfBoundsException("Attempt to get object at index "
                                                + i + "; range is [0.."
                                                + to + "].");
        }
    }

    /**
    Returns the end of the interval that contained the index passed
    to the most recent call to contains().
    
    @see	#contains
    */
    public int getend() {

        return lastend;
    }

    /**
    Increases the capacity of the start[] and end[] by 10, copy existing
    values to the new array, and set the allocated size.
    
    @see	#size()
    */
    private void increase() {

        // Only the first size entries are meaningful, so only those are copied.
        allocsize += 10;
        int [] s = new int[allocsize];
        int [] e = new int[allocsize];
        System.arraycopy(start, 0, s, 0, size);
        System.arraycopy(end, 0, e, 0, size);
        start = s;
        end = e;
    }

    public void add(int i) {

        set(i, i, true);
    }

    /**
    Set the elements at locations i1 up to and including i2 to be e.
    <p>
    If the data stored at index i2 (and at all indexes between i1
    and i2 also) is the same as e, calling this method is equivalent
    to a no-op.
    
    @exception	IndexOutOfBoundsException one or more indexes is out of range.
    @see	#size
    */
    public void set(int i1, int i2, boolean e) { // inclusive

        // An empty range (i1 > i2) is a no-op.
        if (i1 > i2) {
            return;
        }
        if ((i1 < 0) || (i2 > to)) {
            throw new IndexOutOfBoundsException("Attempt to set object at indexes ["
                                                + i1 + ".." + i2 + "]; range is [0.."
                                                + to + "].");
        }
        int index;
        int[] start = this.start;
        int[] end = this.end;
        int low = 0;
        int high = size - 1;
        do {
            // Binary search for interval mid, which contains i1. index is then advanced to the
            // interval that contains i2.
            int mid = (low + high) >> 1;
            if (i1 < start[mid]) {
                high = mid - 1;
            } else if (i1 <= end[mid]) {
                index = mid;
                while (i2 > end[index]) {
                    index++;
                }
                if ((index == mid)
                        && (((mid & 1) == 0) == firstistrue == e)) {	// already has value e
                    return;
                }
                // widen the range to absorb neighbouring intervals with value e
                if (i1 == start[mid]) {
                    if ((mid > 0)
                            && (((mid & 1) == 1) == firstistrue == e)) {
                        mid--;
                        i1 = start[mid];
                    }
                } else if (((mid & 1) == 0) == firstistrue == e) {
                    i1 = start[mid];
                }
                if (i2 == end[index]) {
                    if ((index < size - 1)
                            && (((index & 1) == 1) == firstistrue == e)) {
                        index++;
                        i2 = end[index];
                    }
                } else if (((index & 1) == 0) == firstistrue == e) {
                    i2 = end[index];
                }
                // The remaining branches handle the four cases of whether i1 and i2 fall on
                // interval boundaries. Each case deletes the covered intervals or opens 1 or 2
                // slots.
                if (start[mid] == i1) {	// range starts at an interval boundary
                    if (end[index] == i2) { // and ends at an interval boundary
                        if (mid < index) {
                            end[mid] = end[index];
                            index++;
                            mid++;
                            high = size - index;
                            System.arraycopy(start, index, start, mid, high); //remove index
                            System.arraycopy(end, index, end, mid, high); //remove index
                            // When the merged range becomes interval 0, the first value becomes e.
                            if (mid == 1) {
                                firstistrue = e;
                            }
                            size = high + mid;
                        } else {
                            // only possible for the single interval covering everything
                            firstistrue = e;
                        }
                    } else {
                        if (mid < index - 1) {
                            mid++;
                            high = size - index;
                            System.arraycopy(start, index, start, mid, high);
                            System.arraycopy(end, index, end, mid, high);
                            size = high + mid;
                            if (mid == 1) {
                                firstistrue = e;
                            }
                            end[mid - 1] = i2;
                            start[mid] = i2 + 1;
                        } else if (mid == index) {
                            // One extra slot is needed, and the local array references must be
                            // reloaded after growing.
                            if (size == allocsize) {
                                increase();
                                start = this.start;
                                end = this.end;
                            }
                            System.arraycopy(start, mid, start, mid + 1, size - mid);
                            System.arraycopy(end, mid, end, mid + 1, size - mid);
                            size++;
                            if (mid == 0) {
                                firstistrue = e;
                            }
                            end[mid] = i2;
                            start[mid + 1] = i2 + 1;
                        } else {
                            if (mid == 0) {
                                firstistrue = e;
                            }
                            end[mid] = i2;
                            start[mid + 1] = i2 + 1;
                        }
                    }
                } else if (end[index] == i2) { // range ends at an interval boundary
                    if (mid < index - 1) {
                        mid++;
                        high = size - index;
                        System.arraycopy(start, index, start, mid, high);
                        System.arraycopy(end, index, end, mid, high);
                        size = high + mid;
                        end[mid - 1] = i1 - 1;
                        start[mid] = i1;
                    } else if (mid == index) {
                        if (size == allocsize) {
                            increase();
                            start = this.start;
                            end = this.end;
                        }
                        System.arraycopy(start, mid, start, mid + 1, size - mid);
                        System.arraycopy(end, mid, end, mid + 1, size - mid);
                        size++;
                        end[mid] = i1 - 1;
                        start[mid + 1] = i1;
                    } else {
                        end[mid] = i1 - 1;
                        start[mid + 1] = i1;
                    }
                } else {
                    if (mid < index - 2) { // compress
                        ++mid;
                        high = size - index;
                        System.arraycopy(start, index, start, mid + 1, high);
                        System.arraycopy(end, index, end, mid + 1, high);
                        size = mid + 1 + high;
                        end[mid - 1] = i1 - 1;
                        start[mid] = i1;
                        end[mid] = i2;
                        start[mid + 1] = i2 + 1;
                    } else if (mid == index - 1) { // shift up one slot
                        if (size == allocsize) {
                            increase();
                            start = this.start;
                            end = this.end;
                        }
                        System.arraycopy(start, mid, start, mid + 1, size - mid);
                        System.arraycopy(end, mid, end, mid + 1, size - mid);
                        size++;
                        end[mid] = i1 - 1;
                        start[mid + 1] = i1;
                        end[mid + 1] = i2;
                        start[mid + 2] = i2 + 1;
                    } else if (mid == index) { // shift up two slots
                        // Two slots are inserted here, so two free entries are required.
                        if (size >= allocsize - 1) {
                            increase();
                            start = this.start;
                            end = this.end;
                        }
                        System.arraycopy(start, mid, start, mid + 2, size - mid);
                        System.arraycopy(end, mid, end, mid + 2, size - mid);
                        start[mid + 1] = start[mid];
                        end[mid + 1] = end[mid];
                        size += 2;
                        end[mid] = i1 - 1;
                        start[mid + 1] = i1;
                        end[mid + 1] = i2;
                        start[mid + 2] = i2 + 1;
                    } else {
                        end[mid] = i1 - 1;
                        start[mid + 1] = i1;
                        end[mid + 1] = i2;
                        start[mid + 2] = i2 + 1;
                    }
                }
                return;
            } else {
                low = mid + 1;
            }
        } while (low <= high);
        // Control shall never arrive here
        throw new ProgramError("Can't happen");
    }

    /**
    Set the element at location pos to the logical value of e.
    <p>
    If the data stored at index pos is the same as e, calling
    this method is equivalent to a no-op.
    
    @exception	IndexOutOfBoundsException index out of range.
    @see	#size
    */
    public void set(int pos, boolean e) {

        // Single-index form of set(): it splits, shrinks or merges neighbouring intervals around
        // pos.
        if ((pos >= 0) && (pos <= to)) {
            int[] start = this.start;
            int[] end = this.end;
            int low = 0;
            int high = size - 1;
            int mid;
            do {
                mid = (low + high) >> 1;
                if (pos < start[mid]) {
                    high = mid - 1;
                } else if (pos <= end[mid]) {
                    int oki = mid;
                    // pos already holds e.
                    if (((oki & 1) == 0) == firstistrue == e) {	// already has value e
                        return;
                    }
                    boolean extendleft;
                    if ((oki > 0)
                            && (pos == start[oki])) {					// pos is first index in space
                        mid--;
                        extendleft = true;
                    } else {
                        extendleft = false;
                    }
                    if ((oki < size - 1) && (pos == end[oki])) {	// pos is last index in space
                        oki++;							// so take next oki for operation
                    }
                    // oki - mid is 2 when pos is a one-index interval with neighbours on both
                    // sides, which all merge into one. It is 1 when pos sits on one edge of its
                    // interval and moves to the neighbour. It is 0 when pos lies strictly inside
                    // an interval, or at an edge of the whole map.
                    switch (oki - mid) {
                    case 2:	// delete the index pos
                        System.arraycopy(start, oki + 1, start, mid + 1, size - oki - 1);
                        System.arraycopy(end, oki, end, mid, size - oki);
                        size -= 2;
                        break;
                    case 1: // shrink from either side
                        if (extendleft) {		// grow the left neighbour to the right
                            if (pos == to) {	// pos is at right border
                                end[mid]++;
                                --size;
                                break;
                            }
                            end[mid]++;
                            start[oki]++;
                        } else {
                            // Index 0 moves to the next interval, so interval 0 disappears and the
                            // first value flips.
                            if (pos == 0) {		// pos is at left border
                                System.arraycopy(start, 2, start, 1, size - 2);
                                System.arraycopy(end, 1, end, 0, size - 1);
                                firstistrue = !firstistrue;
                                --size;
                            } else {
                                end[mid]--;
                                start[oki]--;
                            }
                        }
                        break;
                    case 0:	//increase the array size
                        if (pos == 0) {	//pos=0 is the first index
                            // With only index 0 in the map, flipping the first value is enough.
                            if (to == 0) {
                                firstistrue = !firstistrue;
                            } else {
                                if (size >= allocsize) {
                                    increase();
                                    start = this.start;
                                    end = this.end;
                                }
                                System.arraycopy(start, 1, start, 2, size - 1);
                                System.arraycopy(end, 0, end, 1, size);
                                size++;
                                end[0] = 0;
                                start[1] = 1;
                                firstistrue = !firstistrue;
                            }
                        } else if (pos == to) {	// to is the maximal index
                            if (size >= allocsize) {
                                increase();
                                start = this.start;
                                end = this.end;
                            }
                            end[size] = start[size] = pos;
                            --end[size - 1];
                            ++size;
                        } else {				// split the interval around pos
                            // Splitting around pos adds two intervals, so two free slots are
                            // required.
                            if (size >= allocsize - 1) {
                                increase();
                                start = this.start;
                                end = this.end;
                            }
                            System.arraycopy(start, mid + 1, start, mid + 3, size - mid - 1);
                            System.arraycopy(end, mid, end, mid + 2, size - mid);
                            end[mid] = pos - 1;
                            start[mid + 1] = end[mid + 1] = pos;
                            start[mid + 2] = pos + 1;
                            size += 2;
                        }
                        break;
                    default:
                        throw new ProgramError("Can't happen: " + oki + "/" + mid);
                    }
                    return;
                } else {
                    low = mid + 1;
                }
            } while (low <= high);
            // Control shall never arrive here
            throw new ProgramError("Can't happen");
        } else {
            throw new IndexOutOfBoundsException("Attempt to set object at index "
                                                + pos + "; range is [0.."
                                                + to + "].");
        }
    }

    /**
    Returns a string representation of this interval set.
    
    @return  a string representation of this interval set.
    */
    public String	toString() {
        // Format: IS<size, I<start, end, value>, ...>.
        StringBuffer buffer = new StringBuffer();
        buffer.append("IS<" + size + ", ");
        boolean e = firstistrue;
        for (int index = 0; index < size; index++) {
            if (index != 0) {
                buffer.append(", ");
            }
            buffer.append("I<" + start[index] + ", " + end[index] + ", "
                    + (e ? "true" : "false") + ">");
            e = !e;
        }
        buffer.append(">");
        return buffer.toString();
    }

    /**
    Constructs a new IntervalMap object for indexes 0 up to and
    including to. The initial size of the object is one interval
    that extends from 0 to to.
    
    @param to	The highest element number that can be kept.
    @param e	The value associated with every element in the set.
    */
    public BooleanIntervalMap(int to, boolean e) {
        // Starts with 8 slots and one interval [0..to] set to e.
        start = new int[8];
        end = new int[8];
        allocsize = 8;
        this.to = to;
        lastindex = 0;
        lastend = 0;
        size = 1;
        start[0] = 0;
        end[0] = to;
        firstistrue = e;
    }

    /**
        Constructor that copies the contents of an existing set onto
        a new one.
        
        @param os The BooleanIntervalMap to be copied.
        @see java.lang.Object#clone
     */
    public BooleanIntervalMap(BooleanIntervalMap os) {
        int size = os.size;
        // Two spare slots let the copy take one split without reallocating.
        start = new int[size + 2];
        end = new int[size + 2];
        this.size = size;
        allocsize = size + 2;
        to = os.to;
        lastindex = os.lastindex;
        lastend = os.lastend;
        firstistrue = os.firstistrue;
        System.arraycopy(os.start, 0, start, 0, size);
        System.arraycopy(os.end, 0, end, 0, size);
    }
}
