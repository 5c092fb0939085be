/*
 * Represents a subset of a domain of at most 31 values as an int bitmask, where bit i means the
 * value at index i. Values are matched against the set through the per-tree-level tables each
 * NormalValue carries (domains, indices and powindices), read at this domain's tree index. The
 * member count is cached in values and set to -1 whenever a bulk operation makes it unknown; size,
 * singleton and the only* methods recount lazily. The static power tables give the single-bit,
 * lower and upper masks used throughout.
 */
package logic.value;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;

import util.ProgramError;

public class NormalValueSet implements ValueSet
{ 
  /**
   * power[i] is 2^i; power[31] wraps to Integer.MIN_VALUE, so power[31] - 1 is Integer.MAX_VALUE,
   * the mask of all 31 usable bits.
   */
  protected final static int[] power = new int[32];
  protected final static int[] powersbefore = new int[32];
  protected final static int[] powersafter = new int[32];
  static
  {
    int p = 1;
    for (int i = 0; i < 32; i++)
    {
      power[i] = p;
      p *= 2;
    }
    for (int i = 0; i < 32; i++)
    {
      powersbefore[i] = power[i] - 1;  // .. 001111
      // In two's complement -2 * 2^i sets every bit above i, so i = 2 gives ...11111000; for i =
      // 31 it wraps to 0.
      powersafter[i] = -2 * power[i];  // .. 110000
    }
  }
  
  public ValueDomain getDomain() { return domain; }

  protected final int domainsize;
  protected int bits;
  
  protected final ValueDomain domain;
  protected final int domainindex;
  /**
   * Cached number of members, or -1 when it must be recounted by updatevalues.
   */
  int values;
  /**
   * Index last passed to contains(int); getend starts its scan there.
   */
  private int lastindex;
  
  public final int maxsize()
  {
    return domainsize;
  }
  
  public void setall()
  {
    // Sets the low domainsize bits, so domainsize 5 gives 0b11111.
    bits = power[domainsize] - 1;
    values = domainsize;
  }
  
  public final void clear()
  {
    bits = 0;
    values = 0;
  }
  
  public Object clone()
  {
    return new NormalValueSet(this);
  }
  
  final void checkDomain(Value v)
  {
    if (domain != ((NormalValue) v).domains[domainindex])
      throw new ProgramError("domain error: " +
                             " " + domain.getName() +
                             "/" + ((NormalValue) v).
                             domains[domainindex].getName());
  }
  
  final void checkDomain(ValueSet s)
  {
    if (domain != s.getDomain())
      throw new ProgramError("domain error: " +
                             domain.getName() +
                             "/" + s.getDomain().getName());
  }
  
  public boolean contains(Value v)
  {
    checkDomain(v);
    
    // powindices holds the value's single bit for each tree level, so this tests its membership
    // without shifting.
    return (bits & ((NormalValue) v).powindices[domainindex]) != 0;
  }
  
  public boolean contains(int i)
  {
    lastindex = i;
    return (bits & power[i]) != 0;
  }
  
  public int getend()
  {
    // Returns the end of the run that starts at lastindex: the last of the consecutive members if
    // lastindex is a member, otherwise the last index of the gap. With members 0, 1, 2 of 5 and
    // contains(1) called first, the scan passes 2, stops at 3 and returns 2; a run that reaches
    // the top returns domainsize - 1.
    int i = lastindex;
    if ((bits & power[i]) == 0)
    {
      i++;
      while (i < domainsize)
        if ((bits & power[i]) == 0)
        {
          i++;
        }
        else
        {
          return i - 1;
        }
      return domainsize - 1;
    }
    else
    {
      i++;
      while (i < domainsize)
        if ((bits & power[i]) != 0)
        {
          i++;
        }
        else
        {
          return i - 1;
        }
      return domainsize - 1;
    }
  }
  
