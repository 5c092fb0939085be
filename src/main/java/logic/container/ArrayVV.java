/*
 * Keeps an ordered, growable list of ValueVariable references in a plain array, with the live
 * elements in the first size slots. add and insert grow a full array by ten slots, and appending
 * another list grows it by that list's size. clear shrinks an array of more than 64 slots to 8.
 * remove and pop null the freed slot. get checks the index against size, and getArray returns the
 * backing array itself.
 */
package logic.container;

import java.io.Serializable;

import logic.value.ValueVariable;

public final class ArrayVV implements Serializable {
    /**
     * Its length always equals allocsize, and slots from size upward are null.
     */
    private ValueVariable[] arr;
    private int allocsize;
    private int size;

    public void clear() {
        // Arrays over 64 slots are replaced by an 8-slot one to release memory. Smaller arrays
        // keep their capacity, and only the used slots are nulled.
        if (allocsize > 64) {
            allocsize = 8;
            arr = new ValueVariable[allocsize];
            size = 0;
        } else {
            for (int i = 0; i < size; i++)
                arr[i] = null;
            size = 0;
        }
    }

    public void add(ValueVariable element) {
        // Grows by ten: a full 5-slot array becomes 15.
        if (size == allocsize) {
            ValueVariable[] old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new ValueVariable[allocsize];
            System.arraycopy(old, 0, arr, 0, oldsize);
        }

        arr[size++] = element;
    }

    public void add(ArrayVV arr) {
        ValueVariable[] arr2 = arr.arr;
        int size2 = arr.size;

        // Grows by exactly size2: 3 of 5 plus 3 gives 8. arr2 and size2 are captured first, so
        // add(this) copies from the old array and adds each element once.
        if (size + size2 > allocsize) {
            ValueVariable[] old = this.arr;
            allocsize += size2;
            this.arr = new ValueVariable[allocsize];
            System.arraycopy(old, 0, this.arr, 0, size);
        }

        for (int i = 0; i < size2; i++) {
            this.arr[size++] = arr2[i];
        }
    }

    public boolean contains(ValueVariable element) {
        // Calls equals on each live element, so those slots must be non-null.
        for (int i = 0; i < size; i++)
            if (arr[i].equals(element))
                return true;
        return false;
    }

    public ValueVariable get(int index) {
        // Negative indices pass this check and then throw ArrayIndexOutOfBoundsException at the
        // array.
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
        // Gives "Array<v1, v2>", or "Array<>" when empty.
        for (int i = 0; i < size; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append(arr[i]);
        }
        sb.append(">");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ArrayVV))
            return false;
        ArrayVV oa = (ArrayVV)o;
        ValueVariable[] arr2 = oa.arr;
        if (size != oa.size)
            return false;

        // Compares only live slots, by the elements' equals.
        for (int i = 0; i < size; i++) {
            if (!arr[i].equals(arr2[i]))
                return false;
        }

        return true;
    }

    public void insert(int index, ValueVariable element) {
        if (size == allocsize) {
            ValueVariable[] _old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new ValueVariable[allocsize];
            System.arraycopy(_old, 0, arr, 0, oldsize);
        }

        // The index must be in 0..size. insert(1, x) on [a, b, c] shifts b and c right, giving [a,
        // x, b, c].
        System.arraycopy(arr, index, arr, index + 1, size - index);
        arr[index] = element;
        size++;
    }

    public void remove(int index) {
        // remove(2) on [a, b, c] copies nothing. The next line nulls slot 2 and size becomes 2.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        arr[--size] = null;
    }

    public ValueVariable pop() {
        // Requires size > 0. The vacated slot is nulled.
        ValueVariable result = arr[--size];
        arr[size] = null;
        return result;
    }

    public ValueVariable[] getArray() {
        // The array has allocsize slots and is replaced on growth.
        return arr;
    }

    public ArrayVV() {
        arr = new ValueVariable[5];
        allocsize = 5;
        size = 0;
    }

    public ArrayVV(ValueVariable element) {
        // Starts full, so the next add grows it to 11 slots.
        arr = new ValueVariable[1];
        allocsize = 1;
        size = 1;
        arr[0] = element;
    }

    public ArrayVV(ArrayVV other) {
        // Shallow copy with the same capacity and shared element objects.
        arr = new ValueVariable[other.allocsize];
        allocsize = other.allocsize;
        size = other.size;
        System.arraycopy(other.arr, 0, arr, 0, size);
    }

}
