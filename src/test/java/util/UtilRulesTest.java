/*
 * Tests CommandLineParser on a parser set up like a program's options, then checks
 * BooleanIntervalMap and IntervalMap against plain models: a BitSet and a String array filled by
 * the same random calls. The Random generators have fixed seeds, so any failing round repeats
 * exactly. The helper same() compares every query of a boolean map with the BitSet it should
 * equal.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.BitSet;
import java.util.Random;

import org.junit.Test;

/** The option parser of the programs, and the interval maps the reasoner keeps its sets in. */
public class UtilRulesTest {

    /**
     * -file and -test have no short name, so bare arguments fill them in order ("x.tal" then "3"
     * below). -multiplan takes every argument after it. A parser keeps what it parsed, so each
     * case builds a new one.
     */
    static CommandLineParser mainLikeParser() {
        CommandLineParser p = new CommandLineParser();
        p.addstr(null, "-file", null);
        p.addint(null, "-test", -1);
        p.addbool("-v", "-verbose", false);
        p.addreststr("-multiplan", null);
        return p;
    }

    @Test
    public void commandLineOptionsNamedAnonymousAndRest() {
        CommandLineParser p = mainLikeParser();
        // Traced: "x.tal" goes to -file, "3" to -test, -v sets -verbose, and -multiplan collects
        // "a" and "b", hence size 2.
        p.parse(new String[] {"x.tal", "3", "-v", "-multiplan", "a", "b"});
        assertEquals("x.tal", p.getstr("-file"));
        assertEquals(3, p.getint("-test"));
        assertTrue(p.getbool("-verbose"));
        assertEquals(2, p.getreststr("-multiplan").size());
        // A named -test fills the int; -file is never given and keeps its default of null.
        p = mainLikeParser();
        p.parse(new String[] {"-test", "4"});
        assertEquals(4, p.getint("-test"));
        assertEquals(null, p.getstr("-file"));
    }