  public Value onlyvalue()
  {
    // A count of -1 is refreshed first; anything but exactly one member gives null.
    if (values < 0)
      updatevalues();
    
    if (values != 1)
      return null;
    
    int p = 1;
    // Scans up from index 0 with a running bit p and returns the value of the first set bit.
    for (int i = 0; i < domainsize; i++)
    {
      if ((bits & p) != 0)
        return domain.get(i);
      
      p = p * 2;
    }
    throw new ProgramError("No value found in onlyvalue()");
  }
  public int onlyindex()
  {
    if (values < 0)
      updatevalues();
    
    if (values != 1)
      return -1;
    
    int p = 1;
    for (int i = 0; i < domainsize; i++)
    {
      if ((bits & p) != 0)
        return i;
      
      p = p * 2;
    }
    throw new ProgramError("No value found in onlyindex()");
  }
  
  void updatevalues()
  {
    int result = 0;
    int tmp = bits;
    if (tmp != 0)
    {
      // Counts the set bits among the low domainsize positions; an empty mask skips the loop.
      for (int i = 0; i < domainsize; i++)
        if ((tmp & power[i]) != 0)
        {
          result++;
        }
      values = result;
    }
    else values = 0;
  }
  
  public void removeafter(Value v)
  {
    checkDomain(v);
    // Keeps indices 0..i and clears all above; for i = 2, ~powersafter[2] is 0b111.
    bits = bits & ~powersafter[((NormalValue) v).indices[domainindex]];
    values = - 1;
  }
  public void removeafter(int i)
  {
    bits = bits & ~powersafter[i];
    values = - 1;
  }
  public void removebefore(Value v)
  {
    checkDomain(v);
    // Clears the indices below i and keeps i and above; for i = 2, ~powersbefore[2] clears bits 0
    // and 1.
    bits = bits & ~powersbefore[((NormalValue) v).indices[domainindex]];
    values = - 1;
  }
  public void removebefore(int i)
  {
    bits = bits & ~powersbefore[i];
    values = - 1;
  }
  
  public int size()
  {
    if (values < 0)
      updatevalues();
    return values;
  }
  
  public boolean full()
  {
    // Full means exactly the low domainsize bits are set, so the cached count is not needed.
    return bits == powersbefore[domainsize];
  }
  
  public boolean singleton()
  {
    if (values < 0)
      updatevalues();
    return values == 1;
  }
  
  public void add(Value v)
  {
    checkDomain(v);
    
    int p = ((NormalValue) v).powindices[domainindex];
    if ((bits & p) == 0)
    {
      bits = bits | p;
      // Only a known count is incremented; -1 stays unknown.
      if (values >= 0) values++;
    }
  }
  
  public void add(int minp, int maxp)
  {
    // Builds the mask of bits minp..maxp as the difference of two lower masks: minp 2 and maxp 4
    // give 31 - 3 = 28, binary 11100. maxp + 1 must be at most 31 for the table lookup.
    int p1 = powersbefore[maxp + 1];
    int p2 = powersbefore[minp];
    int p3 = p1 - p2;  // (1<<(maxp+1)) - (1<<minp)
    bits = bits | p3;
    values = - 1;
  }
  
  public void add(int p)
  {
    if ((bits & power[p]) == 0)
    {
      bits = bits | power[p];
      if (values >= 0) values++;
    }
  }
  
  public void remove(Value v)
  {
    checkDomain(v);
    
    int p = ((NormalValue) v).powindices[domainindex];
    if ((bits & p) != 0)
    {
      bits = bits & ~p;
      if (values >= 0) values --;
    }
  }
  public void remove(int i)
  {
    int p = power[i];
    if ((bits & p) != 0)
    {
      bits = bits & ~p;
      if (values >= 0) values--;
    }
  }
  
