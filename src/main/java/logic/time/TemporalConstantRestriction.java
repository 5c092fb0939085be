package logic.time;

import java.io.Serializable;

import util.BooleanIntervalMap;

/**
 * Pairs a temporal constant with its set of possible time points. The first constructor shares
 * the set with the caller, while the copy constructor clones it so each copy can be narrowed
 * independently.
 */
public class TemporalConstantRestriction implements Serializable
{
	/**
	 * Package-private so that ConstantDefinitions can read the constant and the set directly.
	 */
	final TemporalConstant tc;
	final BooleanIntervalMap set;

	public TemporalConstant getConstant() { return tc; }
	public BooleanIntervalMap getSet() { return set; }

	public String toString(boolean unicode)
	{
		return "["+tc.toString(unicode)+" in "+set+"]";
	}

	public final String toString()
	{
		return toString(false);
	}

	public TemporalConstantRestriction(TemporalConstant c, BooleanIntervalMap s)
	{
		this.tc = c;
		// The set is shared, so narrowing it also narrows the caller's map.
		this.set = s;
	}

	public TemporalConstantRestriction(TemporalConstantRestriction r)
	{
		this.tc = r.tc;
		this.set = (BooleanIntervalMap)r.set.clone();
	}

}
