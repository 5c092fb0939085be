/*
 * Keeps an ordered, growable list of ActionLayout.Position references in a plain array, with the
 * live elements in the first size slots. add and insert grow a full array by ten slots, and add of
 * another list grows it by that list's size. clear shrinks an array of more than 64 slots back to
 * 8. remove and pop null the freed slot. get and put check the index only against size, and
 * getArray exposes the backing array directly.
 */
package logic.container;

import java.io.Serializable;

import logic.gui.ActionLayout;

public final class ArrayPos implements Serializable {
    /**
     * Its length always equals allocsize, and slots from size upward are null.
     */
    private ActionLayout.Position[] arr;
    private int allocsize;
    private int size;

    public void clear() {
        // Over 64 slots, the array is discarded for an 8-slot one so its memory is released.
        // Otherwise only the used slots are cleared and the capacity is kept.
        if (allocsize > 64) {
            allocsize = 8;
            arr = new ActionLayout.Position[allocsize];
            size = 0;
        } else {
            for (int i = 0; i < size; i++)
                arr[i] = null;
            size = 0;
        }
    }

    public void add(ActionLayout.Position element) {
        // Linear growth: with 5 slots full, the sixth add makes 15.
        if (size == allocsize) {
            ActionLayout.Position[] old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new ActionLayout.Position[allocsize];
            System.arraycopy(old, 0, arr, 0, oldsize);
        }

        arr[size++] = element;
    }

    public void add(ArrayPos arr) {
        ActionLayout.Position[] arr2 = arr.arr;
        int size2 = arr.size;

        // If the two sizes together exceed the capacity, the capacity grows by size2: 4 of 5 plus
        // 3 gives 8. Because arr2 and size2 were captured first, add(this) reads from the old
        // array and duplicates each element exactly once.
        if (size + size2 > allocsize) {
            ActionLayout.Position[] old = this.arr;
            allocsize += size2;
            this.arr = new ActionLayout.Position[allocsize];
            System.arraycopy(old, 0, this.arr, 0, size);
        }

        for (int i = 0; i < size2; i++) {
            this.arr[size++] = arr2[i];
        }
    }

    public boolean contains(ActionLayout.Position element) {
        // Uses each stored element's equals, so live slots must not be null.
        for (int i = 0; i < size; i++)
            if (arr[i].equals(element))
                return true;
        return false;
    }

    public void put(int index, ActionLayout.Position element) {
        // Negative indices pass this check and fail at the array access with
        // ArrayIndexOutOfBoundsException.
        if (index < size)
            arr[index] = element;
        else
            throw new IndexOutOfBoundsException("Attempt to access index "+index+" when valid range is 0.."+(size-1));
    }

    public ActionLayout.Position get(int index) {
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
        // The separator goes before every element except the first, giving "Array<p, q>", or
        // "Array<>" when empty.
        for (int i = 0; i < size; i++) {
            if (i != 0)
                sb.append(", ");
            sb.append(arr[i]);
        }
        sb.append(">");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ArrayPos))
            return false;
        ArrayPos oa = (ArrayPos)o;
        ActionLayout.Position[] arr2 = oa.arr;
        if (size != oa.size)
            return false;

        // Compares only the first size slots pairwise with equals, so spare capacity does not
        // affect the result.
        for (int i = 0; i < size; i++) {
            if (!arr[i].equals(arr2[i]))
                return false;
        }

        return true;
    }

    public void insert(int index, ActionLayout.Position element) {
        if (size == allocsize) {
            ActionLayout.Position[] _old = arr;
            int oldsize = allocsize;
            allocsize += 10;
            arr = new ActionLayout.Position[allocsize];
            System.arraycopy(_old, 0, arr, 0, oldsize);
        }

        // The index must be between 0 and size, and size means append. The overlapping copy moves
        // the tail up one slot: insert(0, x) on [p, q] gives [x, p, q].
        System.arraycopy(arr, index, arr, index + 1, size - index);
        arr[index] = element;
        size++;
    }

    public void remove(int index) {
        // Shifts the tail down over the index, so remove(0) on [p, q, r] gives [q, r]. The last
        // old slot is then nulled. The index must be below size.
        System.arraycopy(arr, index + 1, arr, index, size - index - 1);
        arr[--size] = null;
    }

    public ActionLayout.Position pop() {
        // Requires a non-empty list. The returned slot is nulled before returning.
        ActionLayout.Position result = arr[--size];
        arr[size] = null;
        return result;
    }

    public ActionLayout.Position[] getArray() {
        // The returned array has allocsize slots, not size. Growth later replaces it, so writes
        // through an old reference no longer reach the list.
        return arr;
    }

    public ArrayPos() {
        arr = new ActionLayout.Position[5];
        allocsize = 5;
        size = 0;
    }

    public ArrayPos(ActionLayout.Position element) {
        // Created full at capacity 1, so the next add grows it to 11.
        arr = new ActionLayout.Position[1];
        allocsize = 1;
        size = 1;
        arr[0] = element;
    }

    public ArrayPos(ArrayPos other) {
        // Shallow copy: the capacity is matched and only the live slots are copied, so element
        // objects are shared.
        arr = new ActionLayout.Position[other.allocsize];
        allocsize = other.allocsize;
        size = other.size;
        System.arraycopy(other.arr, 0, arr, 0, size);
    }

}
