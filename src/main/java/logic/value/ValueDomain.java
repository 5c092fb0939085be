package logic.value;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import logic.base.TexTools;

import util.Mint;

public abstract class ValueDomain implements Serializable
{
	protected final String name;

	/**
	 * Keyed by name and filled by ValueVariable.getCanonical, so each name yields one variable per
	 * domain.
	 */
	final Map valuevariables = new HashMap();

	public Value TRUE;
	public Value FALSE;

	// tree indeces
	int treeindex;
	/**
	 * One counter is shared by every domain in a tree, and each new child increments it. For
	 * example, the root gets 0, its first child 1, a second child 2, and a grandchild created next
	 * 3.
	 */
	final Mint maxtreeindex;

	ValueDomain parentdomain;

	/**
	 * @return true if this is boolean domain or a subdomain thereof
 	 */
	public abstract boolean isBoolean();

	public abstract int size();

	/**
	 * @param s
	 * @return the Value that has a canonical name of string s
	 */
	public abstract Value get(String s);

	public abstract Value getIgnoreCase(String s);

	/**
	 * @param i
	 * @return the Value that has index i
	 */
	public abstract Value get(int i);

	public abstract String getValueName(int i);

	public abstract String domainDescriptionString();

	public abstract ValueSet getSet(boolean yes);

	public abstract ValueSet getSet(Value v);

	public abstract ValueSet getPossiblyCanonicalSet(Value v);

	public abstract ValueSet getPossiblyCanonicalSet(boolean yes);

	public void appendTexSymbol(StringBuffer sb)
	{
		sb.append("\\texttt{").append(TexTools.quote(name)).append("}");
	}

	public abstract void appendTexValueDescription(StringBuffer sb);

	public String domainNameString() { return name; }

	public String toString(boolean unicode) { return domainNameString(); }

	public final String toString()
	{
		return toString(false);
	}

	public String getName()	{ return name; }

	/**
	 * Finds the root ancestor of this
	 */
	public ValueDomain firstAncestor()
	{
		ValueDomain vdom = this;
		while(vdom.parentdomain!=null) vdom = vdom.parentdomain;
		return vdom;
	}

	/**
	 * True if this domain is baby itself or one of its ancestors
	 */
	public boolean isParentOf(ValueDomain baby)
	{
		// Walks up baby's parent chain recursively until it reaches this or the root.
		return baby==this || (baby.parentdomain!=null && isParentOf(baby.parentdomain));
	}

	/**
	 * Finds the least upper bound on two domains
	 * @param dx
	 * @return the least upper bound if it exists - i.e., if they have the same
	 * ancestor, and null if it doesn's exist
	 */

	public ValueDomain leastUpperBound(ValueDomain dx)
	{
		// Domains with different roots have no upper bound.
		if(firstAncestor()!=dx.firstAncestor()) return null;
		ValueDomain dA = this, dB = dx;
		// Both chains climb in step. The shallower one reaches the shared ancestor first, and that
		// ancestor then contains the other, so the loop ends before either becomes null.
		while(true)
		{
			if(dA.isParentOf(dB)) return dA;
			if(dB.isParentOf(dA)) return dB;
			dA = dA.parentdomain;
			dB = dB.parentdomain;
		}
	}

	public ValueDomain getParent() {return parentdomain;}

	public ValueDomain(String name, ValueDomain parent)
	{
		if(parent==null)
		{
			this.maxtreeindex = new Mint(0);
			this.treeindex = 0;
		}
		else
		{
			// The child uses the parent's counter object, not a copy, which keeps tree indexes
			// unique across the whole tree.
			this.maxtreeindex = parent.maxtreeindex;
			this.maxtreeindex.inc();
			this.treeindex = this.maxtreeindex.value();
		}
		this.name = name;
		this.parentdomain = parent;
	}
}
