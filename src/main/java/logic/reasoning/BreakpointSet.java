package logic.reasoning;

import java.io.Serializable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import util.Int;
import util.IntegerSet;

/**
 * Collection of breakpoints (i.e. time points) in the time line {0, ...,
 * maxbreak}. For fast access, the most common breakpoints are represented as a
 * 64 bit Bitfield, but there is a fallback to a normal SortedSet
 * if larger intervals are required.
 */

public class BreakpointSet implements IntegerSet, Serializable
{
    /** Largest breakpoint that this set can contain. */
    protected final int maxbreak;

    /** Quick bitfield representation of breakpoints. */
    protected long breakbits;

    /** Additional breakpoints beyond 64 if we need more. */
    protected final SortedSet breakpoints;



    @Override
	public Object clone()
    {
        return new BreakpointSet(this);
    }



    public void add (int breakpoint)
    {
        // Points 0 to 63 fit in one long; larger points need the TreeSet, which exists only when
        // maxbreak exceeds 63.
        if (breakpoint < 64) {
            breakbits |= 1L << breakpoint;
        } else
            breakpoints.add(Int.getInstance(breakpoint));
    }



    public boolean contains (int breakpoint)
    {
        // Negative points are never stored, so they are rejected before any shift.
        if (breakpoint < 0) return false;

        if (breakpoint < 64)
            return (breakbits & (1L << breakpoint)) != 0;
        else if (maxbreak < 64) return false;
        else
            return breakpoints.contains(Int.getInstance(breakpoint));
    }



    public void add (BreakpointSet bkpts)
    {
        // Merging assumes bkpts has the same maxbreak; the TreeSet part is copied only when this
        // set has one.
        breakbits |= bkpts.breakbits;

        if (maxbreak >= 64)
            breakpoints.addAll(bkpts.breakpoints);
    }



    public void addMaximumBreak ()
    {
        add(maxbreak);
    }



    public void clear ()
    {
        breakbits = 0;

        if (breakpoints != null)
            breakpoints.clear();
    }



    /**
     * @return Integer iterator from smallest to largest.
     */
    public Iterator iterator ()
    {
        return new Iterator () {

            // Bit-stored points 0 to 63 are yielded first, then the TreeSet in its sorted order,
            // giving ascending order overall.
            private Iterator iter = (breakpoints == null) ? null
                : breakpoints.iterator();
            private long pow = 1;
            private int num = 0;
            private Int nextElement;

            {
                step();
            }

            private void step ()
            {
                while (num <= 63) {
                    if ((breakbits & pow) != 0) {
                        nextElement = Int.getInstance(num);
                        num++;
                        // pow tracks 1L << num; after bit 63 it overflows, which is harmless
                        // because the loop stops at num 64.
                        pow *= 2;
                        return;
                    }
                    num++;
                    pow *= 2;
                }
                if (iter != null && iter.hasNext())
                    nextElement = (Int)iter.next();
                else
                    nextElement = null;
            }

            public boolean hasNext ()
            {
                return (nextElement != null);
            }

            public Object next ()
            {
                Int temp = nextElement;
                step();
                return temp;
            }

            public void remove ()
            {
                throw new UnsupportedOperationException(
                        "Can't remove elements using this iterator: " + this);
            }

        };
    }



    /**
     * Construct a string representation of this breakpoint set, listing the
     * breakpoints delimited by parentheses, e.g. BreakpointSet(1, 3).
     *
     * @return String representation of this breakpoint set.
     */
    @Override
	public String toString ()
    {
        long pow = 1;
        boolean first = false;
        StringBuffer out = new StringBuffer();

        out.append("BreakpointSet(");

        // Bits at or above maxbreak and bit 63 are not printed here, so toString can omit a stored
        // maximum breakpoint.
        for (int i = 0; i < 63 && i < maxbreak; i++, pow *= 2)
            if ((breakbits & pow) != 0) {
                if (first) out.append(", ");
                else first = true;

                out.append(i);
            }

        if (maxbreak >= 64) {
            if (first) out.append(", ");
            // No need for "first = true" now.

            out.append(breakpoints.toString());
        }

        out.append(")");
        return out.toString();
    }



    /**
     * Calculate the total number of time points between the first and the last
     * breakpoint. To do this, we sum all breaks below a given size ({@code
     * limit}).
     * @param limit Numeric limit of length of intervals to count.
     * @param value Value to add when an interval is too long.
     * @return Number of time points minus large intervals.
     */
    public int length (final int limit, final int value)
    {
        int sum = 0;
        int pointa = -1;
        int pointb = -1;

        Iterator iter = iterator();

        // Sums gaps between consecutive points, replacing each gap of at least limit by value:
        // points {0,2,10} with limit 5, value 1 give 2 + 1 = 3.
        while (iter.hasNext())
            if (pointb < 0) // First breakpoint, no interval yet.
                pointb = ((Int)iter.next()).value();
            else
            {
                pointa = pointb;
                pointb = ((Int)iter.next()).value();

                if ((pointb - pointa) >= limit)
                    sum += value;
                else
                    sum += pointb - pointa;
            }

        return sum;
    }



    public BreakpointSet (final int maxbreak)
    {
        this.maxbreak = maxbreak;
        this.breakbits = 0;

        // The TreeSet is created only when points above 63 are possible; the set's other methods
        // test maxbreak or null for this.
        if (maxbreak > 63)
            breakpoints = new TreeSet();
        else
            breakpoints = null;
    }

    public BreakpointSet (final BreakpointSet bkpts)
    {
        this.breakbits = bkpts.breakbits;
        this.maxbreak = bkpts.maxbreak;
        // The TreeSet is copied so the two sets never share storage.
        if (bkpts.breakpoints != null)
            breakpoints = new TreeSet (bkpts.breakpoints);
        else
            breakpoints = null;
    }

}
