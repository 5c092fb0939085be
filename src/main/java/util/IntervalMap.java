/*
 * Stores the subintervals in an array sorted by start and kept contiguous, so together they cover
 * [0..to] with no gaps. get answers a point query by scanning outward from the interval it found
 * last time, caching that position in lastindex and lastend for getstart and getend. set splits or
 * merges entries in place and grows the array in steps of ten when it needs more slots.
 */
package util;

import java.io.Serializable;

/** A map from an interval of non-negative integers to an object value.
  * The integer interval is subdivided into disjoint continuous subintervals,
  * each holding one value; set() merges adjacent subintervals with equal
  * values.
  */

public class IntervalMap implements Serializable {

    private class Interval implements Serializable {
        public final int from, to;
        public final Object value;
        public boolean equals(Object x) {
            if (!(x instanceof Interval)) return false;
            Interval i = (Interval)x;
            return from == i.from && to == i.to
                && value.equals(i.value);
        }
        public int hashCode() { return from; }
        public Object clone() { return IntervalMap.this.new Interval(from, to, value); }
        public String toString() {
            return new StringBuffer().append("I<").append(from).append(", ").append(to).append(", ").append(value).append(">").toString();
        }
        
        public Interval(int from, int to, Object value) {
            this.from = from; this.to = to; this.value = value;
        }            
    }

    private final int to;
    private Interval[] intervals;
    private int allocsize, size; // ...needed to avoid resizing too often
    private int lastindex;       // ...needed to cache results of get()
    private int lastend;
    private final Object afterend;     // value for indices beyond `to'

    public Object clone() {
        return new IntervalMap(this);
    }

    public Object get(int i) throws IndexOutOfBoundsException {
        if (i == 0) {
            lastindex = 0; lastend = intervals[0].to;
            return intervals[0].value;
        } if (i >= to) {
            lastindex = size - 1; lastend = to;
            // For i == to this is the last interval's value; above to, afterend is returned when
            // non-null, otherwise the last interval's value.
            return i > to && afterend != null ? afterend : intervals[size-1].value;
        } else if (i < 0) {
	    throw new IndexOutOfBoundsException("Attempt to get object at index " + i + "; range is [0.." + to + "].");
        } else {
            Interval[] iv = intervals;
            int len = size;
            // set can shrink size below a cached lastindex, so an out-of-range cache restarts the
            // scan at the first interval.
            if (lastindex >= len) lastindex = 0;
            Interval int0 = iv[lastindex];
            if (int0.from <= i && i <= int0.to) { lastend = int0.to; return int0.value; }
            // Because intervals are contiguous, the first interval to the right whose end reaches
            // i contains it. Example with [0..4], [5..9], [10..20] and lastindex 0: get(12) skips
            // [5..9] and stops at [10..20], caching index 2 and end 20.
            if (int0.to < i) {
                for (int j=lastindex+1; j<len; j++) {
                    Interval intj = iv[j];
                    if (i <= intj.to) { lastindex = j; lastend = intj.to; return intj.value; }
                } 
            } else {
                for (int j=lastindex-1; j>=0; j--) {
                    Interval intj = iv[j];
                    if (i >= intj.from) { lastindex = j; lastend = intj.to; return intj.value; }
                } 
            }
            throw new ProgramError("IntervalMap.get at unknown index " + i + ", max = " + to + " (can't happen!)");
        }
    }

    /**
     * Both accessors describe the interval located by the most recent get.
     */
    public int getend() { return lastend; }

    public int getstart() { return intervals[lastindex].from; }
    /**
     * Binary search over intervals[l..r] for the interval containing i, returning -1 if none; any
     * i in [0..to] has a match because the intervals cover the whole range.
     */
    private int findindex(int l, int r, int i) { // binary chop
        while (l<=r) {   
            int m = (l + r) >> 1;
	    Interval int1 = intervals[m];
	    if (int1.from <= i && i <= int1.to) return m;
	    if (i < int1.from) r = m-1;
	    else l = m+1;
	}
	return -1;
    }    

    private void increase() {
	allocsize += 10;
	Interval[] iv = new Interval[allocsize];
	System.arraycopy(intervals, 0, iv, 0, size);
        intervals = iv;
    }