    @Test
    public void commandLineErrors() {
        // Each must throw IllegalArgumentException: a third bare argument with no unnamed option
        // left, a repeated flag, -file with no value, and a non-number for an int option.
        String[][] bad = {{"a", "1", "c"}, {"-v", "-v"}, {"-file"}, {"-test", "x"}};
        for (String[] args : bad) {
            try {
                mainLikeParser().parse(args);
                fail(String.join(" ", args));
            } catch (IllegalArgumentException expected) {
            }
        }
        // Asking for an option with the wrong type's getter throws as well, even before parse.
        try {
            mainLikeParser().getint("-file");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Checks the map over indexes 0..to. full() means all to+1 indexes are set, and onlyindex() is
     * -1 unless exactly one is set. nth(k) is the k-th set index, counting from 0: for {2, 5, 7},
     * k = 3/2 = 1 gives 5.
     */
    static void same(BitSet bits, BooleanIntervalMap map, int to) {
        for (int i = 0; i <= to; i++) assertEquals(bits.get(i), map.contains(i));
        assertEquals(bits.cardinality(), map.size());
        assertEquals(bits.isEmpty(), map.empty());
        assertEquals(bits.cardinality() == to + 1, map.full());
        assertEquals(bits.cardinality() == 1, map.singleton());
        assertEquals(bits.cardinality() == 1 ? bits.nextSetBit(0) : -1, map.onlyindex());
        // First, last and nth are only asked of a non-empty set; lasttrueindex is BitSet.length()
        // - 1, the highest set bit.
        if (!bits.isEmpty()) {
            assertEquals(bits.nextSetBit(0), map.firsttrueindex());
            assertEquals(bits.length() - 1, map.lasttrueindex());
            assertEquals(bits.stream().toArray()[bits.cardinality() / 2], map.nth(bits.cardinality() / 2));
        }
    }

    /**
     * Applies 0 to 5 random set(a, b, e) calls to the map and mirrors each on a new BitSet. The
     * map's b is inclusive and BitSet's end is exclusive, hence b + 1: a = 3, b = 5 sets 3, 4 and
     * 5 in both.
     */
    static BitSet randomSet(Random r, BooleanIntervalMap map, int to) {
        BitSet bits = new BitSet();
        for (int k = r.nextInt(6); k > 0; k--) {
            // b = a + nextInt(to + 1 - a) always lies in [a, to], so every range is non-empty and
            // within the map.
            int a = r.nextInt(to + 1), b = a + r.nextInt(to + 1 - a);
            boolean e = r.nextBoolean();
            map.set(a, b, e);
            bits.set(a, b + 1, e);
        }
        return bits;
    }

    /**
     * The maps are built with false for every index, to match the empty BitSet that randomSet
     * starts from. to runs from 0 to 11, so single-index maps are tested too.
     */
    @Test
    public void booleanIntervalMapAgreesWithBitSet() {
        Random r = new Random(1);
        for (int round = 0; round < 2000; round++) {
            int to = r.nextInt(12);
            BooleanIntervalMap m1 = new BooleanIntervalMap(to, false), m2 = new BooleanIntervalMap(to, false);
            BitSet b1 = randomSet(r, m1, to), b2 = randomSet(r, m2, to);
            same(b1, m1, to);
            // and is b1 ∩ b2. m1 intersects m2 when it is non-empty, is disjoint when it is empty,
            // and is a subset when it equals b1.
            BitSet and = (BitSet) b1.clone();
            and.and(b2);
            assertEquals(!and.isEmpty(), m1.intersects(m2));
            assertEquals(and.isEmpty(), m1.disjoint(m2));
            assertEquals(and.equals(b1), m1.subset(m2));
            // Each operation changes the clone, and b1 is changed in step with it; one operation
            // is chosen per round.
            BooleanIntervalMap copy = (BooleanIntervalMap) m1.clone();
            assertEquals(b1.equals(b2), m1.equals(m2));
            switch (r.nextInt(5)) {
            case 0: copy.intersect(m2); same(and, copy, to); break;
            case 1: copy.add(m2); b1.or(b2); same(b1, copy, to); break;
            case 2: copy.remove(m2); b1.andNot(b2); same(b1, copy, to); break;
            // BitSet.flip's end is exclusive, so to + 1 flips 0..to, the whole range of the map.
            case 3: copy.negate(); b1.flip(0, to + 1); same(b1, copy, to); break;
            default:
                int i = r.nextInt(to + 1);
                copy.set(i, true);
                b1.set(i);
                same(b1, copy, to);
            }
        }
    }

    /**
     * A map over 0..to that starts as "a" everywhere and answers "after" past the end. The String
     * array is the model it must match after 0 to 4 random range sets.
     */
    @Test
    public void intervalMapKeepsRunsAndAfterEnd() {
        Random r = new Random(2);
        for (int round = 0; round < 1000; round++) {
            int to = 1 + r.nextInt(10);
            IntervalMap map = new IntervalMap(to, "a", "after");
            String[] plain = new String[to + 1];
            java.util.Arrays.fill(plain, "a");
            for (int k = r.nextInt(5); k > 0; k--) {
                int a = r.nextInt(to + 1), b = a + r.nextInt(to + 1 - a);
                // Values are drawn from "a", "b" and "c", so neighbouring ranges often share a
                // value and must join into one run.
                String v = "" + (char) ('a' + r.nextInt(3));
                map.set(a, b, v);
                java.util.Arrays.fill(plain, a, b + 1, v);
            }
            for (int i = 0; i <= to; i++) {
                assertEquals(plain[i], map.get(i));
                // After get(i), getstart() and getend() must give the longest run of equal values
                // around i. For plain = a, b, b, a and i = 2 that is 1 to 2. They are asked after
                // get, whose index they depend on.
                int start = i, end = i;
                while (start > 0 && plain[start - 1].equals(plain[i])) start--;
                while (end < to && plain[end + 1].equals(plain[i])) end++;
                assertEquals(start, map.getstart());
                assertEquals(end, map.getend());
            }
            assertEquals("after", map.get(to + 1));
            assertTrue(map.equals((IntervalMap) map.clone()));
            // Every value set is one of "a", "b" and "c", so a map holding "z" everywhere differs
            // at every index.
            assertFalse(map.equals(new IntervalMap(to, "z", "after")));
        }
    }
}
