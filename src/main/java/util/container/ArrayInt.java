/*
 * Keeps a growable list of int values in a backing array whose first size slots are live. Capacity
 * grows in fixed steps, insert and remove shift the tail with System.arraycopy, and get and put
 * check indexes only against size.
 */
package util.container;

import java.io.Serializable;

/** Generalist array implemented with an array */
public final class ArrayInt implements Serializable
 {
  /**
   * size counts live elements; allocsize always equals arr.length, since every place that replaces
   * arr updates it alongside.
   */
  private int size,allocsize;
  private int[] arr;
  /**
   * Above 64 slots the array is replaced by a fresh 8-slot one; otherwise only size resets and old
   * values remain in unused slots.
   */
  public void clear() {if (allocsize > 64) {size=0; arr=new int[allocsize=8];} else size=0; }
  public void add(int e)
   {
    // Grows by 10 when full: from the default capacity of 5, the sixth add makes it 15.
    if (size == allocsize)
     {
      int[] arr2=new int[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    arr[size++]=e;
   }
  public void add(ArrayInt ai)
   {
    int n=ai.size;
    // Grows by exactly n: size 4, capacity 5 and n 3 give capacity 8.
    if (size+n > allocsize)
     {
      int[] arr2=new int[allocsize+n];
      System.arraycopy(arr,0,arr2,0,size);
      arr=arr2;
      allocsize+=n;
     }
    for (int i=0; i<n; i++)
     arr[size++]=ai.arr[i];
   }
  public boolean contains(int e)
   {
    for (int i=0; i<size; i++)
     if (arr[i] == e)
      return true;
    return false;
   }
  public void put(int i, int v)
   {
    if (i < size)
     arr[i]=v;
    else
     throw new IndexOutOfBoundsException("Attempt to access index "+i+" when valid range is 0.."+(size-1));
   }
  public int get(int i) {if (i < size) return arr[i]; else throw new IndexOutOfBoundsException("Attempt to access index "+i+" when valid range is 0.."+(size-1)); }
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
    if (!(o instanceof ArrayInt)) return false;
    ArrayInt ao=(ArrayInt)o;
    int[] arr2=ao.arr;
    if (size != ao.size) return false;
    for (int i=0; i<size; i++) if (arr[i] != arr2[i]) return false;
    return true;
   }
  public ArrayInt(ArrayInt ao)
   {
    arr=new int[allocsize=ao.allocsize];
    size=ao.size;
    System.arraycopy(ao.arr,0,arr,0,size);
   }
  // user methods
  public void insert(int i, int v)
   {
    if (size == allocsize)
     {
      int[] arr2=new int[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    // Moves arr[i..size-1] up one slot to open index i, which must lie in 0..size.
    System.arraycopy(arr,i,arr,i+1,size-i);
    arr[i]=v;
    size++;
   }
  public void remove(int i)
   {
    System.arraycopy(arr,i+1,arr,i,size-i-1);
    size--;
   }
  public int pop() {return arr[--size]; }
  // special methods
  public int[] getArray() {return arr; }
  // constructors  
  public ArrayInt() {arr=new int[allocsize=5]; size=0; }
  public ArrayInt(int M) {arr=new int[allocsize=1]; arr[0]=M; size=1; }
 }
