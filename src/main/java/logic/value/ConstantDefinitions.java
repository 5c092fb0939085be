package logic.value;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Restrictions are stored by constant id. The ids come from makeConstant, and the array grows when
 * needed.
 */
public class ConstantDefinitions implements Serializable {

    private ValueConstantRestriction[] restrictions;
    private int allocsize;
    private int nextIndex;

    public ValueConstant makeConstant(final ValueDomain vd, final String name, final boolean cut) {
        // Ids run from 0 upward for each instance; the copy constructor carries the counter over,
        // so ids do not clash.
        return new ValueConstant(vd,name,nextIndex++,cut);
    }

    /**
     * No bounds check here. An id past the allocated size throws, and an unset slot returns null.
     */
    public ValueConstantRestriction getRestriction(final ValueConstant vc) { return restrictions[vc.id]; }

    public void setRestriction(final ValueConstantRestriction vcr) {
        int id = vcr.vc.id;
        // Growing to id+4 leaves room for the next few ids. For example, id 2 with size 2 grows
        // the array to 6.
        if (id >= allocsize) realloc(id+4);
        restrictions[id] = vcr;
    }

    private void realloc(final int size) {
        ValueConstantRestriction[] tmp = new ValueConstantRestriction[size];
        System.arraycopy(restrictions,0,tmp,0,allocsize);
        restrictions = tmp;
        allocsize = size;
    }

    public final String toString() { return toString(false); }

    public String toString(final boolean isUnicode) {
        StringBuffer sb = new StringBuffer();
        // Scans every slot and skips the empty ones.
        int size = restrictions.length;
        for (int cnt = 0; cnt < size; cnt ++) {
            if (restrictions[cnt] != null) sb.append(restrictions[cnt].toString(isUnicode)).append("\n");
        }
        return sb.toString();
    }

    /**
    * Get an iterator over the restrictions stored in the class.
    *
    * @return an iterator over the restrictions stored in the class.
    *
    */
    public Iterator iterator() {
        // hasNext skips null slots, so restrictions after a gap are still visited.
        // next does no bounds check.
        return new Iterator() {
            private int pos = 0;
           /**
            * Tests if the iterated collection contains more Restriction objects
            * (which means that <code>next()</code> will not throw an exception).
            *
            * @return true if this iterator has more Restriction objects.
            */
            public boolean hasNext() {
                while ((pos < restrictions.length) && (restrictions[pos] == null)) pos++;
                return (pos < restrictions.length);
            }

           /**
            * Get the next Restriction object in the iterated collection, if there is one.
            *
            * @return the next Restriction object in the iterated collection, if there is one.
            */
            public Object next() { return restrictions[pos++]; }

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
            // Constants marked cut are skipped. For every other id set here, a missing slot in cdt
            // gives false.
            if ((restrictions[cnt] != null) && (!restrictions[cnt].getConstant().cut) && ((cnt >= cdt.restrictions.length) || (cdt.restrictions[cnt] == null) || (!cdt.restrictions[cnt].set.subset(restrictions[cnt].set))))
                    return false;
        }
        return true;
    }

    public ConstantDefinitions() {
        allocsize = 2;
        restrictions = new ValueConstantRestriction[allocsize];
        nextIndex = 0;
    }

    public ConstantDefinitions(final ConstantDefinitions cdt) {
        allocsize = cdt.allocsize;
        restrictions = new ValueConstantRestriction[allocsize];
        nextIndex = cdt.nextIndex;
        for (int cnt = 0; cnt < allocsize; cnt++) {
            // Each restriction is copied, so later changes do not reach the source.
            if (cdt.restrictions[cnt] != null) restrictions[cnt] = new ValueConstantRestriction(cdt.restrictions[cnt]);
        }
    }


}
