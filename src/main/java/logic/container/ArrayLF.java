/*
 * Stores LogicFormula references in order in an array that grows on demand, tracking the used
 * count (size) apart from the capacity (allocsize). Elements can be appended, inserted,
 * overwritten, removed or popped, and the live region can be walked by index or with a read-only
 * iterator. Comparison and lookup go through each element's equals, so stored elements must be
 * non-null for contains and equals to work.
 */
package logic.container;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import logic.base.LogicFormula;

public final class ArrayLF implements Serializable {
	private LogicFormula[] arr;
	private int allocsize,size;

	/**
	 * For example, clearing a list whose capacity has reached 100 drops that array for a new one
	 * of 8 slots.
	 */
	public void clear() {
		// small buffers are kept and emptied, large ones are replaced by a fresh small one
		if (allocsize <= 64) {
			for (int i=0; i < size; i++) arr[i] = null;
			size = 0;
		}
		else {
			allocsize = 8; arr = new LogicFormula[allocsize]; size = 0;
		}
	}

	/**
	 * When full, adds 10 slots: starting from 5, the sixth add makes the capacity 15.
	 */
	public void add(LogicFormula l) {
		if (size == allocsize) {
			int newsize = allocsize + 10;
			LogicFormula[] newarr = new LogicFormula[newsize];
			System.arraycopy(arr,0,newarr,0,allocsize);
			arr = newarr; allocsize = newsize;
		}
		arr[size++] = l;
	}

	/**
	 * The new array is sized allocsize + m.size, which is always at least size + m.size, so the
	 * copy loop cannot overrun.
	 */
	public void add(ArrayLF m) {
		int sz = m.size;
		if (size + sz > allocsize) {
			LogicFormula[] newarr = new LogicFormula[allocsize + sz];
			System.arraycopy(arr, 0, newarr, 0, size);
			arr = newarr; allocsize += sz;
		}
		for (int i=0; i < sz; i++) arr[size++] = m.arr[i];
	}

	public boolean contains(LogicFormula l) {
		for (int i=0; i < size; i++)
			if (arr[i].equals(l)) return true;
		return false;
	}

	/**
	 * Overwrites an existing slot only; it cannot append, so pos equal to size throws.
	 */
	public void put(int pos, LogicFormula p) {
		if (pos < size) arr[pos] = p; else throw new IndexOutOfBoundsException("Attempt to access index "+pos+" when valid range is 0.."+(size-1));
	}

	public LogicFormula get(int pos) {
		if (pos < size) return arr[pos]; else throw new IndexOutOfBoundsException("Attempt to access index "+pos+" when valid range is 0.."+(size-1));
	}

	public int size() { return size; }

	/**
	 * Two formulas render as "Array<a, b>" and an empty list as "Array<>".
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer("Array<");
		for (int i=0; i < size; i++) {
			if (i != 0) buf.append(", ");
			buf.append(arr[i]);
		}
		buf.append(">");
		return buf.toString();
	}

	/**
	 * Capacity is ignored: two lists with the same elements in the same order are equal even if
	 * their arrays differ in length.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ArrayLF) {
			ArrayLF arr2 = (ArrayLF)obj;
			LogicFormula[] arr2x = arr2.arr;
			if (size != arr2.size) return false;
			for (int i=0; i < size; i++)
				if (!arr[i].equals(arr2x[i])) return false;
			return true;
		}
		else return false;
	}

	public void insert(int pos, LogicFormula p) {
		if (size == allocsize) {
			int newsize = allocsize + 10;
			LogicFormula[] newarr = new LogicFormula[newsize];
			System.arraycopy(arr,0,newarr,0,allocsize);
			arr = newarr; allocsize = newsize;
		}
		System.arraycopy(arr, pos, arr, pos+1, size-pos);
		arr[pos] = p;
		size++;
	}
	/**
	 * Moves the size-pos-1 later elements down one and nulls the old last slot.
	 */
	public void remove(int pos) {
		System.arraycopy(arr, pos+1, arr, pos, size-pos-1);
		arr[--size] = null;
	}
	public LogicFormula pop() {
		size--; LogicFormula p = arr[size]; arr[size]=null; return p;
	}

	/**
	 * The iterator reads size and arr live, so appends made during iteration are seen; it returns
	 * raw Object values that callers must cast.
	 */
	public Iterator iterator() {
		return new Iterator() {
			private int pos = 0;
			public boolean hasNext() { return (pos < size); }
			public Object next() throws NoSuchElementException {
				if (pos >= size) throw new NoSuchElementException("Pos "+pos+", size "+size);
				return arr[pos++];
			}
			public void remove() { throw new UnsupportedOperationException("Can't remove elements using this iterator: "+this); }
		};
	}

	public LogicFormula[] getArray() { return arr; }

	public ArrayLF() { arr = new LogicFormula[5]; allocsize = 5; size = 0; }
	public ArrayLF(LogicFormula p) { arr = new LogicFormula[1]; allocsize = 1; size = 1; arr[0] = p; }
	/**
	 * Shallow copy with the same capacity as the source.
	 */
	public ArrayLF(ArrayLF m) { arr = new LogicFormula[m.allocsize]; allocsize = m.allocsize; size = m.size; System.arraycopy(m.arr,0,arr,0,size); }

}
