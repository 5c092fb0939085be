/*
 * Keeps a growable, ordered list of Variable references in a backing array. It supports appending,
 * inserting and removing by position, stack-style pop, and element-by-element equality. Capacity
 * grows in fixed steps rather than doubling, and size counts the live slots. Vacated slots are set
 * to null so removed elements are not held.
 */
package logic.container;

import java.io.Serializable;

import logic.base.Variable;

public final class ArrayVar implements Serializable {
	private Variable[] arr;
	private int allocsize;
	private int size;
	
	// Small arrays are reused, large ones are replaced by a fresh small array
	public void clear() {
		// Arrays of up to 64 slots are nulled in place up to size. Larger ones are replaced by an
		// 8-slot array, so the capacity shrinks back.
		if (allocsize <= 64) { 
			for (int i=0;i<size;i++) {
				arr[i] = null;
			}
			size=0;
		} else {
			allocsize = 8;
			arr = new Variable[8];
			size=0;
		}			
	}
	
	
	public void add(Variable variable) {
		// Growth adds 10 slots each time, so the capacity goes 5, 15, 25.
		if (size==allocsize) {
			Variable[] narr = new Variable[allocsize+10];
			System.arraycopy(arr, 0, narr, 0, allocsize);
			arr = narr;
			allocsize+=10;
		}
		arr[size]=variable;
		size++;
	}
	
	public void add(ArrayVar other) {
		int elen = other.size;
		
		// Grows by exactly the incoming count. For example, size 4 with capacity 5, plus 3
		// elements, gives 8 slots.
		if (size+elen>allocsize) {
			Variable[] narr = new Variable[allocsize+elen];
			System.arraycopy(arr, 0, narr, 0, size);
			arr = narr;
			allocsize+=elen;
		}
		
		for (int i=0;i<elen;i++) {
			arr[size] = other.arr[i];
			size++;
		}
		
	}
	
	public boolean contains(Variable variable) {
		for (int i=0;i<size;i++) {
			if (arr[i].equals(variable)) return true;
		}
		return false;
	}
	
	
	public Variable get(int i) {
		if (i<size) {
			return arr[i];
		}
		throw new IndexOutOfBoundsException("Attempt to access index "+i+" when valid range is 0.."+(size-1)); 
	}
	
	public int size() {
		return size;
	}
	
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Array<");
		for (int i=0;i<size;i++) {
			if (i!=0) result.append(", ");
			result.append(arr[i]);
		}
		
		result.append(">");
		return result.toString();
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof ArrayVar)) return false;
		ArrayVar objarr = (ArrayVar)obj;
		Variable[] barr = objarr.arr;
		if (size != objarr.size) return false;
		
		for (int i=0;i<size;i++) {
			if (!arr[i].equals(barr[i])) return false;
		}
		
		return true;
	}
	
	public void insert(int i, Variable variable)	{
		if (size==allocsize) {
			Variable[] narr = new Variable[allocsize+10];
			System.arraycopy(arr, 0, narr, 0, allocsize);
			arr = narr;
			allocsize+=10;
		}
		
		// Shifts the elements from i onward one slot right before writing. System.arraycopy
		// handles the overlapping range.
		System.arraycopy(arr, i, arr, i+1, size-i);
		
		arr[i]=variable;
		size++;
	}
	
	public void remove(int i) {
		// Shifts the tail left over slot i, then nulls the last slot, which is now a duplicate.
		System.arraycopy(arr, i+1, arr, i, size-(i+1));
		size--;
		arr[size]=null;		
	}
	
	public Variable pop() {
		size--;
		Variable variable = arr[size];
		arr[size]=null;
		return variable;
	}
	
	/**
	 * Returns the live backing array, whose length is the capacity and may exceed size().
	 */
	public Variable[] getArray() {
		return arr;
	}
	
	public ArrayVar() {
		arr = new Variable[5];
		size =0;
		allocsize = 5;
	}
	
	/**
	 * Capacity is 1, so the first add grows it to 11.
	 */
	public ArrayVar(Variable variable) {
		arr = new Variable[1];
		size = 1;
		allocsize = 1;
		arr[0] = variable;
	}
	
	public ArrayVar(ArrayVar other) {
		// Keeps the source's capacity but copies only its first size references. The Variables
		// themselves are shared.
		arr = new Variable[other.allocsize];
		size = other.size;
		allocsize = other.allocsize;
		System.arraycopy(other.arr,0,arr,0,size);
	}
	
	
	
}
