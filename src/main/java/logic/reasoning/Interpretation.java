package logic.reasoning;

import java.io.Serializable;
import java.util.Iterator;

import logic.base.ContradictionException;
import logic.base.MultipleValuesTimeException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.base.UnboundVariableException;
import logic.scenario.ScenarioContext;
import logic.time.ConstantDefinitions;
import logic.time.ConstantEvaluator;
import logic.time.TemporalConstant;
import logic.time.TemporalConstantRestriction;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueConstant;
import logic.value.ValueConstantRestriction;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.ProgramError;

/**
 * An Interpretation is a timeline logic world state.  It keeps the
 * timelines of a scenario together with the temporal and value
 * constant restrictions.
 */
public abstract class Interpretation implements Serializable, ConstantEvaluator {

  /**
   * Result codes for restrict operations; the values are distinct and must stay so.
   */
  public static final int RESTRICT_CHANGED = 0;
  public static final int RESTRICT_UNCHANGED = 1;
  public static final int RESTRICT_MULTIPLEVALUES = 2;

  public final ScenarioContext context;
  public boolean applyAgain;

  /** The class handling solved temporal constant variables. */
  protected final ConstantDefinitions temporalrestrictions;

  /** The class handling solved value constant variables. */
  protected final logic.value.ConstantDefinitions valuerestrictions;

  public InterpretationChanger changer;

  /**
   * Copied from the context when constructed, while maxtime() always reads the context.
   */
  public int maxtime;

  public void setChanger(InterpretationChanger tc) {
    changer = tc;
  }

  /** Returns a deep copy of the interpretation. */
  public abstract Interpretation deepclone();

  /**
   * Tests if this interpretation covers another, including true ==
   * unknown.
   */
  public abstract boolean containsModuloCut(Interpretation i2);

  /** Returns a string representation of the interpretation. */
  public abstract String toString();

  /** Returns a string representation of the temporal and value restrictions. */
  public final String constantString() {
    StringBuffer buf = new StringBuffer();
    buf.append(temporalrestrictions.toString());
    buf.append(valuerestrictions.toString());
    return buf.toString();
  }

  public Iterator getActions() {
    return context.ActionOccurrences.iterator();
  }

  /** Returns the complete temporal restriction clause string. */
  public String temporalRestrictionString() {
    return temporalrestrictions.toString();
  }

  /** Returns the complete value restriction clause string. */
  public String valueRestrictionString() {
    return valuerestrictions.toString();
  }

  /**
   * Get method for getting the timeline index at particular time points,
   * for a given HasValue[]-type array.  Returns -1 if an argument
   * has no value.
   */
  public int getindex(TimelineFeature imai, HasValue[] args, int clipIndex)
    throws NegativeTimeException {
    try {
      // Flattens the feature and its argument values into one timeline index: offset plus each
      // argument's index times its stride.
      switch (imai.arity) {
      case 0:
        // With no arguments the feature owns exactly one timeline, at offset.
        return imai.offset;
      case 1:
        Value a1v1 = args[0].evalvalue(clipIndex, this);
        if (a1v1 == null) return -1;
        else return (imai.offset + a1v1.getindex(imai.sorts[0]));
      case 2:
        Value a1v2 = args[0].evalvalue(clipIndex, this);
        Value a2v2 = args[1].evalvalue(clipIndex, this);
        // Any argument without a value gives -1, checked before any index is computed.
        if (a1v2 == null || a2v2 == null) return -1;
        else return (imai.offset + (a1v2.getindex(imai.sorts[0])
                                    * imai.offsets[0])
                     + a2v2.getindex(imai.sorts[1]));
      case 3:
        Value a1v3 = args[0].evalvalue(clipIndex, this);
        Value a2v3 = args[1].evalvalue(clipIndex, this);
        Value a3v3 = args[2].evalvalue(clipIndex, this);
        if (a1v3 == null || a2v3 == null || a3v3 == null) return -1;
        else return (imai.offset + (a1v3.getindex(imai.sorts[0])
                                    * imai.offsets[0])
                     + (a2v3.getindex(imai.sorts[1])
                        * imai.offsets[1])
                     + a3v3.getindex(imai.sorts[2]));
      default:
        // Unlike the fixed cases, every argument, the last included, is multiplied by its entry in
        // offsets.
        int[] offs = imai.offsets;
        int index = imai.offset;
        ValueDomain[] sorts = imai.sorts;
        for (int i = 0, arity = imai.arity; i < arity;
             i++) {
          Value argValue = args[i].evalvalue(clipIndex, this);
          if (argValue == null) return -1;
          else index += offs[i] * argValue.getindex(sorts[i]);
        }
        return index;
      }
    } catch (UnboundVariableException e) {
      // Both checked exceptions become ProgramError, so callers only have to handle
      // NegativeTimeException.
      throw new ProgramError("Unbound variable in Interpretation.get()\n"
                             + "Expression is: "
                             + imai + "(" + args + ")\n" + e);
    } catch (NotWFFException e) {
      throw new ProgramError("Not well-formed formula in Interpretation.get()\n"
                             + "Expression is: "
                             + imai + "(" + args + ")\n" + e);
    }
  }

