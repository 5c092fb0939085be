package util.java;

import java.io.Serializable;

/**
 * Growable set of XrefMethod objects.
 */
public final class XMSet implements Serializable
  {
    /**
     * The underlying storage
     */
    private XrefMethod[] arr;

    /**
     * The allocated capacity of the storage
     */
    private int allocsize;

    /**
     * The current size of the array
     */
    private int size;

    /**
     * Resets the array to an empty state.
     */
    public void clear()
      {
        // Storage larger than 64 slots is dropped and replaced by 8 slots. Smaller storage is kept
        // and only the size is reset.
        if (this.allocsize > 64)
          {
            this.allocsize = 8;
            this.arr = new XrefMethod[8];
            this.size = 0;
          }
        else
          {
            this.size = 0;
          }
      }

    /**
     * Add an element to the array.  Reallocates every time the limit is exceeded.
     * Elements added previously are not replaced.
     * <B>Contract</B>: all elements from 0 to <I>size</I> in the array are non-
     * void pointers to objects.
     */
    public void add (XrefMethod elem)
      {
        // A duplicate, judged by identity, returns early and leaves size and capacity unchanged.
        if (this.contains (elem))
            return;
        if (this.size == this.allocsize)
          {
            // Capacity grows by a fixed 10 slots, for example 5, then 15, then 25.
            XrefMethod[] np = new XrefMethod [this.allocsize + 10];
            System.arraycopy (this.arr, 0, np, 0, this.allocsize);
            this.arr = np;
            this.allocsize += 10;
          }
        this.arr[this.size] = elem;
        this.size++;
      }

    /**
     * Add the objects from another set to the array.  Duplicates
     * are not added.
     * <B>Contract</B>: all elements from 0 to <I>size</I> in the array are non-
     * void pointers to objects.
     */
    public void add (XMSet xa)
      {
        int xsize = xa.size;
        // Room is reserved for every incoming element even though duplicates are skipped. For
        // example, size 3 and capacity 5 merged with 4 elements gives capacity 9, even if all 4
        // are already present.
        if (this.size + xsize > this.allocsize)
          {
            XrefMethod[] np = new XrefMethod [this.allocsize + xsize];
            System.arraycopy (this.arr, 0, np, 0, this.size);
            this.arr = np;
            this.allocsize += xsize;
          }
        for (int i = 0; i < xsize; i++)
          {
            // contains also sees elements appended earlier in this loop, so a repeat within the
            // source is added once.
            if (this.contains (xa.arr[i]))
                continue;
            this.arr[this.size] = xa.arr[i];
            this.size++;
          }
      }

    /**
     * Tests whether an object is present in the array.
     */
    public boolean contains (XrefMethod elem)
      {
        // Membership is by object identity (==), not equals(). Each add therefore costs a linear
        // scan.
        for (int i = 0; i < this.size; i++)
            if (this.arr[i] == elem)
                return true;
        return false;
      }

    /**
     * Returns a reference to a particular element in the array.
     */
    public XrefMethod get (int index)
      {
        // A negative index is not checked here; the array access then throws
        // ArrayIndexOutOfBoundsException.
        if (index < this.size)
            return this.arr[index];
        else
            throw new IndexOutOfBoundsException("Attempt to access " +
                "index " + index + " when valid range is 0.." +
                (this.size - 1));
      }

    /**
     * Returns the array size.
     */
    public int size()
      {
        return this.size;
      }

    /**
     * Returns a string representation of the array.
     */
    public String toString()
      {
        StringBuffer out = new StringBuffer("Array<");
        for (int i = 0; i < this.size; i++)
          {
            if (i != 0)
                out.append (", ");
            out.append (this.arr[i]);
          }
        out.append (">");
        return out.toString();
      }

    /**
     * Returns true if the array == the argument object.  Arrays
     * are equal if they have the same size and all of their
     * elements are the respectively the same, according to
     * object identity.
     */
    public boolean equals (Object other)
      {
        // Equality depends on insertion order: two sets with the same members in a different order
        // compare unequal.
        if (!(other instanceof XMSet))
            return false;
        XMSet os = (XMSet) other;
        XrefMethod[] oa = os.arr;
        if (this.size != os.size)
            return false;
        for (int i = 0; i < this.size; i++)
            if (this.arr[i] != oa[i])
                return false;
        return true;
      }

    /**
     * Inserts an object at a specified location.
     */
    public void insert (int pos, XrefMethod elem)
      {
        if (this.size == this.allocsize)
          {
            XrefMethod[] np = new XrefMethod [this.allocsize + 10];
            System.arraycopy (this.arr, 0, np, 0, this.allocsize);
            this.arr = np;
            this.allocsize += 10;
          }
        // pos must lie in 0..size. insert performs no membership check.
        System.arraycopy (this.arr, pos, this.arr, pos + 1,
            this.size - pos);
        this.arr[pos] = elem;
        this.size++;
      }

    /**
     * Removes an object (and shifts the ones above down).
     */
    public void remove (int index)
      {
        // index must lie in 0..size-1. The vacated last slot still holds its old reference.
        System.arraycopy (this.arr, index + 1, this.arr, index,
            this.size - (index + 1));
        this.size--;
      }

    /**
     * Pops and returns the most recent element
     */
    public XrefMethod pop()
      {
        // On an empty set, size becomes -1 and the array access throws.
        this.size--;
        return this.arr[this.size];
      }

    /**
     * Returns the array storage in an array object.
     * Needed for iterating over a XMSet.
     */
    public XrefMethod[] getArray()
      {
        // This returns the live storage. Its length is the capacity, and only the first size()
        // entries are valid.
        return this.arr;
      }

    /**
     * Construct an empty array.
     */
    public XMSet()
      {
        this.arr = new XrefMethod [5];
        this.allocsize = 5;
        this.size = 0;
      }

    /**
     * Construct an array with one element in it.
     */
    public XMSet (XrefMethod obj)
      {
        // With capacity 1, the next new element grows storage to 11 slots.
        this.arr = new XrefMethod [1];
        this.allocsize = 1;
        this.size = 1;
        this.arr[0] = obj;
      }

    /**
     * Construct an array from another array.
     */
    public XMSet (XMSet old)
      {
        // The copy keeps the source capacity and shares the element objects.
        this.arr = new XrefMethod [old.allocsize];
        this.allocsize = old.allocsize;
        this.size = old.size;
        System.arraycopy (old.arr, 0, this.arr, 0, this.size);
      }

  }
