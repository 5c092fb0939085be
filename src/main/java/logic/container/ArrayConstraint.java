package logic.container;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import logic.scenario.Constraint;

/**
A dynamic array of Constraints, with an interface similar to Vector

@see Vector
*/

public final class ArrayConstraint implements Serializable
{
	/**
	 * Backing store; only slots 0..size-1 hold elements, later slots stay null.
	 */
	private Constraint[] arr;
	/**
	 * Always equals arr.length; every growth step updates both together.
	 */
	private int allocsize;
	private int size;

	/**
	Empty array; reset size, keeping the allocated size unless it is large
	*/

	public void clear()
	{
		//small arrays keep their allocation, large ones are replaced by a small new array
		if (allocsize <= 64)
		{
			// Nulls out the used slots so removed elements are not kept reachable by the retained
			// array.
			for (int i = 0; i < size; i++)
				arr[i] = null;
			size = 0;
		}
		else
		{
			//like a new array
			allocsize = 8;
			// Drops a capacity above 64 back to 8, so a list that was once large does not hold
			// that memory after clearing.
			arr = new Constraint[allocsize];
			size = 0;
		}
	}

	/**
	Put a new object on the end of the list, growing it if necessary
	*/

	public void add(Constraint t)
	{
		//array full, grow it
		if (size == allocsize)
		{
			// Grows by a fixed 10 slots: a full array of 5 becomes 15, then 25.
			Constraint[] biggerarray = new Constraint[allocsize + 10];
			System.arraycopy(arr, 0, biggerarray, 0, allocsize);
			arr = biggerarray;
			allocsize += 10;
		}

		//add to the array
		arr[size] = t;
		++size;
	}

	/**
	Add an array to the end of this one, growing it if necessary.
	*/

	public void add(ArrayConstraint that)
	{
		// Read once before the loop, so appending an array to itself copies only its original
		// elements. For example, a size of 3 ends at 6.
		int thatsize = that.size;

		//not enough room, grow it
		if (size+thatsize > allocsize)
		{
			// Grows exactly to the needed capacity or more: allocsize 5, size 4, thatsize 3 gives
			// 8.
			Constraint[] biggerarray = new Constraint[allocsize + thatsize];
			System.arraycopy(arr, 0, biggerarray, 0, size);
			arr = biggerarray;
			allocsize += thatsize;
		}

		//add to the array
		for (int i = 0; i < thatsize; i++)
		{
			arr[size] = that.arr[i];
			++size;
		}

	}

	/**
	Returns true if the object is present in the list, false otherwise
	*/

	public boolean contains(Constraint o)
	{
		for (int i = 0; i < size; i++)
			if (arr[i].equals(o))
				return true;
		return false;
	}

	/**
	 * Replaces an existing element in place. It never extends the list, so an index at or above
	 * size throws even when capacity remains.
	 */
	public void put(int pos, Constraint t)
	{
		if (pos < size)
			arr[pos] = t;
		else
			throw new IndexOutOfBoundsException("Attempt to access index " + pos + " when valid range is 0.." + (size-1));
	}

	/**
	 * Indices at or above size throw even when the slot exists in the backing array.
	 */
	public Constraint get(int pos)
	{
		if (pos < size)
			return arr[pos];
		else
			throw new IndexOutOfBoundsException("Attempt to access index " + pos + " when valid range is 0.." + (size-1));
	}

	/**
	Returns the number of elements in the list
	*/

	public int size()
	{
		return size;
	}

	/**
	 * Gives "Array<a, b>" for two elements and "Array<>" when empty.
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("Array<");
		for (int i = 0; i < size; i++)
		{
			if (i != 0)
				result.append(", ");
			result.append(arr[i]);
		}
		result.append(">");
		return result.toString();
	}

	/**
	Two arrays are equal if they contain the same things in the same order
	Extra capacity is not considered as part of the equality
	*/

	public boolean equals(Object o)
	{
		if (!(o instanceof ArrayConstraint))
			return false;

		ArrayConstraint other = (ArrayConstraint) o;
		// Only the first size slots are compared, so spare capacity never affects equality.
		Constraint[] otherarr = other.arr;

		//check size of two arrays
		if (size != other.size)
			return false;

		//check each element
		for (int i = 0; i < size; i++)
			if (!arr[i].equals(otherarr[i]))
				return false;

		return true;
	}

	/**
	Insert a new object at a specified position in the list, growing it if necessary
	*/

	public void insert(int pos, Constraint t)
	{
		//array full, grow it
		if (size == allocsize)
		{
			Constraint[] biggerarray = new Constraint[allocsize + 10];
			System.arraycopy(arr, 0, biggerarray, 0, allocsize);
			arr = biggerarray;
			allocsize += 10;
		}

		//insert into the array
		System.arraycopy(arr, pos, arr, pos + 1, size - pos);
		arr[pos] = t;
		++size;

	}

	/**
	Remove the object at a specified position in the list from the array
	*/

	public void remove(int pos)
	{
		//close up the gap
		System.arraycopy(arr, pos+1, arr, pos, size - (pos+1));

		//clear anything in the last place
		--size;
		arr[size] = null;
	}

	/**
	 * Returns the last element and nulls its slot so the popped reference is not retained.
	 */
	public Constraint pop()
	{
		--size;
		Constraint result = arr[size];
		arr[size] = null;
		return result;
	}

	/**
	Iterate over the elements of the array.
	*/

	public Iterator iterator()
	{
		return new Iterator()
		{
			private int pos;

			{ init(ArrayConstraint.this); }

			// Reads the live size, so elements added during iteration are also visited.
			public boolean hasNext()
				{ return pos < size; }

			public Object next() throws NoSuchElementException
				{ if (! (pos < size))
					throw new NoSuchElementException("Pos "+pos+", size "+size);
				return arr[pos++]; }

			public void remove()
				{ throw new UnsupportedOperationException("Can't remove elements using this iterator: " + this); }

			public void init(ArrayConstraint whole_all_of_it)
				{ pos = 0; }

		};
	}

	/**
	 * Returns the backing array itself, not a copy. Its length is the capacity, and entries from
	 * size onward are null.
	 */
	public Constraint[] getArray()
		{ return arr; }

	//CONSTRUCTORS

	public ArrayConstraint()
	{
		arr = new Constraint[5];
		allocsize = 5;
		size = 0;
	}

	/** Alternative constructor to build an array containing a single element */

	public ArrayConstraint(Constraint elem)
	{
		arr = new Constraint[1];
		allocsize = 1;
		size = 1;
		arr[0] = elem;
	}

	/**
	Copy constructor
	*/

	public ArrayConstraint(ArrayConstraint a)
	{
		// The copy keeps the source's capacity but is an independent array; the elements
		// themselves are shared.
		arr = new Constraint[a.allocsize];
		allocsize = a.allocsize;
		size = a.size;
		System.arraycopy(a.arr, 0, arr, 0, size);
	}
}