  public Value first()
  {
    for (int i = 0; i < domainsize; i++)
      if ((bits & power[i]) != 0)
        return domain.get(i);
    
    throw new EmptySetException
      ("Tried to get the first value; this set is empty.\n" + this);
  }
  public int firstindex()
  {
    for (int i = 0; i < domainsize; i++)
      if ((bits & power[i]) != 0)
        return i;
    
    throw new EmptySetException
      ("Tried to get the first value; this set is empty.\n" + this);
  }
  public Value last()
  {
    for (int i = domainsize - 1; i >= 0; i--)
      if ((bits & power[i]) != 0)
        return domain.get(i);
    
    throw new EmptySetException
      ("Tried to get the last value; this set is empty.\n" + this);
  }
  public int lastindex()
  {
    for (int i = domainsize - 1; i >= 0; i--)
      if ((bits & power[i]) != 0)
        return i;
    
    throw new EmptySetException
      ("Tried to get the last value; this set is empty.\n" + this);
  }
  
  public Value nth(int n)
  {
    // n is zero-based: num drops at each member, and the member that takes it below zero is
    // returned.
    int num = n;
    for (int i = 0; i < domainsize; i++)
      if ((bits & power[i]) != 0)
      {
        num--;
        if (num < 0)
          return domain.get(i);
      }
    
    // Reaching here means fewer than n + 1 members were found; the recounted size decides which
    // error is raised.
    if (values < 0)
      updatevalues();
    
    if (n >= values)
      throw new ArrayIndexOutOfBoundsException
        ("Tried to get value #" + n + "; valid range is 0.." + (values - 1) + "\n" + this);
    else
    {
      System.out.println(bits);
      throw new ProgramError
        ("There should be a value #" + n + ", but there isn't!\n" + this);
    }
  }
  
  public void intersect(ValueSet other)
  {
    checkDomain(other);

    NormalValueSet nother = (NormalValueSet) other;
    bits = bits & nother.bits;
    
    values = -1;
  }
  
  public ValueSet intersection(ValueSet other)
  {
    checkDomain(other);
    
    NormalValueSet nother = (NormalValueSet) other;
    NormalValueSet s = new NormalValueSet(this);
    s.bits = s.bits & nother.bits;
    
    s.values = -1;
    return s;
  }
  
  public boolean intersects(ValueSet other)
  {
    checkDomain(other);
    
    NormalValueSet nother = (NormalValueSet) other;
    return (bits & nother.bits) != 0;
  }
  
  public boolean subset(ValueSet other)
  {
    checkDomain(other);
    
    int b = ((NormalValueSet) other).bits;
    // other is a superset exactly when adding its bits to ours changes nothing.
    return (bits | b) == b;
  }
  
  public boolean equals(Object o)
  {
    // Only the bit patterns are compared, not the domains.
    if (!(o instanceof NormalValueSet)) return false;

    NormalValueSet other = (NormalValueSet) o;
    return bits == other.bits;
  }
  
  public void add(ValueSet other)
  {
    checkDomain(other);
    
    NormalValueSet nother = (NormalValueSet) other;
    bits = bits | nother.bits;
    
    values = -1;
  }
  
  public void addupto(ValueSet other, int index)
  {
    checkDomain(other);
    
    // Adds the members of other whose index is at most index.
    bits = bits | (((NormalValueSet) other).bits & powersbefore[index + 1]);
    
    values = -1;
  }
  public void addfrom(ValueSet other, int index)
  {
    checkDomain(other);
    
    NormalValueSet s = (NormalValueSet) other;
    // Index 0 takes all of other; otherwise powersafter[index - 1] keeps index and above without
    // reading position -1.
    if (index == 0)
      bits = bits | s.bits;
    else
      bits = bits | (s.bits & powersafter[index - 1]);
    
    values = -1;
  }
  
  public ValueSet union(ValueSet other)
  {
    checkDomain(other);
    
    NormalValueSet nother = (NormalValueSet) other;
    NormalValueSet s = new NormalValueSet(this);
    s.bits = s.bits | nother.bits;
    
    s.values = -1;
    
    return s;
  }
  
  public void remove(ValueSet other)
  {
    checkDomain(other);
    
    NormalValueSet nother = (NormalValueSet) other;
    bits = bits & ~nother.bits;
    
    values = -1;
  }
  
