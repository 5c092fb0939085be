package logic.time;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The restrictions of the temporal constants, stored by constant id; the temporal twin of
 * logic.value.ConstantDefinitions. The ids come from makeConstant, and the array grows when
 * needed.
 */
public class ConstantDefinitions implements Serializable {

    private TemporalConstantRestriction[] restrictions;
    private int allocsize;
    private int nextIndex;

    /**
     * Only hands out an id. No restriction is stored until setRestriction is called.
     */
    public TemporalConstant makeConstant(final String name, final boolean cut) {
        // Ids run from 0 upward for each instance; the copy constructor carries the counter over,
        // so ids do not clash.
        return new TemporalConstant(name,nextIndex++,cut);
    }

    /**
     * No bounds check here. An id past the allocated size throws, and an unset slot returns null.
     */
    public TemporalConstantRestriction getRestriction(final TemporalConstant tc) { return restrictions[tc.id]; }

    public void setRestriction(final TemporalConstantRestriction tcr) {
        int id = tcr.tc.id;
        // Grows with room for four more ids: id 2 with 2 slots gives 6 slots.
        if (id >= allocsize) realloc(id+4);
        restrictions[id] = tcr;
    }

    private void realloc(final int size) {
        TemporalConstantRestriction[] tmp = new TemporalConstantRestriction[size];
        // The new size always exceeds allocsize here, so every old slot is kept.
        System.arraycopy(restrictions,0,tmp,0,allocsize);
        restrictions = tmp;
        allocsize = size;
    }

    public final String toString() { return toString(false); }

    public String toString(final boolean isUnicode) {
        StringBuffer sb = new StringBuffer();
        // One line per set restriction, in id order; empty slots are left out.
        for (int cnt = 0; cnt < restrictions.length; cnt ++) {
            if (restrictions[cnt] != null) sb.append(restrictions[cnt].toString(isUnicode)).append("\n");
        }
        return sb.toString();
    }

    /**
     * An iterator over the restrictions in id order. Empty slots are skipped.
     */
    public Iterator<TemporalConstantRestriction> iterator() {
        return new Iterator<TemporalConstantRestriction>() {
            // Starts at the first set slot, so hasNext is false when there are no restrictions.
            private int pos = skip(0);

            private int skip(int p) {
                while (p < restrictions.length && restrictions[p] == null) p++;
                return p;
            }

            public boolean hasNext() { return pos < restrictions.length; }

            public TemporalConstantRestriction next() {
                if (!hasNext()) throw new NoSuchElementException();
                TemporalConstantRestriction r = restrictions[pos];
                pos = skip(pos+1);
                return r;
            }

            public void remove() { throw new UnsupportedOperationException("Can't remove elements using this iterator: "+this); }
        };
    }

    /**
     * Test whether the restrictions contained in this object contain those of the argument,
     * ignoring the constants that are marked 'cut'.
     *
     * @param cdt the object to compare against.
     * @return true, if for every constant not marked 'cut' the argument's set is a subset of this object's set, false otherwise.
     */
    public boolean containsModuloCut(final ConstantDefinitions cdt) {
        final int size = restrictions.length;
        for (int cnt = 0; cnt < size; cnt++) {
            // A non-cut constant restricted here but not in cdt makes the result false. Constants
            // restricted only in cdt are not looked at, and cut constants are skipped whatever
            // their sets.
            if ((restrictions[cnt] != null) && (!restrictions[cnt].tc.cut) && ((cnt >= cdt.restrictions.length) || (cdt.restrictions[cnt] == null) || (!cdt.restrictions[cnt].set.subset(restrictions[cnt].set))))
                    return false;
        }
        return true;
    }

    public ConstantDefinitions() {
        // Starts with two slots and no ids handed out.
        allocsize = 2;
        restrictions = new TemporalConstantRestriction[allocsize];
        nextIndex = 0;
    }

    /**
     * A deep copy: each restriction is copied, so narrowing the copy does not reach the source.
     */
    public ConstantDefinitions(final ConstantDefinitions cdt) {
        allocsize = cdt.allocsize;
        restrictions = new TemporalConstantRestriction[allocsize];
        nextIndex = cdt.nextIndex;
        for (int cnt = 0; cnt < allocsize; cnt++) {
            if (cdt.restrictions[cnt] != null) restrictions[cnt] = new TemporalConstantRestriction(cdt.restrictions[cnt]);
        }
    }
}
