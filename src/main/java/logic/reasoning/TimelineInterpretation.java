package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.NegativeTimeException;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.scenario.ScenarioContext;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueSet;

import util.ProgramError;

/**
 * An Interpretation that keeps one Timeline per ground timeline feature expression, indexed as
 * the context's IndexTimelineEFEs.
 */
public class TimelineInterpretation extends Interpretation {

  public final Timeline[] timelines;

  /** An interpretation in which nothing is known: a timeline from the context's factory per EFE. */
  public TimelineInterpretation(ScenarioContext context) {
    super(context);
    timelines = new Timeline[context.IndexTimelineEFEs.length];
    for (int i = 0; i < timelines.length; i++) {
      // One timeline per index i, covering times 0 to context.maxtime.
      timelines[i] = context.tlfactory.getTimeline(context.IndexTimelineEFEs[i], i, context.maxtime, false);
    }
  }

  /** A deep copy, without a changer. */
  protected TimelineInterpretation(TimelineInterpretation t) {
    super(t);
    timelines = new Timeline[t.timelines.length];
    for (int i = 0; i < timelines.length; i++) {
      // Clones without a changer, so changes to the copy reach no changer of t.
      timelines[i] = t.timelines[i].cloneWithChanger(null);
    }
  }

  /** Every change of a timeline is reported to tc from now on. */
  public void setChanger(InterpretationChanger tc) {
    super.setChanger(tc);
    for (int i = 0; i < timelines.length; i++) {
      // Each timeline is replaced by a clone that reports to tc. A Timeline fetched with gettl
      // before this call is not the one kept here.
      timelines[i] = timelines[i].cloneWithChanger(tc);
    }
  }

  public Interpretation deepclone() {
    return new TimelineInterpretation(this);
  }

  /**
   * Whether every model of i is one of this: for each feature that is not cut, the values of i
   * lie within those of this, occlusion agrees (true counting as unknown), and so do the
   * constants.
   */
  public boolean containsModuloCut(Interpretation i) {
    try {
      for (int k = 0; k < timelines.length; k++) {
        // Cut features are skipped entirely, for both values and occlusion.
        if (timelines[k].getEFE().feature.cut) continue;
        for (int t = 0; t <= maxtime; t++) {
          if (!getval(k, t).subset(i.getval(k, t))) return false;
          // Only FALSE is compared, so TRUE and UNKNOWN occlusion count as equal.
          if ((getocc(k, t) == Truth.FALSE) != (i.getocc(k, t) == Truth.FALSE)) return false;
        }
      }
    } catch (NegativeTimeException e) {
      // t runs from 0 upward, so a negative time cannot arise here.
      throw new ProgramError("Can't happen: " + e);
    }
    return temporalrestrictions.containsModuloCut(i.temporalrestrictions)
      && valuerestrictions.containsModuloCut(i.valuerestrictions);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < timelines.length; i++) {
      sb.append(timelines[i].getEFE()).append(": ").append(timelines[i].valueString())
        .append(" ").append(timelines[i].occlusionString()).append("\n");
    }
    sb.append(constantString());
    return sb.toString();
  }

  public Timeline gettl(int index) {
    return timelines[index];
  }

  public Timeline gettl(TimelineFeature feature, HasValue[] args, int clipIndex) throws NegativeTimeException {
    int i = getindex(feature, args, clipIndex);
    // null when getindex gives a negative index.
    return i < 0 ? null : timelines[i];
  }

  public ValueSet getval(int index, int time) throws NegativeTimeException {
    return timelines[index].getval(time);
  }

  public int getvalend(int index) {
    return timelines[index].getvalend();
  }

  public Value getonlyval(int index, int time) throws NegativeTimeException {
    return timelines[index].getval(time).onlyvalue();
  }

  public Truth getocc(int index, int time) throws NegativeTimeException {
    return timelines[index].getocc(time);
  }

  public void setval(int index, int from, int to, ValueSet vals) throws NegativeTimeException {
    timelines[index].setval(from, to, vals);
  }

  /** Sets the values of the timeline at index at one time point. */
  public void setval(int index, int time, ValueSet vals) throws NegativeTimeException {
    // A single time point is the interval from time to time.
    timelines[index].setval(time, time, vals);
  }

  public boolean restrict(int index, int from, int to, ValueSet vals) throws ContradictionException, NegativeTimeException {
    return timelines[index].restrict(from, to, vals);
  }

  public boolean restrict(int index, int from, int to, Value val, boolean positive) throws ContradictionException, NegativeTimeException {
    return timelines[index].restrict(from, to, val, positive);
  }

  public void setocc(int index, int from, int to, Truth occl) throws NegativeTimeException, MaxoccException {
    timelines[index].setocc(from, to, occl);
  }

  public void addBreakpoints(BreakpointSet bp, boolean checkallrfts) {
    for (int i = 0; i < timelines.length; i++) {
      timelines[i].addBreakpoints(bp);
    }
  }

  /**
   * Widens this interpretation to cover inter2 as well: each timeline allows the values of
   * inter2, occlusion becomes unknown where the two differ.
   */
  public void makeLeastUpperBound(Interpretation inter2) {
    try {
      for (int i = 0; i < timelines.length; i++) {
        for (int t = 0; t <= maxtime; t = inter2.getvalend(i) + 1) {
          ValueSet v = inter2.getval(i, t);
          timelines[i].allow(t, inter2.getvalend(i), v);
        }
        for (int t = 0; t <= maxtime; t++) {
          Truth o = getocc(i, t);
          // Occlusion that is already UNKNOWN stays so. Known occlusion that differs from inter2
          // becomes UNKNOWN at that one point only.
          if (o != Truth.UNKNOWN && o != inter2.getocc(i, t)) timelines[i].setocc(t, t, Truth.UNKNOWN);
        }
      }
    } catch (NegativeTimeException e) {
      // Times here are never negative.
      throw new ProgramError("Can't happen: " + e);
    } catch (MaxoccException e) {
      throw new ProgramError("Can't happen: " + e);
    }
  }
}