  public ValueSet difference(ValueSet other)
  {
    checkDomain(other);
    
    NormalValueSet nother = (NormalValueSet) other;
    NormalValueSet s = new NormalValueSet(this);
    s.bits = s.bits & ~nother.bits;
    
    s.values = -1;
    
    return s;
  }
  
  public void negate()
  {
    // Masks the flipped bits back to the domain so unused high bits stay clear; a known count
    // becomes its complement, so 2 of 5 becomes 3.
    bits = ~bits & (power[domainsize] - 1);
    if (values >= 0)
      values = domainsize - values;
  }
  public ValueSet complement()
  {
    NormalValueSet negated = new NormalValueSet(this);
    negated.bits = ~bits & (power[domainsize] - 1);
    negated.values = values >= 0 ? (domainsize - values) : -1;
    return negated;
  }
  
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    // values is printed as cached, so it can show -1; the loop's contains(Value) runs checkDomain
    // for every domain value.
    b.append("VS<").append(domain.getName()).append("/" + values + ": ");
    boolean first = true;
    for (int i = 0; i < domainsize; i++)
      if (contains(domain.get(i)))
      {
        if (!first) b.append(", ");
        b.append(domain.get(i).toString());
        first = false;
      }
    
    return b.append(">").toString();
  }
  
  public String toSetString()
  {
    StringBuffer b = new StringBuffer();
    b.append("{" + " ");
    boolean first = true;
    for (int i = 0; i < domainsize; i++)
      if (contains(domain.get(i)))
      {
        if (!first) b.append(", ");
        b.append(domain.get(i).toString());
        first = false;
      }
    
    return b.append(" }").toString();
  }
  
  public boolean empty() { return bits == 0; }

  public boolean disjoint(ValueSet v)
  {
    checkDomain(v);
    return (this.bits & ((NormalValueSet) v).bits) == 0;
  }

  public ValueSet addvalues(HasValue t,
                            int deltamin,
                            Interpretation interp)
    throws NotWFFException
  {
    // The term adds its possible values into this set, and the same set is returned.
    t.addvalues(this, deltamin, interp);
    return this;
  }

  public ValueSet getCloneFor(ValueDomain otherdomain)
  {
    // The same domain returns this set itself, not a copy.
    if (otherdomain == domain) return this;
    
    if (!otherdomain.isParentOf(domain))
      throw new ProgramError(otherdomain.getName() + " is not a parent of " +
                             domain.getName());
    
    ValueSet clone = otherdomain.getSet(false);
    int domainsize_ = domain.size();
    // Each member index is translated through the value's indices entry for the parent's tree
    // level; contains(i) also updates lastindex as it goes.
    for (int i = 0; i < domainsize_; i++)
      if (contains(i))
        clone.add(((NormalValue) domain.get(i)).indices[otherdomain.treeindex]);
    
    return clone;
  }
  
  NormalValueSet(ValueDomain domain, boolean initialised)
  {
    this.domain = domain;
    this.domainindex = domain.treeindex;
    this.domainsize = domain.size();
    // An initialised set gets the low domainsize bits and a count of domainsize; otherwise it
    // starts empty with a count of 0.
    bits = initialised ? (power[domainsize] - 1) : 0;
    values = initialised ? domainsize : 0;
  }

  // for clone
  NormalValueSet(NormalValueSet other)
  {
    this.domain = other.domain;
    this.domainindex = other.domainindex;
    this.domainsize = other.domainsize;
    this.bits = other.bits;
    this.values = other.values;
  }
  
  NormalValueSet(NormalValue singleelement, ValueDomain domain)
  {
    this.domain = domain;
    this.domainindex = domain.treeindex;
    this.domainsize = domain.size();
    // The single value's bit at this domain's tree level becomes the whole mask.
    bits = singleelement.powindices[domainindex];
    values = 1;
  }
}
