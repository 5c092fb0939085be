/*
 * Shows one feature's value and occlusion over time by reading slot efeindex of an array of
 * AbstractState objects, one per time step; timelines from StateTimelineFactory all use the same
 * array, so writes through one change what the others read. getval and getocc record the time
 * asked for, and getvalend/getvalstart and getoccend/getoccstart scan out from that time for the
 * run of equal entries, so each must follow its query. Value writers clamp ranges to maxtime,
 * while setocc rejects ranges beyond it.
 */
package logic.reasoning;

import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.IllegalOperationException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueSet;

public final class StateTimeline extends Timeline implements Serializable {

	protected AbstractState[] states;
	protected final int efeindex;
	/**
	 * Returned by getval for times past maxtime when unknownAfterEnd is set; built once from the
	 * feature's domain in the main constructor.
	 */
	protected final ValueSet completelyUnknown;

	public boolean allknown = false;

	/**
	 * Sets the states.
	 * @param states The states to set
	 */
	public void setStates(AbstractState states[]) {
		this.states = states;
		// maxtime becomes the last index of the array here, while the constructor takes it as
		// given.
		maxtime = states.length - 1;
	}

	/**
	 * The copy constructor shares the states array, so the clone reads and writes the same states.
	 */
	public Object clone() {
		return new StateTimeline(this);
	}

	public Timeline cloneWithChanger(InterpretationChanger changer) {
		throw new IllegalOperationException();
	}

	public boolean isAllknown() {
		return allknown;
	}

	public void setAllknown(boolean allknown) {
		this.allknown = allknown;
	}

	/**
	 * Compares the feature expression and each time's value only; occlusion is not compared.
	 */
	public boolean equals(Object c) {
		if (!(c instanceof StateTimeline)) return false;
		StateTimeline other = (StateTimeline) c;

		if (!rft.equals(other.rft)) return false;

		for (int i=0;i<states.length;i++) {
			if (!states[i].getval(efeindex).equals(other.states[i].getval(efeindex))) return false;
		}

		return true;
	}

	/**
	 * Adds 0, every time whose value differs from the previous step, and maxtime+1; time 1 is also
	 * added when state 1 is not occluded and its value is not a singleton. It reads states[1], so
	 * at least two states are needed. Values A,A,B with maxtime 2 give breakpoints 0, 2 and 3.
	 */
	public void addBreakpoints(BreakpointSet bs) {
		bs.add(0);
		for (int i = 1; i<states.length;i++) {
			if (!(states[i-1].getval(efeindex).equals(states[i].getval(efeindex)))) {
				bs.add(i);
			}
		}
		if (states[1].getocc(efeindex)==Truth.FALSE && !states[1].getval(efeindex).singleton()) bs.add(1);
		bs.add(maxtime+1);
	}
	
	public int maxtime() {
		return maxtime;
	}
	
    /**
     * Times up to maxtime read the state; later times give completelyUnknown if unknownAfterEnd,
     * else the last state's value. lastvaltime is recorded even when the negative check then
     * throws.
     */
    public ValueSet getval(int i) throws NegativeTimeException {
		lastvaltime = i;

		if (i<0) throw new NegativeTimeException("Tried to get value at time "+i+" < 0");
		else if (i<=maxtime) return states[i].getval(efeindex);
		else return unknownAfterEnd?completelyUnknown : states[maxtime].getval(efeindex);
    }
	private int lastvaltime;
	
	/**
	 * Scans forward from lastvaltime for the last time whose value equals the value there; for
	 * values A,A,B,B after getval(1) it returns 1. If lastvaltime is past maxtime the loop does
	 * not run and maxtime is returned.
	 */
	public int getvalend() {
		for (int i=lastvaltime+1;i<=maxtime;i++) {
			if (!(states[lastvaltime].getval(efeindex).equals(states[i].getval(efeindex)))) return i-1;
		}
		return maxtime;	
	}

	/**
	 * Clamps lastvaltime first so a query past maxtime scans back from the last state; for values
	 * A,A,B,B after getval(3) it returns 2.
	 */
	public int getvalstart() {
		if (lastvaltime > maxtime) lastvaltime = maxtime;
		for (int i=lastvaltime-1;i>=0;i--) {
			if (!(states[lastvaltime].getval(efeindex).equals(states[i].getval(efeindex)))) return i+1;
		}
		return 0;	
	}

    /**
     * Occlusion is not touched, and a range past maxtime collapses onto the last state.
     */
    public void setval(int i, int i2, ValueSet v) throws NegativeTimeException {
		int lp = maxtime;

		if (i<0) throw new NegativeTimeException("Tried to set value at time "+i+" to "+i2+" to "+v);

		int end = (lp<=i2) ? lp : i2;
		int start = (i<=lp) ? i : lp;

		for (int a=start;a<=end;a++) {
			states[a].setval(efeindex, v);
		}
    }

	public boolean restrict(int i, int i2, ValueSet v)
		throws ContradictionException, NegativeTimeException {

		int lp = maxtime;

		if (i<0) throw new NegativeTimeException("Tried to restrict value at time "+i+" to "+i2+" to "+v);

		boolean b = false;
		// Get a copy of v for the feature's domain
		v = v.getCloneFor(rft.feature.domain);
		int end = (lp<=i2) ? lp : i2;
		int start = (i<=lp) ? i : lp;
		// Uses |= so every state in the range is restricted even after one reports a change; the
		// result is true if any did.
		for (int a=start;a<=end;a++) {
			b |= states[a].restrict(efeindex,v);
		}
		return b;
	}

