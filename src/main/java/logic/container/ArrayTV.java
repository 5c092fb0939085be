/*
 * Keeps an ordered, growable list of TemporalVariable references in a plain array, with the live
 * elements in the first size slots. add and insert grow a full array by ten slots, and appending
 * another list grows it by that list's size. clear shrinks an array of more than 64 slots back to
 * 8. remove and pop shift or drop elements and null the freed slot. get checks the index against
 * size, and getArray exposes the backing array.
 */
package logic.container;

import java.io.Serializable;

import logic.time.TemporalVariable;

public final class ArrayTV implements Serializable {
    /**
     * Its length always equals allocsize, and slots from size onward are null.
     */
    private TemporalVariable[] arr;
    private int allocsize;
    private int size;

    public void clear() {
        // An array over 64 slots is replaced by an 8-slot one to free memory. Otherwise the used
        // slots are nulled and the capacity is kept.
        if (allocsize > 64) {
            allocsize = 8;
            arr = new TemporalVariable[allocsize];
            size = 0;
        } else {
            for (int i = 0; i < size; i++)
                arr[i] = null;
            size = 0;
        }
    }

    public void add(TemporalVariable element) {
        // Adds ten slots at a time: a full 5-slot array becomes 15.
        if (size == allocsize) {
            TemporalVariable[] old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new TemporalVariable[allocsize];
            System.arraycopy(old, 0, arr, 0, oldsize);
        }

        arr[size++] = element;
    }

    public void add(ArrayTV arr) {
        TemporalVariable[] arr2 = arr.arr;
        int size2 = arr.size;

        // Grows by exactly size2: 4 of 5 plus 2 gives 7. Reading arr2 and size2 first lets
        // add(this) copy from the old array, adding each element once.
        if (size + size2 > allocsize) {
            TemporalVariable[] old = this.arr;
            allocsize += size2;
            this.arr = new TemporalVariable[allocsize];
            System.arraycopy(old, 0, this.arr, 0, size);
        }

        for (int i = 0; i < size2; i++) {
            this.arr[size++] = arr2[i];
        }
    }

    public boolean contains(TemporalVariable element) {
        // Calls equals on the stored elements, so the live slots must be non-null.
        for (int i = 0; i < size; i++)
            if (arr[i].equals(element))
                return true;
        return false;
    }

    public TemporalVariable get(int index) {
        // Only the upper bound is checked. Negative indices throw ArrayIndexOutOfBoundsException
        // from the array itself.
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
        // Produces "Array<t1, t2>" from each variable's toString, or "Array<>" when empty.
        for (int i = 0; i < size; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append(arr[i]);
        }
        sb.append(">");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ArrayTV))
            return false;
        ArrayTV oa = (ArrayTV)o;
        TemporalVariable[] arr2 = oa.arr;
        if (size != oa.size)
            return false;

        // Compares only the first size slots, pairwise by equals.
        for (int i = 0; i < size; i++) {
            if (!arr[i].equals(arr2[i]))
                return false;
        }

        return true;
    }

    public void insert(int index, TemporalVariable element) {
        if (size == allocsize) {
            TemporalVariable[] _old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new TemporalVariable[allocsize];
            System.arraycopy(_old, 0, arr, 0, oldsize);
        }

        // The index must be in 0..size, and size appends. insert(1, x) on [a, b] shifts b to slot
        // 2, giving [a, x, b].
        System.arraycopy(arr, index, arr, index + 1, size - index);
        arr[index] = element;
        size++;
    }

    public void remove(int index) {
        // remove(1) on [a, b, c] copies c over b. The next line nulls slot 2 and size becomes 2.
        // The index must be below size.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        arr[--size] = null;
    }

    public TemporalVariable pop() {
        // Requires size > 0. The popped slot is nulled.
        TemporalVariable result = arr[--size];
        arr[size] = null;
        return result;
    }

    public TemporalVariable[] getArray() {
        // The returned array has allocsize slots, and growth later replaces it.
        return arr;
    }

    public ArrayTV() {
        arr = new TemporalVariable[5];
        allocsize = 5;
        size = 0;
    }

    public ArrayTV(TemporalVariable element) {
        // Starts full, so the next add grows it to 11 slots.
        arr = new TemporalVariable[1];
        allocsize = 1;
        size = 1;
        arr[0] = element;
    }

    public ArrayTV(ArrayTV other) {
        // Shallow copy with the same capacity. Both lists hold the same element objects.
        arr = new TemporalVariable[other.allocsize];
        allocsize = other.allocsize;
        size = other.size;
        System.arraycopy(other.arr, 0, arr, 0, size);
    }

}
