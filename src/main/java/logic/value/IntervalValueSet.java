/*
 * Keeps a subset of one value domain as a BooleanIntervalMap over that domain's indices, turning
 * each Value into its index with getindex(domain) and an index back into a Value with domain.get.
 * Operations taking another ValueSet cast it to IntervalValueSet and combine the two maps. The
 * in-place forms (intersect, add, remove, negate) change this set, while intersection, union,
 * difference and complement copy the map first and return a new set over the same domain.
 * getCloneFor re-indexes the members into a parent domain.
 */
package logic.value;

import java.util.NoSuchElementException;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;

import util.BooleanIntervalMap;
import util.ProgramError;

/**
 * A set of values of one domain.
 * <br> It is based on a BooleanIntervalMap over the indices of the domain.
 */
public final class IntervalValueSet
	implements ValueSet
{
    /**
     * Covers indices 0 to domain.size()-1, the bound the public constructors pass to the map.
     */
    final BooleanIntervalMap set;
    final ValueDomain domain;


    public BooleanIntervalMap getset() {return set;}
    public ValueDomain getDomain() { return domain; }

    public int maxsize() { return domain.size(); }

    public void setall() { set.setall(); }
    public void clear() { set.clear(); }


    public Object clone() { return new IntervalValueSet (this); }

    public boolean contains (Value v) { return set.contains(v.getindex(domain)); }
    public boolean contains (int i) { return set.contains(i); }

    public int getend() { return set.getend(); }

    /**
     * A negative index from the map means the set does not hold exactly one index, and this
     * returns null.
     */
    public Value onlyvalue()
    {
	int onlyindex = set.onlyindex();

	return (onlyindex<0) ? null : domain.get(onlyindex);
    }

    public int onlyindex()
    {
	return set.onlyindex();
    }

    /**
     * Clears from just after the given index to the last domain index; with a domain of size 5 and
     * index 2, indices 3 and 4 are cleared. removebefore clears 0 up to one below the index.
     */
    public void removeafter (Value v) { set.set(v.getindex(domain)+1,domain.size()-1,false); }
    public void removeafter (int i) { set.set(i+1,domain.size()-1,false); }
    public void removebefore (Value v) { set.set(0,v.getindex(domain)-1,false); }
    public void removebefore (int i) { set.set(0,i-1,false); }


    public int size() { return set.size(); }
    public boolean singleton() { return set.singleton(); }
    public boolean full() { return set.full(); }

    public void add (Value v) { set.set(v.getindex(domain),true); }
    public void add (int i) { set.set(i,true); }
    public void add (int i, int j) { set.set(i,j,true); }

    public void remove (Value v) { set.set(v.getindex(domain),false); }
    public void remove (int i) { set.set(i,false); }

    public Value first()
    {
	// An empty set gives a negative index, which makes domain.get fail; the catch checks for that
	// case and reports it as NoSuchElementException, rethrowing any other out-of-bounds failure
	// unchanged.
	try { return domain.get(set.firsttrueindex()); }
	catch (ArrayIndexOutOfBoundsException e)
	{
	    if (set.firsttrueindex() < 0) throw new NoSuchElementException();
	    throw e;
	}
    }

    public Value last()
    {
	try { return domain.get(set.lasttrueindex()); }
	catch (ArrayIndexOutOfBoundsException e)
	{
	    if (set.lasttrueindex() < 0) throw new NoSuchElementException();
	    throw e;
	}
    }

    public int firstindex()
    {
	int i = set.firsttrueindex();
	
	if (i < 0) throw new NoSuchElementException();

	return i;
    }

    public int lastindex()
    {
	int i = set.lasttrueindex();

	// Unlike firstindex, an empty set here raises EmptySetException rather than
	// NoSuchElementException.
	if (i < 0) throw new EmptySetException();
	

	return i;
    }

    public Value nth (int n)
    {
	try { return domain.get(set.nth(n)); }
	catch (ArrayIndexOutOfBoundsException e)
	{
	    if (set.nth(n) < 0) throw new NoSuchElementException();
	    throw e;
	}
    }


    public void intersect (ValueSet s)
    {
	// The cast throws ClassCastException if s is a ValueSet of another class; the same holds for
	// the other binary operations except subset.
	set.intersect(((IntervalValueSet) s).set);
    }
    
    public boolean intersects (ValueSet s)
    {
	return set.intersects(((IntervalValueSet) s).set);
    }

    public ValueSet intersection (ValueSet s)
    {
	BooleanIntervalMap set2 = new BooleanIntervalMap (set);

	set2.intersect (((IntervalValueSet) s).set);

	return new IntervalValueSet(set2, domain);
    }

    public boolean subset(ValueSet s)
    {
	// Sets of another class make subset return false instead of failing on the cast.
	if (!(s instanceof IntervalValueSet)) return false;

	IntervalValueSet is = (IntervalValueSet) s;

	return set.subset (is.set);
    }


    public boolean equals (Object o) 
    {
	if (!(o instanceof IntervalValueSet)) return false;

	IntervalValueSet i = (IntervalValueSet) o;

	// The domains must be the same object, so equal bits over different domain objects compare
	// unequal.
	return domain==i.domain && set.equals(i.set);
    }

    public void add (ValueSet s)
    {
	set.add (((IntervalValueSet) s).set);
    }

    public void addupto (ValueSet s, int i)
    {
	set.addupto (((IntervalValueSet) s).set, i);
    }

    public void addfrom (ValueSet s, int i)
    {
	set.addfrom (((IntervalValueSet) s).set,i);
    }

    public ValueSet union (ValueSet s)
    {
	BooleanIntervalMap pbvs = new BooleanIntervalMap(set);
	
	pbvs.add(((IntervalValueSet) s).set);

	return new IntervalValueSet(pbvs, domain);
    }

    public void remove (ValueSet s)
    {
	set.remove (((IntervalValueSet) s).set);
    }

    public ValueSet difference (ValueSet s)
    {
	BooleanIntervalMap pbvs = new BooleanIntervalMap(set);
	
	pbvs.remove(((IntervalValueSet) s).set);

	return new IntervalValueSet(pbvs, domain);
    }

    public void negate()
    {
	set.negate();
    }

    public ValueSet complement()
    {
	BooleanIntervalMap pbvs = new BooleanIntervalMap(set);

	pbvs.negate();

	return new IntervalValueSet(pbvs, domain);
    }

    public String toString()
    {
	StringBuffer bs = new StringBuffer();

	bs.append ("{ ");

	int n = domain.size();

	for (int i=0 ; i<n ; i++)
	{
	    // skip the whole interval of absent indices
	    if (!set.contains(i))
	    {
		// Jumps i to the end of the current run read from the map just after contains(i), so each
		// run is visited once; the loop's i++ then moves to the next run.
		i = set.getend();
		continue;
	    }

	    int e = set.getend();

	    // A run of one index prints its name; a longer run of indices 1 to 3 prints as
	    // "[name1..name3] ".
	    if (i==e) bs.append(domain.getValueName(i)).append(" ");
	    else
		bs.append ("[").append(domain.getValueName(i)).
		    append ("..").append(domain.getValueName(e)).
		    append ("] ");

	    i=e;
	}

	bs.append ("}");

	return bs.toString();
    }

    public String toSetString()
    {
	return toString();
    }

    public boolean empty() { return set.empty(); }

    public boolean disjoint (ValueSet s)
    {
	return set.disjoint(((IntervalValueSet) s).set);
    }

    public ValueSet addvalues (HasValue v, int user_t, Interpretation interpretation)
	throws NotWFFException
    {
	// v adds its own values into this set for time user_t, and this same set is returned.
	v.addvalues(this, user_t, interpretation);

	return this;
    }

    public ValueSet getCloneFor (ValueDomain vd)
    {
	// With the same domain the set itself is returned, not a copy.
	if (vd == domain) return this;

	if (!vd.isParentOf(domain))
	    throw new ProgramError (vd.getName() + " is not a parent of " + domain.getName());

	IntervalValueSet result = new IntervalValueSet(vd, false);
	int n = domain.size();

	for (int i=0 ; i<n ; i++)
	{
	    if (!set.contains(i)) continue;

	    // Each member is looked up in this domain and re-indexed by its position in the parent
	    // domain vd.
	    result.add (domain.get(i).getindex(vd));
	}

	return result;
    }



    public IntervalValueSet (ValueDomain d, boolean full)
    {
	domain = d;
	set = new BooleanIntervalMap(d.size()-1, full);
    }

    /**
     * Copies the map so later changes to either set leave the other unchanged.
     */
    private IntervalValueSet (IntervalValueSet vs)
    {
	domain = vs.domain;
	set = new BooleanIntervalMap(vs.set);
    }

    /**
     * Takes the given map as is, without copying; the binary operations pass a map they built
     * themselves.
     */
    private IntervalValueSet (BooleanIntervalMap s, ValueDomain d)
    {
	set = s;
	domain = d;
    }

    public IntervalValueSet (Value v, ValueDomain d)
    {
	domain = d;
	set = new BooleanIntervalMap(d.size()-1, false);
	
	set.set(v.getindex(d),true);
    }

}
