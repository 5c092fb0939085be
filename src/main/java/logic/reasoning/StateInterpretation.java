/*
 * Presents an array of AbstractState objects, one per time step, as an Interpretation: value,
 * occlusion and restriction requests for feature number fnum at time i go straight to states[i].
 * Times past the inherited maxtime are clamped to it rather than rejected. Timeline access,
 * breakpoints, least upper bounds and containment checks throw ProgramError, so callers must use
 * the per-state methods. getindex turns a feature and its evaluated arguments into the fnum those
 * methods take.
 */
package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.MultipleValuesTimeException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.base.UnboundVariableException;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

public final class StateInterpretation extends Interpretation {

	/**
	 * Index i holds the state at time i; a constructor or setStates stores the given array itself,
	 * not a copy.
	 */
	private AbstractState[] states;

	public void setStates(AbstractState states[]) {
		this.states = states;
	}

	/**
	 * Goes through the copy constructor, so each state is rebuilt by cloneWithoutOcclusion, and
	 * the warning is printed on every call.
	 */
	public Interpretation deepclone() {
		System.out.println("Warning, cloning interpretation");
		return new StateInterpretation(this);
	}

	public boolean containsModuloCut(Interpretation i) {
		throw new util.ProgramError("Not implemented");
	}

    public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<states.length;i++){
			sb.append(states[i]).append("\n");
		}
		return sb.toString();
    }


	public Timeline gettl(int fnum) {
		throw new util.ProgramError("Can't call gettl for a StateInterpretation");
	}

	public Timeline gettl(TimelineFeature feature, HasValue[] args, int fnum) throws NegativeTimeException {
		throw new util.ProgramError("Can't call gettl for a StateInterpretation");
	}

	public ValueSet getval(int fnum, int i) throws NegativeTimeException {
		return states[i].getval(fnum);
	}

	public int getvalend(int i) {
		throw new util.ProgramError("Not implemented for StateInterpretations");
	}

	public Value getonlyval(int fnum, int i) throws NegativeTimeException {
		return states[i].getonlyval(fnum);
	}

	public Truth getocc(int fnum, int i) throws NegativeTimeException {
		return states[i].getocc(fnum);
	}


    public void setval(int fnum, int i1, int i2, ValueSet v) throws NegativeTimeException {

		// Users should be aware that occlusion is ignored

		int start = (i1<=maxtime) ? i1 : maxtime;
		// Both ends are clamped to maxtime, so a range lying wholly past it collapses onto the
		// last state: i1=7, i2=9, maxtime=5 writes only state 5.
		int end = (maxtime<=i2) ? maxtime : i2;

		for (int i=start;i<=end;i++) {
			states[i].setval(fnum, v);
		}
    }

	public void setval(int fnum, int i, ValueSet v) throws NegativeTimeException {

		// A time past maxtime writes the last state instead.
		if (i>maxtime) i = maxtime;

		states[i].setval(fnum, v);
	}


	public boolean restrict(int fnum, int i1, int i2, ValueSet v) throws ContradictionException, NegativeTimeException {

		// Users should be aware that occlusion is ignored

		boolean changed = false;

		int start = (i1<=maxtime) ? i1 : maxtime;
		int end = (maxtime<=i2) ? maxtime : i2;

		// make the domains match
		v = v.getCloneFor(states[start].getval(fnum).getDomain());

		// v was recloned for the domain of the value at start, so every state in the range is
		// restricted with a set from that domain; changed becomes true if any state reports a
		// change.
		for (int i=start;i<=end;i++) {
			changed |= states[i].restrict(fnum, v);
		}

		return changed;
	}

	/**
	 * Clamps like the ValueSet form and hands v and p to each state unchanged; the result is true
	 * if any state reports a change.
	 */
	public boolean restrict(int fnum,int start, int end, Value v, boolean p) throws ContradictionException, NegativeTimeException {

		boolean changed = false;

		int start2 = (start<=maxtime) ? start : maxtime;
		int end2 = (maxtime<=end) ?  maxtime : end;

		for (int i=start2;i<=end2;i++) {
			changed |= states[i].restrict(fnum, v, p);
		}

		return changed;

	}

	/**
	 * Clamps like setval and does not check the range against maxtime itself, unlike
	 * StateTimeline.setocc.
	 */
	public void setocc(int fnum, int i1, int i2, Truth t) throws NegativeTimeException, MaxoccException {
		int start = (i1<=maxtime) ? i1 : maxtime;
		int end = (maxtime<=i2) ? maxtime : i2;
		for (int i=start;i<=end;i++) {
			states[i].setocc(fnum, t);
		}
	}

    public void addBreakpoints(BreakpointSet bs, boolean excludeFinal) {
		throw new util.ProgramError("Not implemented");
	}

	public void makeLeastUpperBound(Interpretation i) {
		throw new util.ProgramError("Not implemented");
	}

	/**
	 * Flattens a feature and its argument values at the given time into one index: f.offset plus
	 * each argument's index in its sort, weighted by f.offsets. For arity 2 with offset 10,
	 * offsets[0]=3 and argument indices 2 and 1 this gives 10+2*3+1=17. Arities 0 to 3 are written
	 * out; higher arities weight every argument by its f.offsets entry in the loop. Evaluation
	 * errors become ProgramError with the expression in the message.
	 */
	public int getindex(TimelineFeature f, HasValue parameters[], int time) throws NegativeTimeException {

		try {
			switch(f.arity) {
			case 0: return f.offset;
			case 1:
				return (f.offset +
						parameters[0].evalvalue(time,this).getindex(f.sorts[0]));
			case 2:
				return (f.offset +
						parameters[0].evalvalue(time,this).getindex(f.sorts[0])*f.offsets[0] +
						parameters[1].evalvalue(time,this).getindex(f.sorts[1]));
			case 3:
				return (f.offset +
						parameters[0].evalvalue(time,this).getindex(f.sorts[0])*f.offsets[0] +
						parameters[1].evalvalue(time,this).getindex(f.sorts[1])*f.offsets[1] +
						parameters[2].evalvalue(time,this).getindex(f.sorts[2]));
			default:
				int[] fo = f.offsets;
				int acc = f.offset;
				ValueDomain[] fs = f.sorts;
				int arity = f.arity;
				for (int i=0;i<arity;i++) {
					acc += fo[i] * parameters[i].evalvalue(time,this).getindex(fs[i]);
				}
				return acc;
			}
		}
		catch (UnboundVariableException e) {
			throw new util.ProgramError("Unbound variable in Interpretation.get()\n" +
										"Expression is: "+f+"("+parameters+")\n"+e);
		}
		catch (NotWFFException e) {
			throw new util.ProgramError("Not well-formed formula in Interpretation.get()\n" +
										"Expression is: "+f+"("+parameters+")\n"+e);
		}
	}


	/**
	 * Null when built by the two-argument constructor; the copy constructor shares the same array.
	 */
	public final HasValue[][][] canonicalArrays;


	public StateInterpretation(ScenarioContext context, AbstractState states[]) {
		super(context);
		this.states = states;
		canonicalArrays = null;
	}

	public StateInterpretation(ScenarioContext context, AbstractState states[],HasValue[][][] canonicalArrays) {
		super(context);
		this.states = states;
		this.canonicalArrays = canonicalArrays;
	}

	/**
	 * Builds a new array filled by cloneWithoutOcclusion on each of i's states, while
	 * canonicalArrays is shared with i.
	 */
	public StateInterpretation(StateInterpretation i) {
		super(i);
		states = new AbstractState[i.states.length];
		for (int index=0;index<states.length;index++) {
			states[index] = i.states[index].cloneWithoutOcclusion();
		}
		canonicalArrays = i.canonicalArrays;
	}
}
