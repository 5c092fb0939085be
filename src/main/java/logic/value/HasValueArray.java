package logic.value;

import java.io.Serializable;
import java.util.Set;

import logic.base.NotWFFException;
import logic.base.Substitution;
import logic.base.UnboundVariableException;
import logic.base.Variable;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.scenario.ScenarioContext;
import logic.time.TemporalTerm;

public class HasValueArray
	implements Serializable
{
    HasValue arr[];

    HasValueArray makeEmpty(int n)
    {
	return new HasValueArray(n);
    }

    public void add (HasValue v)
    {
        // Copies into a new array one slot longer, so each add costs time linear in the size and
        // replaces the array that getArray returned before.
        HasValue arr_new [] = new HasValue [arr.length+1];

        System.arraycopy (arr, 0, arr_new, 0, arr.length);

	arr_new [arr.length] = v;

        arr = arr_new;
    }

    /** Returns true if some element equals the given HasValue.
     */
    public boolean contains (HasValue v)
    {
	for (int i=0 ; i<arr.length ; i++)
	    if (arr[i].equals(v))
		return true;

	return false;
    }

    public void addOccurringTimeFEs(TemporalTerm term, Set set)
    {
	for (int i=0 ; i<arr.length ; i++)
       	    arr[i].addOccurringTimeFEs(term,set);
    }

    /**
     * True when every value of the domain is an element here. The length check is a shortcut only:
     * fewer elements than domain values cannot hold them all.
     */
    public boolean contains (ValueDomain vd)
    {
        int n = vd.size();

        if (arr.length < n) return false;

        for (int i=0 ; i<n ; i++)
            if (!contains(vd.get(i)))
                return false;

        return true;
    }

    public boolean containsVariable(Variable x)
    {
	for (int i=0 ; i<arr.length ; i++)
	    if (arr[i].containsVariable(x))
		return true;

	return false;
    }

    public void put (int i, HasValue v) { arr[i]=v; }

    public HasValue get (int i) { return arr[i]; }

    public int size()
    {
	return arr.length;
    }

    public final String toString()
    {
        return toString(false);
    }

    public String toString(boolean useDomainName)
    {
        StringBuffer sb = new StringBuffer().append("HasValueArray<");

        for (int i=0 ; i<arr.length ; i++)
        {
            if (i!=0) sb.append(", ");
	    sb.append(arr[i].toString(useDomainName));
        }

	sb.append(">");

        return sb.toString();
    }

    public boolean equals (Object that)
    {
	if (!(that instanceof HasValueArray))
	    return false;

	HasValueArray that2 = (HasValueArray) that;
	HasValue arr2[] = that2.arr;

	if (arr.length != arr2.length)
	    return false;

	for (int i=0 ; i<arr.length ; i++)
	    if (!arr[i].equals(arr2[i]))
		return false;

	return true;
    }

    /** @param t time point for possible dynamic values
     * @return null if some element evaluates to no value
     */
    public HasValueArray ground(int t, Interpretation interpret)
	throws NotWFFException
    {
	// An empty array has nothing to ground and is shared unchanged.
	if (arr.length == 0) return this;

	boolean allgrounded = true;

	for (int i=0 ; i<arr.length ; i++)
	    if (!(arr[i] instanceof Value))
		allgrounded = false;

	if (allgrounded) return this;

        // Reached only when at least one element is not yet a Value; a fully grounded or empty
        // array is returned as is, so callers may get this same object back.
        HasValueArray array = makeEmpty(arr.length);

        for (int i=0 ; i<arr.length ; i++)
        {
            if (arr[i] instanceof Value)
                array.put(i, arr[i]);
            else if (arr[i] instanceof ValueVariable)
            {
                // A ValueVariable must already be bound here; an unbound one throws rather than
                // yielding null.
                Value val = ((ValueVariable) arr[i]).getBinding();

                if (val==null)
                    throw new UnboundVariableException("Variable unbound: " +  arr[i]);

                array.put(i, val);
            }
            else
            {
                // Any other term is evaluated at time t; if one evaluates to no value the whole
                // result is null, and the partly filled array is dropped.
                Value val = arr[i].evalvalue(t, interpret);

                if (val == null) return null;

                array.put(i, val);
            }
        }

        return array;
    }

    public HasValueArray toInternal(ScenarioContext sc, ArrayVar def)
    {
	HasValueArray array = makeEmpty(arr.length);

	for (int i=0 ; i<arr.length ; i++)
	    array.put (i, arr[i].toInternal(sc, def));

	return array;
    }

    public HasValueArray toLSD()
    {
	HasValueArray array = makeEmpty(arr.length);

	for (int i=0 ; i<arr.length ; i++)
	    array.put (i, arr[i].toLSD());

	return array;
    }

    public HasValueArray toLFL(ScenarioContext sc, ArrayVar def)
    {
	HasValueArray array = makeEmpty(arr.length);

	for (int i=0 ; i<arr.length ; i++)
	    array.put (i, arr[i].toLFL(sc, def));

	return array;
    }

    public HasValueArray substitute(Substitution sub)
    {
	if (arr.length == 0) return this;

	HasValueArray array = makeEmpty(arr.length);
	// Stays true only if every element's substitute returned the identical object, in which case
	// this array itself is returned and the new one is dropped.
	boolean allsame = true;

	for (int i=0 ; i<arr.length ; i++)
	{
	    HasValue v1 = arr[i];
	    HasValue v2 = v1.substitute(sub);

	    // Identity rather than equals, so an equal but new object still counts as a change.
	    if (v1 == v2)
	    {
		array.put(i, v1);
		continue;
	    }

	    array.put(i, v2);
	    allsame = false;
	}

	if (allsame) return this;
	return array;
    }

    public boolean findSplit(Interpretation interpretation,
			     SplitPointEvaluator spe, int t)
	throws NotWFFException
    {
	for (int i=0 ; i<arr.length ; i++)
	    if (arr[i].findSplit(interpretation, spe, t, false))
		return true;

	return false;
    }

    public void addEvaluationDescriptions(
	StringBuffer sb, int tab, int t, int anchor,
	Interpretation interpretation, ValueDomain vds[])
	throws NotWFFException
    {
	// vds must have at least as many entries as this array; element i is described against domain
	// vds[i].
	for (int i=0 ; i<arr.length ; i++)
	    arr[i].addEvaluationDescriptions(
		sb, tab, t, anchor, interpretation, vds[i]);
    }



    // Advanced methods for optimisation

    public HasValue [] getArray()
    {
	return arr;
    }

    /** Equivalent with the toString(boolean useDomainName) method for
     *  an HasValueArray based on the given array of HasValues.
     */
    public static String getString(HasValue hvs[], boolean useDomainName)
    {
        if (hvs == null) return "null";

        StringBuffer sb = new StringBuffer().append("HasValueArray<");

        for (int i=0 ; i<hvs.length ; i++)
        {
            if (i!=0) sb.append(", ");
	    sb.append(hvs[i].toString(useDomainName));
        }

	sb.append(">");

        return sb.toString();
    }

    public static HasValue [] getClone(HasValue hvs[])
    {
        HasValue hvs2 [] = new HasValue [hvs.length];

        System.arraycopy (hvs, 0, hvs2, 0, hvs.length);

        return hvs2;
    }

    /** Equivalent to the containsVariable(Variable x) method for
     * an HasValueArray based on the given array of HasValue arguments.
     */
    public static boolean containsVariable(HasValue hvs[], Variable x)
    {
	for (int i=0 ; i<hvs.length ; i++)
	    if (hvs[i].containsVariable(x))
		return true;

	return false;
    }

    /** Equivalent to the ground(int t, Interpretation interpret) method for
     * an HasValueArray based on the given array of HasValue arguments.
     */
    public static HasValue [] ground(HasValue hvs[], int t, Interpretation interpret)
	throws NotWFFException
    {
	// The static forms follow the instance methods, but return the same array object, not a copy,
	// when nothing needs to change.
	if (hvs.length == 0) return hvs;

	boolean allgrounded = true;

	for (int i=0 ; i<hvs.length ; i++)
	    if (!(hvs[i] instanceof Value))
		allgrounded = false;

	if (allgrounded) return hvs;

        HasValue [] hvs2 = new HasValue [hvs.length];

        for (int i=0 ; i<hvs.length ; i++)
        {
            if (hvs[i] instanceof Value)
                hvs2[i] = hvs[i];
            else if (hvs[i] instanceof ValueVariable)
            {
                Value val = ((ValueVariable) hvs[i]).getBinding();

                if (val==null)
                    throw new UnboundVariableException("Variable unbound: " +  hvs[i]);

                hvs2[i] = val;
            }
            else
            {
                Value val = hvs[i].evalvalue(t, interpret);

                // As in the instance ground, null for the whole array when any element evaluates
                // to no value.
                if (val == null) return null;

                hvs2[i] = val;
            }
        }

        return hvs2;
    }

    /** Equivalent to the toInternal(ScenarioContext sc, ArrayVar def) method for
     * an HasValueArray based on the given array of HasValue arguments.
     */
    public static HasValue[] toInternal(HasValue hvs[], ScenarioContext sc, ArrayVar def)
    {
	HasValue [] hvs2 = new HasValue [hvs.length];

	for (int i=0 ; i<hvs.length ; i++)
	    hvs2[i] = hvs[i].toInternal(sc, def);

	return hvs2;
    }

    /** Equivalent to the toLSD() method for
     * an HasValueArray based on the given array of HasValue arguments.
     */
    public static HasValue [] toLSD(HasValue hvs[])
    {
	HasValue [] hvs2 = new HasValue [hvs.length];

	for (int i=0 ; i<hvs.length ; i++)
	    hvs2[i] = hvs[i].toLSD();

	return hvs2;
    }

    /** Equivalent to the toLFL(ScenarioContext sc, ArrayVar def) method for
     * an HasValueArray based on the given array of HasValue arguments.
     */
    public static HasValue[] toLFL(HasValue hvs[], ScenarioContext sc, ArrayVar def)
    {
	HasValue [] hvs2 = new HasValue [hvs.length];

	for (int i=0 ; i<hvs.length ; i++)
	    hvs2[i] = hvs[i].toLFL(sc, def);

	return hvs2;
    }

    /** Equivalent to the substitute(Substitution sub) method for
     * an HasValueArray based on the given array of HasValue arguments.
     */
    public static HasValue [] substitute(HasValue hvs[], Substitution sub)
    {
	if (hvs.length == 0) return hvs;

	HasValue hvs2 [] = new HasValue [hvs.length];
	boolean allsame = true;

	for (int i=0 ; i<hvs.length ; i++)
	{
	    HasValue v1 = hvs[i];
	    HasValue v2 = v1.substitute(sub);

	    if (v1 == v2)
	    {
		hvs2[i] = v1;
		continue;
	    }

	    hvs2[i] = v2;
	    allsame = false;
	}

	// When no element changed, the caller gets back its own array.
	if (allsame) return hvs;
	return hvs2;
    }

    /** Equivalent to the equals(Object that) method for
     * an HasValueArray based on the given array of HasValue arguments.
     */
    public static boolean equals(HasValue hvs[], HasValue hvs2[])
    {
	if (hvs.length != hvs2.length)
	    return false;

	for (int i=0 ; i<hvs.length ; i++)
	    if (!hvs[i].equals(hvs2[i]))
		return false;

	return true;
    }

    /** Equivalent to the findSplit(Interpretation interpretation, SplitPointEvaluator spe, int t)
     * method for an HasValueArray based on the given array of HasValue arguments.
     */
    public static boolean findSplit(HasValue hvs[],
				    Interpretation interpretation, SplitPointEvaluator spe, int t)
	throws NotWFFException
    {
	for (int i=0 ; i<hvs.length ; i++)
	    if (hvs[i].findSplit(interpretation, spe, t, false))
		return true;

	return false;
    }

    /** Equivalent to the addEvaluationDescriptions(StringBuffer sb, int tab, int t, int anchor,
                                                    Interpretation interpretation, ValueDomain vds[])
     * method for an HasValueArray based on the given array of HasValue arguments.
     */
    public static void addEvaluationDescriptions (
	HasValue hvs[], StringBuffer sb, int tab, int t, int anchor,
	Interpretation interpretation, ValueDomain vds[])
	throws NotWFFException
    {
	for (int i=0 ; i<hvs.length ; i++)
	    hvs[i].addEvaluationDescriptions(sb, tab, t, anchor, interpretation, vds[i]);
    }

    public HasValueArray()
    {
	arr = new HasValue[0];
    }

    /**
     * The n slots start as null and must all be filled with put before other methods touch them.
     */
    public HasValueArray(int n)
    {
	arr = new HasValue [n];
    }

    public HasValueArray (HasValue v)
    {
	arr = new HasValue [] {v};
    }

    public HasValueArray (HasValue v1, HasValue v2)
    {
	arr = new HasValue [] {v1, v2};
    }

    /**
     * Copies the array, so adds and puts on either object stay apart; the elements themselves are
     * shared.
     */
    public HasValueArray (HasValueArray v)
    {
	this.arr = new HasValue [v.arr.length];
	System.arraycopy(v.arr, 0, this.arr, 0, this.arr.length);
    }

    /**
     * Keeps the given array as is; later changes by the caller show through.
     */
    public HasValueArray (HasValue [] av)
    {
	this.arr = av;
    }

}
