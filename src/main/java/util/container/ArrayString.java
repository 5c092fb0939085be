/*
 * Holds a growable list of String references in a backing array whose first size slots are live.
 * Growth is in steps of 10 for single adds and by the exact incoming count for bulk adds; insert
 * and remove shift the tail with System.arraycopy, and remove and pop null the slots they free.
 * contains, equals and remove by value compare with String.equals.
 */
package util.container;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Generalist array implemented with an array */
public final class ArrayString implements Serializable
 {
  private int size,allocsize;
  private String[] arr;
  /**
   * Past 64 slots the array is swapped for a fresh 8-slot one; smaller arrays keep their capacity
   * and have live slots nulled.
   */
  public void clear() {if (allocsize > 64) {size=0; arr=new String[allocsize=8];} else {for (int i=0; i<size; i++) arr[i]=null; size=0; } }
  public void add(String e)
   {
    if (size == allocsize)
     {
      String[] arr2=new String[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    arr[size++]=e;
   }
  public void add(ArrayString ai)
   {
    int n=ai.size;
    if (size+n > allocsize)
     {
      String[] arr2=new String[allocsize+n];
      System.arraycopy(arr,0,arr2,0,size);
      arr=arr2;
      allocsize+=n;
     }
    for (int i=0; i<n; i++)
     arr[size++]=ai.arr[i];
   }
  public boolean contains(String e)
   {
    // Calls equals on the stored string, so a null element reached before a match throws
    // NullPointerException.
    for (int i=0; i<size; i++)
     if (arr[i].equals(e))
      return true;
    return false;
   }
  /**
   * Only the upper bound is checked: with size 3, put(5,s) throws naming 0..2 as the valid range,
   * while a negative index fails at the array access.
   */
  public void put(int i, String v) {if (i < size) arr[i]=v; else throw new IndexOutOfBoundsException("Attempt to access index "+i+" when valid range is 0.."+(size-1)); }
  public String get(int i) {if (i < size) return arr[i]; else throw new IndexOutOfBoundsException("Attempt to access index "+i+" when valid range is 0.."+(size-1)); }
  public int size() {return size; }
  public String toString()
   {
    StringBuffer sb=new StringBuffer("Array<");
    for (int i=0; i<size; i++) {if (i != 0) sb.append(", "); sb.append(arr[i]); }
    sb.append(">");
    return sb.toString();
   }
  public boolean equals(Object o)
   {
    if (!(o instanceof ArrayString)) return false;
    ArrayString ao=(ArrayString)o;
    String[] arr2=ao.arr;
    if (size != ao.size) return false;
    for (int i=0; i<size; i++) if (!arr[i].equals(arr2[i])) return false;
    return true;
   }
  public ArrayString(ArrayString ao)
   {
    arr=new String[allocsize=ao.allocsize];
    size=ao.size;
    System.arraycopy(ao.arr,0,arr,0,size);
   }
  // user methods
  public void insert(int i, String v)
   {
    if (size == allocsize)
     {
      String[] arr2=new String[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    System.arraycopy(arr,i,arr,i+1,size-i);
    arr[i]=v;
    size++;
   }
  public void remove(int i)
   {
    System.arraycopy(arr,i+1,arr,i,size-i-1);
    // After shifting the tail down one slot, the duplicated last slot is nulled and size drops.
    arr[--size]=null;
   }
  public String pop() {String s=arr[--size]; arr[size]=null; return s; }
  public void remove(String o) { for (int i=0; i<size; i++) if (arr[i].equals(o)) {remove(i); return; } }
  /**
   * Reads size and arr from the enclosing list on every call rather than copying them; init does
   * nothing, and remove always throws.
   */
  public Iterator iterator() {return new Iterator() // Returns an iterator
   {
    private int pos=0;
    public void init(ArrayString as) { }
    public boolean hasNext() { return pos < size; }
    public Object next() throws NoSuchElementException
     {
      if (pos >= size)
       throw new NoSuchElementException("Pos "+pos+", size "+size);
      return arr[pos++];
     }
    public void remove() { throw new UnsupportedOperationException("Can't remove elements using this iterator: "+this); }
    {init(ArrayString.this); }
   }; }
  // special methods
  public String[] getArray() {return arr; }
  // constructors  
  public ArrayString() {arr=new String[allocsize=5]; size=0; }
  public ArrayString(int N) {arr=new String[allocsize=N]; size=0; }
  public ArrayString(String M) {arr=new String[allocsize=1]; arr[0]=M; size=1; }
 }