  public abstract Timeline gettl(int index);

  public abstract Timeline gettl(TimelineFeature timelinefeature, HasValue[] args, int clipIndex)  throws NegativeTimeException ;

  /** Returns the index timeline feature expressions of the context. */
  public NormalFeatureExpression[] IndexTimelineEFEs() {
    return this.context.IndexTimelineEFEs;
  }

  /** Returns the maxtime of the context */
  public int maxtime() { return context.maxtime; }

  /**
   * Get method for getting the value sets at particular time
   * points.
   */
  public abstract ValueSet getval(int index, int time)
    throws NegativeTimeException;

  /** Returns the end of the current value interval of the timeline at index. */
  public abstract int getvalend(int index);

  /**
   * Get method for getting particular singleton values at
   * timepoints.
   */
  public abstract Value getonlyval(int index, int time)
    throws NegativeTimeException;


  /**
   * Get method for getting the occlusion at
   * timepoints.
   */
  public abstract Truth getocc(int index, int time)
    throws NegativeTimeException;

  /**
   * Sets the valueset for this timeline field for between 'from' and
   * 'to', inclusive (index version).
   */
  public abstract void setval(int index, int from, int to, ValueSet vals)
    throws NegativeTimeException;

  /**
   * Sets the valueset for between 'from' and
   * 'to', inclusive.
   */
  public abstract void setval(int from, int to, ValueSet vals)
    throws NegativeTimeException;

  /** Restricts the valueset of the timeline at index between 'from' and 'to'. */
  public abstract boolean restrict(int index, int from, int to, ValueSet vals)
    throws ContradictionException, NegativeTimeException;

  /** Restricts the timeline at index to (or away from) a value between 'from' and 'to'. */
  public abstract boolean restrict(int index, int from, int to, Value val, boolean positive)
    throws ContradictionException, NegativeTimeException;

	/**
	 * Narrows the argument values of a feature with one or two arguments at a single time point by
	 * trying each candidate argument. Ranges, higher arities and large candidate sets return false
	 * without any change.
	 */
	public boolean restrictArguments(NormalFeatureExpression nfe, int start, int end, Value v, boolean p)
		throws ContradictionException, NegativeTimeException, NotWFFException {

		if (start==end && nfe.feature.arity==1) {
			ValueSet parameterSet = nfe.parameters[0].evalvalues(start,this,nfe.parameters[0].getTopDomain());
			// The enumeration is bounded to fewer than 100 candidates so that each evaluation
			// stays cheap.
			if (parameterSet.size()<100) {

				ValueSet keepParameters = (ValueSet) parameterSet.clone();

				NormalFeatureExpression rft2 = new NormalFeatureExpression(nfe);
				int size = parameterSet.size();
				for (int i=0;i<size;i++) {
					Value p1 = parameterSet.nth(i);
					rft2.parameters[0] = p1;
					ValueSet vs = rft2.evalvalues(start,this,v.getTopDomain());
					if (p) {
						// When v must hold, an argument whose feature values cannot include v is
						// dropped; when v must not hold, an argument is dropped only if the
						// feature is known to equal v.
						if (!vs.contains(v)) keepParameters.remove(p1);
					} else {
						if (vs.contains(v) && vs.singleton()) keepParameters.remove(p1);
					}
				}
				try {
					boolean b = nfe.parameters[0].restrict(keepParameters, start,this);
					// Any attempted narrowing requests another pass, even if nothing changed.
					applyAgain = true;
					return b;
				}
				catch (MultipleValuesTimeException e) {return false;}
			}
			else return false;
		}

		else if (start==end && nfe.feature.arity==2) {

			ValueSet parameterSet1 = nfe.parameters[0].evalvalues(start,this,nfe.parameters[0].getTopDomain());
			ValueSet parameterSet2 = nfe.parameters[1].evalvalues(start,this,nfe.parameters[1].getTopDomain());

			// The pair product must stay below 1000; for example, 30 by 40 gives 1200 and nothing
			// is done.
			if (parameterSet1.size()*parameterSet2.size()<1000) {

				// These sets start empty and collect only the arguments that appear in at least
				// one consistent pair.
				ValueSet a1 = parameterSet1.getDomain().getSet(false);
				ValueSet a2 = parameterSet2.getDomain().getSet(false);

				NormalFeatureExpression rft2 = new NormalFeatureExpression(nfe);
				int size1 = parameterSet1.size();
				for (int i=0;i<size1;i++) {
					Value p1 = parameterSet1.nth(i);
					rft2.parameters[0] = p1;
					int size2 = parameterSet2.size();
					for (int j=0;j<size2;j++) {
						Value p2 = parameterSet2.nth(j);
						rft2.parameters[1] = p2;
						ValueSet vs = rft2.evalvalues(start,this,v.getTopDomain());
						if (p) {
							if (vs.contains(v)) {
								a1.add(p1);
								a2.add(p2);
							}
						} else {
							if (vs.contains(v)) {
								// If v must not hold, a pair whose value set contains v is kept
								// only when v is one of several values.
								if (!vs.singleton()) {
									a1.add(p1);
									a2.add(p2);
								}
							} else{
								a1.add(p1);
								a2.add(p2);
							}
						}
					}
				}
				try {
					// A non-short-circuit or is used, so both arguments get restricted even when
					// the first one reports a change.
					boolean b = nfe.parameters[0].restrict(a1, start,this) | nfe.parameters[1].restrict(a2, start,this);
					applyAgain = true;
					return b;
				}
				catch (MultipleValuesTimeException e) {return false;}
			}
			else return false;
		}
		else return false;
	}

