/*
 * Keeps an ordered, growable list of TimeQuantifiedConstraint references in a plain array, with
 * the live elements in the first size slots. Appending or inserting into a full array adds ten
 * slots. Appending another list grows the array by that list's size. clear shrinks an array of
 * more than 64 slots back to 8. An anonymous iterator walks the live elements by reading the
 * list's current array and size on every call, and getArray returns the backing array itself.
 */
package logic.container;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import logic.scenario.TimeQuantifiedConstraint;

public final class ArrayTQConstraint implements Serializable {
    /**
     * Its length always equals allocsize. Slots at or beyond size hold null, which remove, pop and
     * clear maintain.
     */
    private TimeQuantifiedConstraint[] arr;
    private int allocsize;
    private int size;

    public void clear() {
        // Beyond 64 slots, a new 8-slot array replaces the old one so the memory is released.
        // Otherwise the capacity is kept and the used slots are nulled.
        if (allocsize > 64) {
            allocsize = 8;
            arr = new TimeQuantifiedConstraint[allocsize];
            size = 0;
        } else {
            for (int i = 0; i < size; i++)
                arr[i] = null;
            size = 0;
        }
    }

    public void add(TimeQuantifiedConstraint element) {
        // Grows by ten: from 5 slots full to 15 on the next add.
        if (size == allocsize) {
            TimeQuantifiedConstraint[] old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new TimeQuantifiedConstraint[allocsize];
            System.arraycopy(old, 0, arr, 0, oldsize);
        }

        arr[size++] = element;
    }

    public void add(ArrayTQConstraint arr) {
        TimeQuantifiedConstraint[] arr2 = arr.arr;
        int size2 = arr.size;

        // Growth matches the incoming count: size 3 of 5 plus 4 gives 9. arr2 and size2 are read
        // before growing, so appending the list to itself copies from the old array: 3 of 5
        // becomes 6 of 8.
        if (size + size2 > allocsize) {
            TimeQuantifiedConstraint[] old = this.arr;
            allocsize += size2;
            this.arr = new TimeQuantifiedConstraint[allocsize];
            System.arraycopy(old, 0, this.arr, 0, size);
        }

        for (int i = 0; i < size2; i++) {
            this.arr[size++] = arr2[i];
        }
    }

    public boolean contains(TimeQuantifiedConstraint element) {
        // Stored elements must be non-null because equals is called on them. The argument is
        // passed to their equals.
        for (int i = 0; i < size; i++)
            if (arr[i].equals(element))
                return true;
        return false;
    }

    public void put(int index, TimeQuantifiedConstraint element) {
        // Checks only index < size. A negative index fails at the array with
        // ArrayIndexOutOfBoundsException.
        if (index < size)
            arr[index] = element;
        else
            throw new IndexOutOfBoundsException("Attempt to access index "+index+" when valid range is 0.."+(size-1));
    }

    public TimeQuantifiedConstraint get(int index) {
        if (index < size)
            return arr[index];
        else
            throw new IndexOutOfBoundsException("Attempt to access index "+index+" when valid range is 0.."+(size-1));
    }

    public int size() {
        return size;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Array<");
        // Yields "Array<c1, c2>" using each constraint's toString, or "Array<>" for an empty list.
        for (int i = 0; i < size; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append(arr[i]);
        }
        sb.append(">");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ArrayTQConstraint))
            return false;
        ArrayTQConstraint oa = (ArrayTQConstraint)o;
        TimeQuantifiedConstraint[] arr2 = oa.arr;
        if (size != oa.size)
            return false;

        // Lists are equal when their sizes match and each live pair is equal by the elements'
        // equals. Capacity is ignored.
        for (int i = 0; i < size; i++) {
            if (!arr[i].equals(arr2[i]))
                return false;
        }

        return true;
    }

    public void insert(int index, TimeQuantifiedConstraint element) {
        if (size == allocsize) {
            TimeQuantifiedConstraint[] _old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new TimeQuantifiedConstraint[allocsize];
            System.arraycopy(_old, 0, arr, 0, oldsize);
        }

        // Valid indices run from 0 to size, where size appends. The overlapping copy shifts the
        // tail right by one: insert(2, x) on [a, b, c] gives [a, b, x, c].
        System.arraycopy(arr, index, arr, index + 1, size - index);
        arr[index] = element;
        size++;
    }

    public void remove(int index) {
        // remove(0) on [a, b] moves b to slot 0. The next line nulls slot 1 and size becomes 1.
        // The index must be below size.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        arr[--size] = null;
    }

    public TimeQuantifiedConstraint pop() {
        // Requires size > 0. Nulling the vacated slot drops the list's reference.
        TimeQuantifiedConstraint result = arr[--size];
        arr[size] = null;
        return result;
    }

    public Iterator iterator() {
        {
            // Raw Iterator, so callers receive Object and must cast to TimeQuantifiedConstraint.
            // It reads arr and size from the list on every call, so elements appended during
            // iteration are visited, and a growth is seen through the new array.
            return new Iterator() {
                private int pos = 0;

                // Receives the enclosing list from the initializer block below, but its body does
                // nothing.
                public void init(ArrayTQConstraint outer) {
                }

                { init(ArrayTQConstraint.this); }


                public boolean hasNext() {
                    return pos < size;
                }

                public Object next() throws NoSuchElementException {
                    // Throws with the current position and size once every live element has been
                    // returned.
                    if (pos < size)
                        return arr[pos++];
                    else
                        throw new NoSuchElementException("Pos "+pos+", size "+size);
                }

                public void remove() {
                    // Removal through the iterator is refused. remove(int) on the list is the way
                    // to delete.
                    throw new UnsupportedOperationException("Can't remove elements using this iterator: "+this);
                }
            };

        }

    }

    public TimeQuantifiedConstraint[] getArray() {
        // Returns the backing array itself, with allocsize slots. Writes through it change the
        // list until growth replaces it.
        return arr;
    }

    public ArrayTQConstraint() {
        arr = new TimeQuantifiedConstraint[5];
        allocsize = 5;
        size = 0;
    }

    public ArrayTQConstraint(TimeQuantifiedConstraint element) {
        // Created full, so the next add grows it to 11 slots.
        arr = new TimeQuantifiedConstraint[1];
        allocsize = 1;
        size = 1;
        arr[0] = element;
    }

    public ArrayTQConstraint(ArrayTQConstraint other) {
        // Shallow copy with the same capacity. The element objects are shared between the two
        // lists.
        arr = new TimeQuantifiedConstraint[other.allocsize];
        allocsize = other.allocsize;
        size = other.size;
        System.arraycopy(other.arr, 0, arr, 0, size);
    }

}
