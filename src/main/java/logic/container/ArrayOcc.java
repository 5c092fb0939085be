/*
 * Keeps an ordered, growable list of Occlusion references in a plain array, with the live elements
 * in the first size slots. Appends and inserts add ten slots when the array is full. clear swaps
 * an array of more than 64 slots for an 8-slot one. Removal shifts later elements left and nulls
 * the freed slot. get and put check the index against size, while getArray hands out the backing
 * array itself.
 */
package logic.container;

import java.io.Serializable;

import logic.scenario.Occlusion;

public final class ArrayOcc implements Serializable {
    /**
     * Backing storage. Its length always equals allocsize, and every slot at or above size is
     * null.
     */
    private Occlusion[] arr;
    private int allocsize;
    private int size;

    public void clear() {
        // A large array is replaced by a fresh 8-slot one so that a list which was once big does
        // not keep its memory. A smaller array is kept, and only its used slots are nulled.
        if (allocsize > 64) {
            allocsize = 8;
            arr = new Occlusion[allocsize];
            size = 0;
        } else {
            for (int i = 0; i < size; i++)
                arr[i] = null;
            size = 0;
        }
    }

    public void add(Occlusion element) {
        // The array grows by a fixed ten slots, so a full 5-slot array becomes 15, then 25.
        if (size == allocsize) {
            Occlusion[] old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new Occlusion[allocsize];
            System.arraycopy(old, 0, arr, 0, oldsize);
        }

        arr[size++] = element;
    }

    public void add(ArrayOcc arr) {
        Occlusion[] arr2 = arr.arr;
        int size2 = arr.size;

        // The array grows by exactly the incoming count: size 4 of 5 plus 3 more gives 8 slots.
        // arr2 and size2 are read before growing, so appending a list to itself copies from the
        // old array and adds each element once.
        if (size + size2 > allocsize) {
            Occlusion[] old = this.arr;
            allocsize += size2;
            this.arr = new Occlusion[allocsize];
            System.arraycopy(old, 0, this.arr, 0, size);
        }

        for (int i = 0; i < size2; i++) {
            this.arr[size++] = arr2[i];
        }
    }

    public boolean contains(Occlusion element) {
        // Calls equals on each stored element, so every slot below size must be non-null.
        for (int i = 0; i < size; i++)
            if (arr[i].equals(element))
                return true;
        return false;
    }

    public void put(int index, Occlusion element) {
        // Only the upper bound is checked. A negative index reaches the array access and throws
        // ArrayIndexOutOfBoundsException there.
        if (index < size)
            arr[index] = element;
        else
            throw new IndexOutOfBoundsException("Attempt to access index "+index+" when valid range is 0.."+(size-1));
    }

    public Occlusion get(int index) {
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
        // Gives "Array<a, b>" from each element's toString, and "Array<>" when the list is empty.
        for (int i = 0; i < size; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append(arr[i]);
        }
        sb.append(">");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ArrayOcc))
            return false;
        ArrayOcc oa = (ArrayOcc)o;
        Occlusion[] arr2 = oa.arr;
        if (size != oa.size)
            return false;

        // Only the live prefix is compared, so two lists with different capacities but the same
        // elements in the same order are equal.
        for (int i = 0; i < size; i++) {
            if (!arr[i].equals(arr2[i]))
                return false;
        }

        return true;
    }

    public void insert(int index, Occlusion element) {
        if (size == allocsize) {
            Occlusion[] _old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new Occlusion[allocsize];
            System.arraycopy(_old, 0, arr, 0, oldsize);
        }

        // The index must lie in 0..size, and size appends. The overlapping copy shifts the tail
        // right, so insert(1, x) on [a, b, c] gives [a, x, b, c].
        System.arraycopy(arr, index, arr, index + 1, size - index);
        arr[index] = element;
        size++;
    }

    public void remove(int index) {
        // remove(1) on [a, b, c] moves c into slot 1. The next line nulls slot 2 and size becomes
        // 2. The index must be below size.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        arr[--size] = null;
    }

    public Occlusion pop() {
        // Requires size > 0. The vacated slot is nulled so the list no longer holds the reference.
        Occlusion result = arr[--size];
        arr[size] = null;
        return result;
    }

    public Occlusion[] getArray() {
        // Returns the backing array itself, whose length is allocsize rather than size. Writes
        // through it change the list, and a later growth replaces it, so the returned reference
        // then goes stale.
        return arr;
    }

    public ArrayOcc() {
        arr = new Occlusion[5];
        allocsize = 5;
        size = 0;
    }

    public ArrayOcc(int allocsize) {
        // A capacity of 0 is allowed: the first add sees size == allocsize and grows the array to
        // 10.
        this.arr = new Occlusion[allocsize];
        this.allocsize = allocsize;
        this.size = 0;
    }

    public ArrayOcc(Occlusion element) {
        // The array starts full, so the next add grows it to 11 slots.
        arr = new Occlusion[1];
        allocsize = 1;
        size = 1;
        arr[0] = element;
    }

    public ArrayOcc(ArrayOcc other) {
        // Shallow copy with the same capacity. Both lists share the element objects, but slot
        // changes in one do not affect the other.
        arr = new Occlusion[other.allocsize];
        allocsize = other.allocsize;
        size = other.size;
        System.arraycopy(other.arr, 0, arr, 0, size);
    }

}