  /**
   * Sets the occlusion for this timeline for between 'from' and
   * 'to', inclusive (index version).
   */
  public abstract void setocc(int index, int from, int to, Truth occl)
    throws NegativeTimeException, MaxoccException;

  public TemporalConstantRestriction getRestriction(TemporalConstant vc) {
    return temporalrestrictions.getRestriction(vc);
  }

  public ValueConstantRestriction getRestriction(ValueConstant vc) {
    return valuerestrictions.getRestriction(vc);
  }


  /**
   * Returns the set of interesting timepoints for this interpretation
   */
  public BreakpointSet getBreakpoints(boolean checkallrfts) {
    // Room for times 0 through maxtime plus the maxtime + 1 upper bound that timelines add.
    BreakpointSet bp = new BreakpointSet(1 + maxtime + 1);
    addBreakpoints(bp, checkallrfts);
    return bp;
  }

  /**
   * Adds the breakpoints of this Interpretation to the given bp set.
   */
  public abstract void addBreakpoints(BreakpointSet bp, boolean checkallrfts);

  /**
   * Makes a minimal (least upper bound) interpretation of this and
   * another, ie lub(this, i1).
   */
  public abstract void makeLeastUpperBound(Interpretation inter2);

  /**
   * Constructor for creating an interpretation object for a scenario context.
   */
  public Interpretation(ScenarioContext context) {
    this.context = context;
    // Each interpretation gets its own restriction definitions, built from the context.
    this.temporalrestrictions = new ConstantDefinitions(context.TemporalRestrictions);
    this.valuerestrictions = new logic.value.ConstantDefinitions(context.ValueRestrictions);
    this.applyAgain = false;
    this.maxtime = context.maxtime;
    changer = null;
  }

  /**
   * Protected constructor for cloning.
   */
  protected Interpretation(Interpretation interpretation) {
    context = interpretation.context;
    // Restrictions are copied, so narrowing them in the copy leaves the source alone.
    this.temporalrestrictions = new ConstantDefinitions(interpretation.temporalrestrictions);
    this.valuerestrictions = new logic.value.ConstantDefinitions(interpretation.valuerestrictions);
    this.applyAgain = interpretation.applyAgain;
    this.maxtime = interpretation.maxtime;
    // The copy starts without an observer, so its changes are not reported to the source's
    // changer.
    this.changer = null;
    // The goal array is shared between copies, not cloned.
    this.goalinterpretations = interpretation.goalinterpretations;
  }

  /** The current tree goals for breakpoints, shared between copies, not cloned. */
  public Interpretation[] goalinterpretations;
}
