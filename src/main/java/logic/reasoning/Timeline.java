package logic.reasoning;

import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueSet;

/**
 * Values and occlusion of one feature over times 0..maxtime. Times beyond maxtime are either
 * unknown or repeat the last value, depending on unknownAfterEnd.
 */
public abstract class Timeline implements Serializable {

	protected final NormalFeatureExpression rft;
	protected int maxtime;
	protected final boolean unknownAfterEnd;

	public NormalFeatureExpression getEFE() {
		return rft;
	}
	
	public abstract Timeline cloneWithChanger(InterpretationChanger changer);

	public abstract boolean isAllknown();

	public abstract void setAllknown(boolean allknown);

	public abstract void addBreakpoints(BreakpointSet bs);

    public abstract ValueSet getval(int i) throws NegativeTimeException;

	/**
	 * Return the maximum time t2, such that all values from time i to t2
	 * are equals to the value of i, in the sense that the equals method
	 * returns true.
	 * NOTE: has to call getval(i) to determine the value at time i
	 */
	public abstract int getvalend();

	public abstract int getvalstart();
	
	/**
	 * Set the value for the feature from the i'th to i2'th step to v.
	 * StateTimeline ignores the occlusion.
	 */
    public abstract void setval(int i, int i2, ValueSet v) throws NegativeTimeException;

	/**
	 * Restrict the value for the feature from the i'th to i2'th step
	 * to vs.  StateTimeline ignores the occlusion.
	 */
	public abstract boolean restrict(int i, int i2, ValueSet v)
		throws ContradictionException, NegativeTimeException;

	/**
	 * p chooses between requiring v and excluding v over the range.
	 */
	public abstract boolean restrict(int i, int i2, Value v, boolean p)
		throws ContradictionException, NegativeTimeException;
		
	public abstract void allow(int i, int i2, ValueSet v) throws NegativeTimeException;
		
	/**
	 * Query the occlusion of the feature at time i.
	 */
    public abstract Truth getocc(int i) throws NegativeTimeException;

	/**
	 * Return the highest time t2, such that all occlusions from time i to t2
	 * are equals to the occlusion of i.
	 */
    public abstract int getoccend();

	/**
	 * Lowest time whose occlusion run reaches the last queried time; getocc must be called first.
	 */
	public abstract int getoccstart();
	
    public abstract void setocc(int i, int i2, Truth t) throws NegativeTimeException, MaxoccException;

	public abstract String valueString();
	
	public abstract String occlusionString();

	// in StateTimeline, this is based on state equals.
	public abstract boolean equals(Object c);

	/**
	 * Copies the fields; rft is shared.
	 */
	public Timeline(Timeline t) {
		this.rft = t.rft;
		this.maxtime = t.maxtime;
		this.unknownAfterEnd = t.unknownAfterEnd;
	}

	public Timeline(NormalFeatureExpression rft, int maxtime, boolean unknownAfterEnd) {
		this.rft = rft;
		this.maxtime = maxtime;
		this.unknownAfterEnd = unknownAfterEnd;
	}
}
