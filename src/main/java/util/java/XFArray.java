package util.java;

import java.io.Serializable;

/**
 * Growable array of XrefField objects.
 */
public final class XFArray implements Serializable
  {
    /**
     * The underlying storage
     */
    private XrefField[] arr;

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
        // Storage larger than 64 slots is dropped and replaced by 8 slots, so a cleared array does
        // not keep a large buffer alive. Smaller storage is kept and only the size is reset.
        if (this.allocsize > 64)
          {
            this.allocsize = 8;
            this.arr = new XrefField[8];
            this.size = 0;
          }
        else
          {
            this.size = 0;
          }
      }

    /**
     * Add an element to the array.  Reallocates every time the limit is exceeded.
     * <B>Contract</B>: all elements from 0 to <I>size</I> in the array are non-
     * void pointers to objects.
     */
    public void add (XrefField elem)
      {
        // Capacity grows by a fixed 10 slots, for example 5, then 15, then 25, so each append is
        // not amortised constant time.
        if (this.size == this.allocsize)
          {
            XrefField[] np = new XrefField [this.allocsize + 10];
            System.arraycopy (this.arr, 0, np, 0, this.allocsize);
            this.arr = np;
            this.allocsize += 10;
          }
        this.arr[this.size] = elem;
        this.size++;
      }

    /**
     * Add the objects from another array to the array.
     * <B>Contract</B>: all elements from 0 to <I>size</I> in the array are non-
     * void pointers to objects.
     */
    public void add (XFArray xa)
      {
        int xsize = xa.size;
        // Capacity grows by exactly the incoming size. For example, size 3 and capacity 5 plus 4
        // elements gives capacity 9. Only the first size slots are copied.
        if (this.size + xsize > this.allocsize)
          {
            XrefField[] np = new XrefField [this.allocsize + xsize];
            System.arraycopy (this.arr, 0, np, 0, this.size);
            this.arr = np;
            this.allocsize += xsize;
          }
        for (int i = 0; i < xsize; i++)
          {
            this.arr[this.size] = xa.arr[i];
            this.size++;
          }
      }

    /**
     * Tests whether an object is present in the array.
     */
    public boolean contains (XrefField elem)
      {
        // Membership is by object identity (==), not equals().
        for (int i = 0; i < this.size; i++)
            if (this.arr[i] == elem)
                return true;
        return false;
      }

    /**
     * Returns a reference to a particular element in the array.
     */
    public XrefField get (int index)
      {
        // A negative index is not checked here; the array access then throws
        // ArrayIndexOutOfBoundsException. On an empty array the message reads "0..-1".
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
        // A null argument fails instanceof and returns false. Only the first size slots are
        // compared, so capacities may differ.
        if (!(other instanceof XFArray))
            return false;
        XFArray os = (XFArray) other;
        XrefField[] oa = os.arr;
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
    public void insert (int pos, XrefField elem)
      {
        if (this.size == this.allocsize)
          {
            XrefField[] np = new XrefField [this.allocsize + 10];
            System.arraycopy (this.arr, 0, np, 0, this.allocsize);
            this.arr = np;
            this.allocsize += 10;
          }
        // pos must lie in 0..size. arraycopy handles the overlapping shift as if it copies through
        // a temporary buffer.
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
    public XrefField pop()
      {
        // On an empty array, size becomes -1 and the array access throws, leaving size at -1.
        this.size--;
        return this.arr[this.size];
      }

    /**
     * Returns the array storage in an array object.
     * Needed for iterating over a XFArray.
     */
    public XrefField[] getArray()
      {
        // This returns the live storage, not a copy. Its length is the capacity, so only the first
        // size() entries are valid, and growth replaces it.
        return this.arr;
      }

    /**
     * Construct an empty array.
     */
    public XFArray()
      {
        this.arr = new XrefField [5];
        this.allocsize = 5;
        this.size = 0;
      }

    /**
     * Construct an array with one element in it.
     */
    public XFArray (XrefField obj)
      {
        // With capacity 1, the next add grows storage to 11 slots.
        this.arr = new XrefField [1];
        this.allocsize = 1;
        this.size = 1;
        this.arr[0] = obj;
      }

    /**
     * Construct an array from another array.
     */
    public XFArray (XFArray old)
      {
        // The copy keeps the source capacity and shares the element objects; only the storage is
        // new.
        this.arr = new XrefField [old.allocsize];
        this.allocsize = old.allocsize;
        this.size = old.size;
        System.arraycopy (old.arr, 0, this.arr, 0, this.size);
      }

  }