    public void set(int from, int to, Object value) {
	if (from > to) return;
	else if (from < 0 || to > this.to)
	    throw new IndexOutOfBoundsException("Attempt to set object at indexes " +
			"[" + from + ".." + to + "]; range is [0.." + this.to + "].");
	else {
	    Interval[] iv = intervals;
	    // intfst and intlst become the indices of the intervals containing from and to; the last
	    // interval always contains this.to.
	    int intfst = from == this.to ? size-1 : findindex(0, size-1, from);
	    int intlst = intfst;
	    Interval int1 = iv[intfst], int2 = int1; 
	    while (to > int2.to) int2 = iv[++intlst]; 

	    // Widens from to absorb a neighbour that already holds value: the preceding interval when
	    // from starts int1, otherwise int1 itself, which then needs no split on the left. The next
	    // block does the same at the right end.
	    if (from == int1.from) {
		if (intfst>0) { 
		    Interval box = iv[intfst-1];
		    if (box.value.equals(value)) {
			int1 = box; from = box.from; intfst--;
		    }
		}
	    }
	    else if (int1.value.equals(value))
		from = int1.from;

	    if (to == int2.to) {
		if (intlst<size-1) { 
		    Interval box = iv[intlst+1];
		    if (box.value.equals(value)) {
			int2 = box; to = box.to; intlst++;
		    }
		}
	    }	
	    else if (int2.value.equals(value))
		to = int2.to;

	    // Nothing changes when the span lies inside one interval already holding value. Otherwise
	    // the cases differ by whether from and to fall on existing boundaries, which decides
	    // whether one, two or three entries replace intfst..intlst.
	    if (int1 == int2 && int1.value.equals(value)) ;
	    else if (int1.from == from) {
		if (int2.to == to) {
		    if (intfst < intlst) {
			// Both ends align, so later entries move down to intfst+1 and one interval covers the
			// span. Example: with [0..4]A, [5..9]B, [10..20]A, set(5, 9, A) widens to [0..20]
			// across indices 0..2, and size drops from 3 to 1.
			System.arraycopy(iv, intlst+1, iv, intfst+1, size-intlst-1);
			size -= intlst-intfst;
			iv[intfst] = this.new Interval(int1.from, int2.to, value);
		    } else 
			iv[intfst] = this.new Interval(int1.from, int2.to, value);
		} else {
		    // Only the left end aligns, so two slots are needed. Surplus entries are removed, or,
		    // when one interval held the whole span, it is duplicated into a new slot whose copy
		    // becomes the right-hand remainder.
		    if (intfst < intlst-1) {
			System.arraycopy(iv, intlst, iv, intfst+1, size-intlst);
			size -= intlst-intfst-1;
		    } else if (intfst == intlst) {
			if (size == allocsize) { increase(); iv = intervals; }
			System.arraycopy(iv, intfst+1, iv, intfst+2, size-intfst-1);
			iv[intfst+1] = int1;
			size++;
		    }
		    Interval old1 = iv[intfst+1]; 
		    iv[intfst] = this.new Interval(int1.from, to, value);
		    iv[intfst+1] = this.new Interval(to+1, old1.to, old1.value);
		}
	    } else if (int2.to == to) {
		if (intfst < intlst-1) {
		    System.arraycopy(iv, intlst, iv, intfst+1, size-intlst);
		    size -= intlst-intfst-1;
		} else if (intfst == intlst) {
		    if (size == allocsize) { increase(); iv = intervals; }
		    System.arraycopy(iv, intfst+1, iv, intfst+2, size-intfst-1);
		    iv[intfst+1] = int1;
		    size++;
		}
		Interval old0 = iv[intfst]; 
		iv[intfst] = this.new Interval(old0.from, from-1, old0.value);
		iv[intfst+1] = this.new Interval(from, int2.to, value);
	    } else {
		// Neither end aligns, so three slots are needed. Example: on a map holding [0..20]A,
		// set(5, 9, B) duplicates that interval twice, growing the array if fewer than two free
		// slots remain, and ends with [0..4]A, [5..9]B, [10..20]A.
		if (intfst < intlst-2) {
		    System.arraycopy(iv, intlst, iv, intfst+2, size-intlst);
		    size -= intlst-intfst-2;
		} else if (intfst == intlst-1) {
		    if (size == allocsize) { increase(); iv = intervals; }
		    System.arraycopy(iv, intfst+1, iv, intfst+2, size-intfst-1);
		    iv[intfst+1] = int1;
		    size++;
		} else if (intfst == intlst) {
		    if (size >= allocsize-1) { increase(); iv = intervals; }
		    System.arraycopy(iv, intfst+1, iv, intfst+3, size-intfst-1);
		    iv[intfst+1] = iv[intfst+2] = int1;
		    size += 2;
		}
		Interval old0 = iv[intfst]; Interval old2 = iv[intfst+2]; 
		iv[intfst] = this.new Interval(old0.from, from-1, old0.value);
		iv[intfst+1] = this.new Interval(from, to, value);
		iv[intfst+2] = this.new Interval(to+1, old2.to, old2.value);
	    }
	}
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("IS<").append(size).append(", ");
        for (int i=0; i<size; i++) {
            if (i != 0) sb.append(", ");
            sb.append(intervals[i].toString());
        }
        sb.append(">");
        return sb.toString();
    }

    public void addIntervalBeginnings(IntegerSet s) {
        int l = size;
        Interval[] ii = intervals;
        for (int i = 0; i<l; i++) 
            s.add(ii[i].from);
    }


    /**
     * Compares only the interval lists, not to or afterend; since the parameter type is
     * IntervalMap, calls through an Object reference use Object.equals instead.
     */
    public boolean equals(IntervalMap that) {
        if (this.size != that.size) return false;
        int l = this.size;
        for (int i = 0; i<l; i++)
            if (!this.intervals[i].equals(that.intervals[i]))
                return false;
        return true;
    }

    /** Creates an IntervalMap of the range [0..to], initially containing
      * only the value `value' at all points.
      * @param to the end of the range [0..to]
      * @param value the value initially contained at each point of the range
      * @param afterend the value to return at points after the end of the range
      */
    public IntervalMap(int to, Object value, Object afterend) {
        intervals = new Interval[8];
        allocsize = 8;
        size = 1;
        // lastend starts at 0 rather than to, so getend before any get returns 0.
        this.to = to; lastindex = 0; lastend = 0; this.afterend = afterend;
        intervals[0] = this.new Interval(0, to, value); 
    }

    public IntervalMap(IntervalMap is) {
        int l = is.size;
        // Two spare slots let a following set split one interval into three without growing; the
        // copy shares Interval objects with is, which set only ever replaces and never modifies.
        intervals = new Interval[l+2];
        size = l;
        allocsize = l+2;
        to = is.to; lastindex = is.lastindex; lastend = is.lastend; 
        afterend = is.afterend;
        System.arraycopy(is.intervals, 0, intervals, 0, l);
    }

}
