/*
 * Holds a growable list of ApplicationThread references in a backing array whose first size slots
 * are live. Capacity grows in fixed steps and insert and remove shift the tail with
 * System.arraycopy. contains and equals compare by reference identity, while remove by value uses
 * equals.
 */
package util.container;

import java.io.Serializable;

import util.application.ApplicationThread;

/** Generalist array implemented with an array */
public final class Array_ApplicationThread implements Serializable
 {
  private int size,allocsize;
  private ApplicationThread[] arr;
  /**
   * Above 64 slots a fresh 8-slot array replaces the old one; otherwise only size resets and the
   * old references stay in the array.
   */
  public void clear() {if (allocsize > 64) {size=0; arr=new ApplicationThread[allocsize=8];} else size=0; }
  public void add(ApplicationThread e)
   {
    if (size == allocsize)
     {
      ApplicationThread[] arr2=new ApplicationThread[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    arr[size++]=e;
   }
  public void add(Array_ApplicationThread ai)
   {
    int n=ai.size;
    // Grows by exactly the incoming count: size 5, capacity 5 and 3 more give capacity 8.
    if (size+n > allocsize)
     {
      ApplicationThread[] arr2=new ApplicationThread[allocsize+n];
      System.arraycopy(arr,0,arr2,0,size);
      arr=arr2;
      allocsize+=n;
     }
    for (int i=0; i<n; i++)
     arr[size++]=ai.arr[i];
   }
  public boolean contains(ApplicationThread e)
   {
    for (int i=0; i<size; i++)
     if (arr[i] == e)
      return true;
    return false;
   }
  public ApplicationThread get(int i) {if (i < size) return arr[i]; else throw new IndexOutOfBoundsException("Attempt to access index "+i+" when valid range is 0.."+(size-1)); }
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
    if (!(o instanceof Array_ApplicationThread)) return false;
    Array_ApplicationThread ao=(Array_ApplicationThread)o;
    ApplicationThread[] arr2=ao.arr;
    if (size != ao.size) return false;
    // Two lists are equal only when they hold the very same thread objects in the same order.
    for (int i=0; i<size; i++) if (arr[i] != arr2[i]) return false;
    return true;
   }
  public Array_ApplicationThread(Array_ApplicationThread ao)
   {
    arr=new ApplicationThread[allocsize=ao.allocsize];
    size=ao.size;
    System.arraycopy(ao.arr,0,arr,0,size);
   }
  // user methods
  public void insert(int i, ApplicationThread v)
   {
    if (size == allocsize)
     {
      ApplicationThread[] arr2=new ApplicationThread[allocsize+10];
      System.arraycopy(arr,0,arr2,0,allocsize);
      arr=arr2;
      allocsize+=10;
     }
    // Shifts arr[i..size-1] up one slot after any growth by 10, so i must lie in 0..size.
    System.arraycopy(arr,i,arr,i+1,size-i);
    arr[i]=v;
    size++;
   }
  public void remove(int i)
   {
    System.arraycopy(arr,i+1,arr,i,size-i-1);
    // Only size drops, so the old last slot keeps its reference until overwritten.
    size--;
   }
  /**
   * Returns the last live element; the list must not be empty.
   */
  public ApplicationThread pop() {return arr[--size]; }
  public void remove(ApplicationThread o) { for (int i=0; i<size; i++) if (arr[i].equals(o)) {remove(i); return; } }
  // special methods
  public ApplicationThread[] getArray() {return arr; }
  // constructors  
  public Array_ApplicationThread() {arr=new ApplicationThread[allocsize=5]; size=0; }
  public Array_ApplicationThread(ApplicationThread M) {arr=new ApplicationThread[allocsize=1]; arr[0]=M; size=1; }
 }
