package logic.reasoning;

import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.GenericContradictionException;
import logic.base.IllegalOperationException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueSet;

import util.ProgramError;

/**
 * A Timeline that represents an arbitrary
 * NormalFeatureExpression that can take on any of a (finite) number
 * of values.  Its interpretation is a ValueSet.
 */
public class FunctionTimeline extends Timeline implements Serializable {
  /** The valueset for this timeline. */
  protected ValueSet set;

  /** Clones the FunctionTimeline. */
  public Object clone() {
    // The copy gets its own clone of set, since restrict changes set in place.
    return new FunctionTimeline(this);
  }

  /** Clones the FunctionTimeline, with an associated InterpretationChanger. */
  public Timeline cloneWithChanger(InterpretationChanger tc) {
    // A null changer gives a plain copy; otherwise a BreakpointFunctionTimeline tied to tc.
    return (tc == null) ? (Timeline) new FunctionTimeline(this) : (Timeline) new BreakpointFunctionTimeline(this, tc);
  }

  /** Tests for strict equality with another object. */
  public boolean equals(Object o) {
    if (!(o instanceof FunctionTimeline)) return false;
    FunctionTimeline tl = (FunctionTimeline) o;
    return (rft.equals(tl.rft) && set.equals(tl.set));
  }

  /**
   * This timeline keeps no allknown flag, so both accessors always throw.
   */
  public boolean isAllknown() { throw new IllegalOperationException(); }
  public void setAllknown(boolean allknown) { throw new IllegalOperationException(); }

  /**
   * Adds the breakpoints of this timeline to a BreakpointSet.
   */
  public void addBreakpoints(BreakpointSet bp) {
    // The value never changes over time, so the only breakpoint is the upper bound maxtime + 1.
    bp.add(maxtime+1);
  }

  /** Returns the maximum length of this Timeline. */
  public int maxtime() { return maxtime; }

  /**
   * Returns the valueset, which is the same at every time.
   */
  public ValueSet getval(int time)
    throws NegativeTimeException
  {
    // One set stands for every time point, so time is ignored and never checked.
    return set;
  }

  public int getvalend() { return maxtime; }
  public int getvalstart() { return 0; }

  /**
   * Sets the valueset for this timeline for between 'from' and
   * 'to', inclusive.
   */
  public void setval(int from, int to, ValueSet vals)
    throws NegativeTimeException
  {
    if (from < 0) {
      throw new NegativeTimeException("Tried to set value at time " + from
                                      + " to " + to + " to " + vals);
    } else {
          if (to < from) throw new ProgramError("Can't happen, to < from");
          else {
            // from and to are only checked; the single set is replaced for the whole timeline.
            set = vals;
          }
    }
  }

  /**
   * Restricts the valueset for this timeline for between 'from' and
   * 'to', inclusive.
   */
  public boolean restrict(int from, int to, ValueSet vals)
    throws ContradictionException, NegativeTimeException
  {
    if (from < 0) {
      throw new NegativeTimeException("Tried to restrict value at time " + from
                                      + " to " + to + " to " + vals);
    } else if (to < from) throw new ProgramError("Can't happen, to < from");
    // Already within vals: nothing changes and false is returned.
    if (set.subset(vals)) return false;
    // No value left is a contradiction.
    else if (set.disjoint(vals)) throw new GenericContradictionException("Set " + set
                                                                         + " should meet " + vals);
    else {
      // Narrows set in place, for every time point.
      set.intersect(vals);
      return true;
    }
  }

  public boolean restrict(int from, int to, Value val, boolean sign)
    throws ContradictionException, NegativeTimeException {
    if (from < 0) {
      throw new NegativeTimeException("Tried to restrict value at time "
                                      + from + " to " + to + " to " + (sign ? "" : "!") + val);
    } else if (to < from) throw new ProgramError("Can't happen, to < from");
    if (sign) {
      // Unchanged only when set is already just val; a set without val is a contradiction, any
      // other set is cleared and replaced by {val}.
      if (set.onlyindex() == val.getindex(set.getDomain())) return false;
      else if (!set.contains(val)) throw new GenericContradictionException("Set "
                                                                           + set + " should contain "
                                                                           + val);
      else {
        set.clear();
        set.add(val);
        return true;
      }
    } else {
      if (set.contains(val)) {
        // Removing the last remaining value is a contradiction.
        if (set.singleton()) throw new GenericContradictionException("Set "
                                                                     + set + " should not contain "
                                                                     + val);
        else {
          set.remove(val);
          return true;
        }
      } else return false;
    }
  }

  /**
   * Allow the valueset for this timeline for between 'from' and
   * 'to', inclusive.
   */
  public void allow(int from, int to, ValueSet vals)
    throws NegativeTimeException
  {
    if (from < 0) {
      throw new NegativeTimeException("Tried to allow values "
                                      + vals + " from " + from + " to " + to);
    } else if (to < from) throw new ProgramError("Can't happen, to < from");
    set.union(vals);
  }

  /** Returns Truth.FALSE, occlusion is not supported here */
  public Truth getocc(int time)  throws NegativeTimeException
  {
    // Occlusion is not kept here: every time point reads as not occluded.
    return Truth.FALSE;
  }

  public int getoccend() { return maxtime; }
  public int getoccstart() { return 0; }

  /** Sets the occlusion.  Throws an error. */
  public void setocc(int from, int to, Truth occl)
    throws NegativeTimeException
  {
    // Any call is treated as an internal error.
    throw new ProgramError("Can't happen");
  }

  public String toString() {
    return "[0.." + maxtime + ": " + set.toString() + "]";
  }

  /**
   * Returns a string representation of the value line.
   */
  public String valueString() {
    return toString();
  }

  /** Returns a string representation of the occlusion line, i.e. "------" */
  public String occlusionString() {
    StringBuffer buf = new StringBuffer();
    // One '-' per time point, maxtime + 1 characters in all.
    for (int t = 0; t <= maxtime; t++) buf.append("-");
    return buf.toString();
  }

  // Constructors

  public FunctionTimeline(FunctionTimeline t) {
    super(t);
    set = (ValueSet) t.set.clone();
  }

  public FunctionTimeline(NormalFeatureExpression mainffe, int maxtime) {
    super(mainffe, maxtime, false /* don't care about difference */);
    // Starts out allowing every value in the feature's domain.
    this.set = mainffe.feature.domain.getSet(true);
  }
}
