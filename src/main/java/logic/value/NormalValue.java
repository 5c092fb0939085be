/*
 * A named value that can sit in several domains, with its index in each domain stored in arrays
 * addressed by the domain's treeindex. associate writes a slot, growing the arrays when treeindex
 * is past their end and filling skipped slots with -1 or null. getindex reads a slot back,
 * getTopDomain picks the stored domain with the smallest treeindex, and evalvalues uses the index
 * to find the domain's set. Equality is object identity, and the conversion methods return this.
 */
package logic.value;

import logic.base.NotWFFException;
import logic.base.TexTools;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;

import util.ProgramError;

/**
 * Values in a planning problem
 *
 * An NormalValue is simply a name.  It is tested for equality by doing
 * pointer comparison.  This means that all non-identical NormalValue
 * instances represent different values.
 *
 * A value object can be associated with several domains, and with
 * one index in each of these domains.
 */
public final class NormalValue
    extends Value
{
    /**
     * Filled by the static block with power[i] equal to 2 to the i; power[31] wraps to
     * Integer.MIN_VALUE in int arithmetic.
     */
    private static final int power[] = new int[32];

    static {
	for (int n=1, i=0 ; i<32 ; i++, n<<=1)
	    power[i] = n;
    }

    int []indices;
    NormalValueDomain []domains;

    private final String name;

    /** Returns the name of this NormalValue.
     */
    public String getName() { return name; }


    /**
     * Per slot, power[index % 32]; an index of 35 stores power[3], which is 8.
     */
    int []powindices;

    public void associate(int i, NormalValueDomain vd)
    {
	int t = vd.treeindex;
	int n = indices.length;

	// With arrays of length 1 and treeindex 3, all three grow to length 4, slots 1 and 2 get -1 or
	// null, and slot 3 gets the new entry.
	if (n <= t)
	{
	    int arr[] = new int [t+1];
	    NormalValueDomain arr2[] = new NormalValueDomain [t+1];
	    int arr3[] = new int [t+1];

	    System.arraycopy(indices, 0, arr, 0, n);
	    System.arraycopy(domains, 0, arr2, 0, n);
	    System.arraycopy(powindices, 0, arr3, 0, n);

	    for (int k=n ; k<t ; k++)
	    {
		arr[k]  = -1;
		arr2[k] = null;
		arr3[k] = -1;
	    }

	    arr [t] = i;
	    arr2[t] = vd;
	    arr3[t] = power[i%32];

	    indices = arr;
	    domains = arr2;
	    powindices = arr3;
	}
	else
	{
	    indices[t] = i;
	    domains[t] = vd;
	}
    }

    public int getindex(ValueDomain forwhichdomain)
    {
        // A treeindex past the arrays is reported again with the value, domain and array length in
        // the message; a skipped slot returns -1 without an exception.
        try { return indices[forwhichdomain.treeindex]; }
	catch (IndexOutOfBoundsException e)
	{
	    throw new IndexOutOfBoundsException
		("Value " + this + ", domain " + forwhichdomain
		 + ", treeindex " + forwhichdomain.treeindex
		 + ", indices.length " + indices.length + ": " + e);
	}
    }

    /**
     * returns the top domain to which this value belongs
     */
    public ValueDomain getTopDomain()
    {
	// Null slots are skipped; if every slot is null, a ProgramError is thrown.
	int min = 1000000000;
	NormalValueDomain x = null;

	for (int i=0 ; i<domains.length ; i++)
	    if (domains[i]!=null && domains[i].treeindex<min)
		{ x=domains[i]; min=domains[i].treeindex; }

	if (x==null)
	    throw new ProgramError ("No top domain: " + this);

	return x;
    }

    public boolean belongsTo(ValueDomain vd)
    {
	for (int i=0 ; i<domains.length ; i++)
	    if (domains[i]==vd)
		return true;

	return false;
    }

    public boolean equals (Object v)
    {
        return this == v;
    }

    public String toString(boolean useDomainName)
    {
        return name;
    }

    public void appendtex (StringBuffer bs)
    {
	bs.append ("\\textsf{").append (TexTools.quote(name)).append ("}");
    }


    /**
     * Hashes on the index stored in slot 0.
     */
    public int hashCode() { return indices[0]; }


    public HasValue toLSD() { return this; }
    public HasValue toLFL(ScenarioContext sc, ArrayVar defaultArray) { return this; }
    public HasValue toInternal(ScenarioContext sc, ArrayVar defaultArray) { return this; }

    public void addEvaluationDescriptions(
	StringBuffer sb, int tab, int t, int anchor,
	Interpretation interpretation, ValueDomain vd)
	throws NotWFFException
    {
	for (int i=0 ; i<tab ; i++)
	    sb.append(" ");

	sb.append("Normal value: ").append(name).append("\n");
    }

    public ValueSet evalvalues (int t, Interpretation interpretation, ValueDomain evalvd)
    {
	// For a NormalValueDomain, the set stored in the domain at this value's index is returned as
	// is, not a fresh set.
	if (evalvd instanceof NormalValueDomain)
	    return ((NormalValueDomain)evalvd).sets [ indices[evalvd.treeindex] ];

	return evalvd.getSet(this);
    }

    public NormalValue(String name, int i, NormalValueDomain vd)
    {
	this.name = name;

	// Slot 0 holds the first domain and its index, whatever that domain's treeindex is.
	indices = new int           [1];
	domains  = new NormalValueDomain [1];
	powindices = new int           [1];

	indices[0] = i;
	domains [0] = vd;
	powindices[0] = power[i%32];
    }

}
