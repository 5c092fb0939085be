/*
 * Holds a growable list of ApplicationWindow references in a backing array whose first size slots
 * are live. Capacity grows in fixed steps, insert and remove shift the tail with System.arraycopy,
 * and remove, pop and clear drop references from freed slots. contains, equals and remove by value
 * all compare with equals.
 */
package util.container;

import java.io.Serializable;

import util.application.ApplicationWindow;

/** Generalist array implemented with an array */
public final class Array_ApplicationWindow implements Serializable
 {
  private int size,allocsize;
  private ApplicationWindow[] arr;
  /**
   * Past 64 slots the array is replaced by a fresh 8-slot one; smaller arrays keep capacity and
   * have live slots nulled.
   */
  public void clear() {if (allocsize > 64) {size=0; arr=new ApplicationWindow[allocsize=8];} else {for (int i=0; i<size; i++) arr[i]=null; size=0; } }
  public void add(ApplicationWindow e)
   {
    if (size == allocsize)
     {
      ApplicationWindow[] arr2=new ApplicationWindow[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    arr[size++]=e;
   }
  public void add(Array_ApplicationWindow ai)
   {
    int n=ai.size;
    // Grows by exactly n and copies only the live prefix before appending the other list's
    // elements in order.
    if (size+n > allocsize)
     {
      ApplicationWindow[] arr2=new ApplicationWindow[allocsize+n];
      System.arraycopy(arr,0,arr2,0,size);
      arr=arr2;
      allocsize+=n;
     }
    for (int i=0; i<n; i++)
     arr[size++]=ai.arr[i];
   }
  public boolean contains(ApplicationWindow e)
   {
    // Calls equals on each stored window, so stored elements must be non-null up to a match.
    for (int i=0; i<size; i++)
     if (arr[i].equals(e))
      return true;
    return false;
   }
  public ApplicationWindow get(int i) {if (i < size) return arr[i]; else throw new IndexOutOfBoundsException("Attempt to access index "+i+" when valid range is 0.."+(size-1)); }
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
    if (!(o instanceof Array_ApplicationWindow)) return false;
    Array_ApplicationWindow ao=(Array_ApplicationWindow)o;
    ApplicationWindow[] arr2=ao.arr;
    if (size != ao.size) return false;
    // Sizes must match first; then each pair is compared with equals on this list's element.
    for (int i=0; i<size; i++) if (!arr[i].equals(arr2[i])) return false;
    return true;
   }
  public Array_ApplicationWindow(Array_ApplicationWindow ao)
   {
    arr=new ApplicationWindow[allocsize=ao.allocsize];
    size=ao.size;
    System.arraycopy(ao.arr,0,arr,0,size);
   }
  // user methods
  public void insert(int i, ApplicationWindow v)
   {
    if (size == allocsize)
     {
      ApplicationWindow[] arr2=new ApplicationWindow[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    // Moves arr[i..size-1] up one slot to open index i; i must lie in 0..size.
    System.arraycopy(arr,i,arr,i+1,size-i);
    arr[i]=v;
    size++;
   }
  public void remove(int i)
   {
    System.arraycopy(arr,i+1,arr,i,size-i-1);
    arr[--size]=null;
   }
  /**
   * Takes the last live element and nulls its slot; the list must not be empty.
   */
  public ApplicationWindow pop() {ApplicationWindow o=arr[--size]; arr[size]=null; return o; }
  public void remove(ApplicationWindow o) { for (int i=0; i<size; i++) if (arr[i].equals(o)) {remove(i); return; } }
  // special methods
  public ApplicationWindow[] getArray() {return arr; }
  // constructors  
  public Array_ApplicationWindow() {arr=new ApplicationWindow[allocsize=5]; size=0; }
  public Array_ApplicationWindow(ApplicationWindow M) {arr=new ApplicationWindow[allocsize=1]; arr[0]=M; size=1; }
 }
