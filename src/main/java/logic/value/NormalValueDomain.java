/*
 * Keeps the ordered list of values of one finite domain, grows its array while values are added,
 * and after compress() serves fixed-size copies and shared value sets. A value's position in arr
 * is its index, and namemap finds a value from its toString text. getSet picks a set class by
 * domain size, and compress precomputes one singleton set per value plus a full set, which the
 * getPossiblyCanonicalSet methods hand out. createIdenticalParent builds a parent domain holding
 * the same values and moves this domain to tree index 1.
 */
package logic.value;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import logic.base.TexTools;

import util.ProgramError;
import util.ToStringComparator;

public final class NormalValueDomain extends ValueDomain
{
  /**
   * Backing array in which only slots 0..size-1 are filled; allocsize is its length until compress
   * trims it to exactly size.
   */
  Value[] arr;
  
  private int size, allocsize;
  
  private final boolean isBoolean;
  
  private final Map namemap = new HashMap();
  
  public Value[] looparray;
  public Value[] sortedarray;
  
  public ValueSet[] sets;
  public void compress()
  // precondition: fixed set of values. (no more added)
  {
    Value[] tmp = new Value[size];
    System.arraycopy(arr, 0, tmp, 0, size);
    arr = tmp;
    // One slot longer than the values, so the last slot stays null.
    looparray = new Value[size + 1];
    System.arraycopy(arr, 0, looparray, 0, size);
    sortedarray = new Value[size];
    System.arraycopy(arr, 0, sortedarray, 0, size);
    Arrays.sort(sortedarray, new ToStringComparator());
    
    // sets[i] is the singleton set of value i and sets[size] the full set; getPossiblyCanonicalSet
    // reads these, so it needs compress to have run, and it returns the same shared objects on
    // every call.
    sets = new ValueSet[size + 1];
    for (int i = 0; i < size; i++)
      sets[i] = getSet(arr[i]);
    sets[size] = getSet(true);
  }
  
  public void createIdenticalParent(String parentname)
  {
    // Only allowed while no tree positions beyond 0 are in use; afterwards the parent takes slot 0
    // and this domain takes slot 1.
    if (maxtreeindex.value() != 0)
      throw new ProgramError
        ("Can't create super domain for a domain that already has relatives: " + this);
    
    parentdomain = new NormalValueDomain(parentname, null);
    maxtreeindex.set(1); treeindex = 1;
    
    // Each value's slot-0 domain is repointed to the new parent before the values are added to it
    // below.
    for (int i = 0; i < size; i++)
    {
      arr[i].associate(((NormalValue) arr[i]).indices[0], this);
      ((NormalValue) arr[i]).domains[0] = (NormalValueDomain) parentdomain;
    }
    
    for (int i = 0; i < size; i++)
      ((NormalValueDomain) parentdomain).add(arr[i]);
  }
  
  public void add(Value v)
  {
    // A later value with the same toString replaces the earlier one in namemap, though both stay
    // in arr.
    namemap.put(v.toString(), v);
    if (size == allocsize)
    {
      // Growth is by 10 slots below 40 values and by 40 after that, so the lengths run 5, 15, 25,
      // 35, 45, then 85.
      if (size < 40)
      {
        Value[] newarr = new Value[allocsize + 10];
        System.arraycopy(arr, 0, newarr, 0, allocsize);
        arr = newarr;
        allocsize += 10;
      }
      else
      {
        Value[] newarr = new Value[allocsize + 40];
        System.arraycopy(arr, 0, newarr, 0, allocsize);
        arr = newarr;
        allocsize += 40;
      }
    }
    arr[size++] = v;
  }

  public void addboolean(Value b, boolean value)
  {
    add(b);
    // Records which added value stands for true and which for false; ToBoolean reads them as
    // domain.TRUE and domain.FALSE.
    if (value) TRUE = b;
    else FALSE = b;
  }
  
  public boolean isBoolean() { return isBoolean; }
  
  public Value get(String name) { return (Value) namemap.get(name); }
  // NOTE: it is pretty slow to search this way, so use with care.
  public Value getIgnoreCase(String name)
  {
    for (int i = 0; i < size; i++)
      if (arr[i].getName().equalsIgnoreCase(name))
        return arr[i];
    return null;
  }
  
  public Value get(int i)
  {
    return arr[i];
  }
  
  public String getValueName(int i)
  {
    return arr[i].getName();
  }
  
  public ValueSet getSet(boolean initialised)
  {
    // Up to 6 values use TinyValueSet, 7 to 31 use the int-bitmask NormalValueSet, and more than
    // 31 use IntervalValueSet; getSet(Value) below uses the same thresholds.
    if (size <= 6)
      return new TinyValueSet(this, initialised);
    if (size > 31)
      return new IntervalValueSet(this, initialised);
    return new NormalValueSet(this, initialised);
  }
  
  public ValueSet getPossiblyCanonicalSet(boolean initialised)
  {
    if (initialised)
      return sets[size];
    else return getSet(false);
  }

  public ValueSet getSet(Value v)
  {
    if (size <= 6)
      return new TinyValueSet((NormalValue) v, this);
    if (size > 31)
      return new IntervalValueSet((NormalValue) v, this);
    
    return new NormalValueSet((NormalValue) v, this);
  }
  
  public ValueSet getPossiblyCanonicalSet(Value v)
  {
    // Returns the singleton that compress built at the value's index in this domain.
    return sets[v.getindex(this)];
  }

  public String domainDescriptionString()
  {
    StringBuffer b = new StringBuffer();
    b.append("{ Normal domain '" + name + "': ");
    for (int i = 0; i < size; i++)
    {
      if (i != 0) b.append(", ");
      b.append(arr[i].toString());
    }
    b.append(" }");
    return b.toString();
  }

  public void appendTexValueDescription(StringBuffer b)
  {
    b.append("\\{");
    for (int i = 0; i < size; i++)
    {
      if (i != 0) TexTools.comma(b);
      arr[i].appendtex(b);
    }
    b.append("\\}");
  }
  
  public int size() { return size; }

  public NormalValueDomain(String name, ValueDomain parentdomain)
  {
    super(name, parentdomain);
    arr = new Value[5];
    allocsize = 5;
    size = 0;
    isBoolean = false;
  }

  public NormalValueDomain(String name, ValueDomain parentdomain, boolean isboolean)
  {
    super(name, parentdomain);
    arr = new Value[5];
    allocsize = 5;
    size = 0;
    this.isBoolean = isboolean;
  }
}
