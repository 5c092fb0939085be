/*
 * Keeps an ordered, growable list of ValueDomain references in a plain array, with the live
 * elements in the first size slots. Unlike a list built on equals, contains and equals here
 * compare elements by identity (==). add and insert grow a full array by ten slots, and clear
 * shrinks an array of more than 64 slots to 8. clear, remove and pop only adjust size, so the
 * slots beyond size can still hold earlier references.
 */
package logic.container;

import java.io.Serializable;

import logic.value.ValueDomain;

public final class ArrayVD implements Serializable {
    /**
     * Its length always equals allocsize. Slots at or above size may still hold references left by
     * clear, remove or pop, and getArray exposes those slots.
     */
    private ValueDomain[] arr;
    private int allocsize;
    private int size;

    public void clear() {
        // An array over 64 slots is replaced by an empty 8-slot one. A smaller array keeps its
        // contents, and only size is reset.
        if (allocsize > 64) {
            allocsize = 8;
            arr = new ValueDomain[allocsize];
            size = 0;
        } else {
            size = 0;
        }
    }

    public void add(ValueDomain element) {
        // Ten slots are added when full: 5 becomes 15.
        if (size == allocsize) {
            ValueDomain[] old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new ValueDomain[allocsize];
            System.arraycopy(old, 0, arr, 0, oldsize);
        }

        arr[size++] = element;
    }

    public void add(ArrayVD arr) {
        ValueDomain[] arr2 = arr.arr;
        int size2 = arr.size;

        // Grows by size2: 4 of 5 plus 3 gives 8. arr2 and size2 are read first, so add(this)
        // copies from the old array.
        if (size + size2 > allocsize) {
            ValueDomain[] old = this.arr;
            allocsize += size2;
            this.arr = new ValueDomain[allocsize];
            System.arraycopy(old, 0, this.arr, 0, size);
        }

        for (int i = 0; i < size2; i++) {
            this.arr[size++] = arr2[i];
        }
    }

    public boolean contains(ValueDomain element) {
        // Identity test: two distinct but equal ValueDomain objects do not match. A null argument
        // matches a null slot.
        for (int i = 0; i < size; i++)
            if (arr[i] == element)
                return true;
        return false;
    }

    public ValueDomain get(int index) {
        // Checks only index < size. A negative index throws ArrayIndexOutOfBoundsException at the
        // array access.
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
        for (int i = 0; i < size; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append(arr[i]);
        }
        sb.append(">");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ArrayVD))
            return false;
        ArrayVD oa = (ArrayVD)o;
        ValueDomain[] arr2 = oa.arr;
        if (size != oa.size)
            return false;

        for (int i = 0; i < size; i++) {
            // Identity comparison of the live prefix, so lists are equal only if they hold the
            // same objects in the same order.
            if (arr[i] != arr2[i])
                return false;
        }

        return true;
    }

    public void insert(int index, ValueDomain element) {
        if (size == allocsize) {
            ValueDomain[] _old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new ValueDomain[allocsize];
            System.arraycopy(_old, 0, arr, 0, oldsize);
        }

        // The index must lie in 0..size. insert(0, x) on [a, b] gives [x, a, b].
        System.arraycopy(arr, index, arr, index + 1, size - index);
        arr[index] = element;
        size++;
    }

    public void remove(int index) {
        // After the shift, the old last slot still holds its reference: remove(0) on [a, b] leaves
        // arr as [b, b] with size 1.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        size--;
    }

    public ValueDomain pop() {
        // Requires size > 0. The popped reference stays in its slot.
        return arr[--size];
    }

    public ValueDomain[] getArray() {
        return arr;
    }

    public ArrayVD() {
        arr = new ValueDomain[5];
        allocsize = 5;
        size = 0;
    }

    public ArrayVD(ValueDomain element) {
        // Starts full, so the next add grows it to 11 slots.
        arr = new ValueDomain[1];
        allocsize = 1;
        size = 1;
        arr[0] = element;
    }

    public ArrayVD(ArrayVD other) {
        // Shallow copy of the live slots with the same capacity.
        arr = new ValueDomain[other.allocsize];
        allocsize = other.allocsize;
        size = other.size;
        System.arraycopy(other.arr, 0, arr, 0, size);
    }

}
