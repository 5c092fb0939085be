package logic.value;

import java.io.Serializable;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;

/**
 * A set of values drawn from one domain. ValueConstant mutates these sets in place through clear,
 * add, remove and intersect.
 */
public interface ValueSet extends HasDomain, Serializable
{
	int maxsize();

	void setall();

	void clear();


	/**
	 * Callers cast the result back to ValueSet to keep a snapshot before mutating the original.
	 */
	public Object clone();

	boolean contains(Value v);

	boolean contains(int ind);

	int getend();

	/**
	 * Used where a set is expected to hold exactly one value, as after a constant is fixed.
	 */
	Value onlyvalue();

	int onlyindex();

	/**
	 * remove from after v, inclusive, up to end, if v is in the set
	 */
	void removeafter(Value v);

	void removeafter(int v);

	/**
	 * remove from before v, inclusive, down to beginning, if v is in the set
	 */
	void removebefore(Value v);

	void removebefore(int v);

	int size();

	boolean singleton();

	boolean full();

	/**
	 * add a value to this ValueSet
	 */
	void add(Value v);

	/**
	 * add a value to this ValueSet, given only index i
	 * ONLY for domains of primitive TypeKeys and simple enum types
	 */
	void add(int i);

	/**
	 * add values indexed i to key to this ValueSet
	 * ONLY for domains of primitive TypeKeys and simple enum types
	 */
	void add(int i, int key);

	void remove(Value v);

	/**
	 * remove the value indexed i from this ValueSet
	 */
	void remove(int i);

	Value first();

	int firstindex();

	/**
	 * @return last Value according to total order on domain made compatible with
	 * the partial order
	 */
	Value last();

	int lastindex();

	Value nth(int n);

	boolean intersects(ValueSet vs);

	/**
	 * Intersect this with vs
	 */
	void intersect(ValueSet vs);

	ValueSet intersection(ValueSet vs);

	/**
	 * True if vs is a subset of this
	 */
	boolean subset(ValueSet vs);

	/**
	 * ValueConstant relies on this to tell whether an intersection changed the set.
	 */
	boolean equals(Object o);

	/**
	 * add all elements of valueset vs to this
	 */
	void add(ValueSet vs);

	/**
	 * add all elements of valueset vs not after d to this
	 */
	void addupto(ValueSet vs, int d);

	/**
	 * add all elements of valueset vs not before d to this
	 */
	void addfrom(ValueSet vs, int d);

	ValueSet union(ValueSet vs);

	/**
	 * remove all elements of valueset vs from this
	 */
	void remove(ValueSet vs);

	ValueSet difference(ValueSet vs);

	void negate();

	ValueSet complement();

	/**
	 * Return nicely formatted valueset string including braces
	 * for NormalValueSets, pseudo-valueset otherwise
	 */
	String toString();

	/**
	 * Return nicely formatted valueset string
	 * parenthesized if not singleton
	 */
	String toSetString();

	/**
	 * True if empty set
	 */
	boolean empty();

	/**
	 * True if this is disjoint from vs
	 */
	boolean disjoint(ValueSet vs);

	ValueSet addvalues(HasValue hv, int time, Interpretation interp) throws NotWFFException;

	public ValueDomain getDomain();

	/**
	 * Returns a copy expressed in dom; ValueConstant uses it to align sets of related domains
	 * before combining them.
	 */
	public ValueSet getCloneFor(ValueDomain dom);
}