	/**
	 * p false is shown as a leading ! in the error message; v and p go to each state unchanged.
	 */
	public boolean restrict(int start2, int end2, Value v, boolean p)
		throws ContradictionException, NegativeTimeException {

		int lp = maxtime;

		if (start2<0) throw new NegativeTimeException("Tried to restrict value at time "+start2+" to "+end2+" to "+(p?"":"!")+v);

		boolean b = false;
		int end = (lp<=end2) ? lp : end2;
		int start = (start2<=lp) ? start2 : lp;
		for (int a=start;a<=end;a++) {
			b |= states[a].restrict(efeindex,v,p);
		}
		return b;
	}

	/**
	 * Clamps like setval and hands v to each state's allow for slot efeindex.
	 */
	public void allow(int i, int i2, ValueSet v) throws NegativeTimeException {

		int lp = maxtime;

		if (i<0) throw new NegativeTimeException("Tried to allow values "+v+" from "+i+" to "+i2);

		int end = (lp<=i2) ? lp : i2;
		int start = (i<=lp) ? i : lp;
		for (int a=start;a<=end;a++) {
			states[a].allow(efeindex,v);
		}
	}

    /**
     * Records the time for getoccend/getoccstart; times past maxtime read the last state, with no
     * unknownAfterEnd case.
     */
    public Truth getocc(int i) throws NegativeTimeException {
		lastocctime = i;

		if (i<0) throw new NegativeTimeException("Tried to get occlusion at time "+i);
		return states[(i <= maxtime)?i : maxtime].getocc(efeindex);
    }
	private int lastocctime = 0;
	
    /**
     * Same forward scan as getvalend, comparing Truth values from lastocctime.
     */
    public int getoccend() {
		for (int i=lastocctime+1;i<=maxtime;i++) {
			if (!(states[lastocctime].getocc(efeindex).equals(states[i].getocc(efeindex)))) return i-1;
		}
		return maxtime;
    }

	public int getoccstart() {
		if (lastocctime > maxtime) lastocctime = maxtime;
		for (int i=lastocctime-1;i>=0;i--) {
			if (!(states[lastocctime].getocc(efeindex).equals(states[i].getocc(efeindex)))) return i+1;
		}
		return 0;
    }
	
    /**
     * Does not clamp: if either end exceeds maxtime it throws MaxoccException before writing
     * anything, so i1=2, i2=6, maxtime=5 throws. i2 below i1 writes nothing.
     */
    public void setocc(int i1, int i2, Truth t)
		throws NegativeTimeException, MaxoccException {
		if (i1<0) throw new NegativeTimeException("Tried to set occlusion at time "+i1+" to "+i2+" to "+t);
		int mo = maxtime;

		// maxocc is fixed in StateTimeline
		if (i1 > mo || i2 > mo) {
			throw new MaxoccException("Tried to set occlusion at ["+ i1 +".."+i2+"], but maxocc = "+mo);
		}
		else {
			// The occlusion is applied from i1 through i2.
			for (int i=i1;i<=i2;i++) {
				states[i].setocc(efeindex,t);
			}
		}
	}

    /**
     * Prints one bracket per run of equal values: getval(i) sets lastvaltime, getvalend gives the
     * run's end, and the loop jumps past it. Values A,A,B print [0..1: A] [2..2: B].
     */
    public String toString() {
		StringBuffer sb = new StringBuffer();
		try {
			for (int i=0;i<=maxtime;i = getvalend()+1) {
				ValueSet f = getval(i);
				sb.append("[").append(i).append("..").
					append(getvalend()).append(": ").
					append(f.toString()).append("] ");
			}
		}
		catch (NotWFFException e) {
			throw new util.ProgramError("Can't happen");
		}
		return sb.toString();
    }

	public String valueString() {
		return toString();
	}

	/**
	 * One character per time from 0 to maxtime: ? for unknown, * for true, - for any other Truth.
	 */
	public String occlusionString() {
		StringBuffer sb = new StringBuffer();
		try {
			for (int i=0;i<=maxtime;i++) {
				Truth occl = getocc(i);
				sb.append((occl==Truth.UNKNOWN) ? "?" : ((occl==Truth.TRUE) ? "*" : "-"));
			}
		}
		catch (NegativeTimeException e) {
			throw new util.ProgramError("Can't happen");
		}
		return sb.toString();
	}


	/**
	 * Shares rft, maxtime and the states array with t rather than copying them.
	 */
	public StateTimeline(StateTimeline t) {
		super(t);
		this.efeindex = t.efeindex;
		this.states = t.states;
		this.allknown = t.allknown;
		this.completelyUnknown = t.completelyUnknown;
	}


	/**
	 * maxtime is taken as given and need not equal states.length - 1, unlike after setStates.
	 */
	public StateTimeline(NormalFeatureExpression rft, int efeindex, int maxtime, boolean unknownAfterEnd, AbstractState[] states) {
		super(rft, maxtime, unknownAfterEnd);
		this.efeindex = efeindex;
		this.states = states;
		this.completelyUnknown = rft.getFeature().getDomain().getSet(true);
	}
}
