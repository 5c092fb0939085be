package logic.reasoning;

import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.GenericContradictionException;
import logic.base.NegativeTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.value.Value;
import logic.value.ValueSet;

import util.IntervalMap;
import util.ProgramError;

/**
 * A Timeline that represents an arbitrary
 * NormalFeatureExpression that can take on a finite (but arbitrary)
 * number of values.  The interpretation is
 * made up of two IntervalMaps: the occlusion IntervalMap gives the
 * occlusion status of the feature: it may be true, false, or unknown.
 * The values are given by the <code>timeline</code> IntervalMap.
 */
public class FluentTimeline extends Timeline implements Serializable {
  /** An IntervalMap keeping the occlusion state of this Timeline. */
  protected final IntervalMap occlusion;

  /** An IntervalMap representing the ValueTimeline for this rft. */
  protected final IntervalMap timeline;

  /** Is this fluent timeline all known, by default? */
  boolean allknown = false;

  /** Clones the Timeline. */
  public Object clone() {
    // The copy constructor copies both IntervalMaps, so changes to the clone leave this timeline
    // as it was.
    return new FluentTimeline(this);
  }

  /** Clones the Timeline, with an associated InterpretationChanger. */
  public Timeline cloneWithChanger(InterpretationChanger tc) {
    // A null changer gives a plain copy; otherwise the copy is a BreakpointFluentTimeline tied to
    // tc.
    return (tc == null) ? (Timeline) new FluentTimeline(this) : (Timeline) new BreakpointFluentTimeline(this, tc);
  }

  /** Tests for strict equality with another object. */
  public boolean equals(Object o) {
    if (!(o instanceof FluentTimeline)) return false;
    FluentTimeline tl = (FluentTimeline) o;
    // allknown is not compared, so timelines differing only in that flag are equal.
    return (rft.equals(tl.rft) && timeline.equals(tl.timeline) && occlusion.equals(tl.occlusion));
  }

  public boolean isAllknown() { return allknown; }
  public void setAllknown(boolean allknown) { this.allknown = allknown; }

  /**
   * Adds the breakpoints of this timeline to a BreakpointSet.  Also
   * adds a breakpoint at maxtime + 1, so that there's an upper bound for
   * BreakpointSet.intersect().
   */
  public void addBreakpoints(BreakpointSet bp) {
    // Every interval start in either map is a point where the value or the occlusion may change.
    occlusion.addIntervalBeginnings(bp);
    timeline.addIntervalBeginnings(bp);
    try {
      // Time 1 is a breakpoint if it is unoccluded but its value is not yet determined
      if ((getocc(1) == Truth.FALSE && !getval(1).singleton()))
        bp.add(1);
    } catch (NegativeTimeException e) { throw new ProgramError("Can't happen: " + this); }
    // maxtime + 1 lies past every real time point and gives intersect its upper bound.
    bp.add(maxtime + 1);
  }

  /** Returns the maximum length of this Timeline. */
  public int maxtime() { return maxtime; }

  /**
   * Returns the valueset at the given time.
   */
  public ValueSet getval(int time)
    throws NegativeTimeException
  {
    if (time < 0) throw new NegativeTimeException("Tried to get value at time " + time  + " < 0");
    else return (ValueSet) timeline.get(time);
  }

  public int getvalend() { return timeline.getend(); }
  public int getvalstart() { return timeline.getstart(); }

  /**
   * Sets the valueset for this timeline for between 'from' and
   * 'to', inclusive.
   */
  public void setval(int from, int to, ValueSet vals)
    throws NegativeTimeException
  {
    // Negative start times throw; anything past maxtime is clamped rather than rejected.
    int maxt = maxtime;
    if (from < 0) {
      throw new NegativeTimeException("Tried to set value at time "
                                      + from + " to " + to + " to " + vals);
    } else {
      // Both ends are clamped to maxtime, e.g. with maxtime 10, setval(3, 20) writes [3..10] and
      // setval(12, 15) writes [10..10].
      timeline.set(from <= maxt ? from : maxt, maxt <= to ? maxt : to, vals);
    }
  }


  /**
   * Restricts the valueset for this timeline for between 'from' and
   * 'to', inclusive.
   * @returns true if the Timeline changed
   */
  public boolean restrict(int from, int to, ValueSet vals)
    throws ContradictionException, NegativeTimeException
  {
    int maxt = maxtime;
    if (from < 0) {
      throw new NegativeTimeException("Tried to restrict value at time "
                                      + from + " to " + to + " to " + vals);
    } else {
      if (from > maxt) from = maxt;
      if (to > maxt) to = maxt;
    }
    // vals is replaced by a copy fitted to this feature's domain, so the caller's set is never
    // changed.
    boolean restricted = false;
    // Clone the values to restrict to, and fit them to this rft.
    vals = vals.getCloneFor(rft.feature.domain);
    ValueSet r; // restricted value
    int tt1;
    // Each pass handles the stored interval holding t0, cut off at t1; t0 then jumps past that
    // interval's end.
    for (int t0 = from, t1 = to; t0 <= t1;
         t0 = tt1 + 1) {
      ValueSet u = (ValueSet) timeline.get(t0);
      // Read right after get, which it pairs with, before any set changes the map.
      tt1 = timeline.getend();
      r = vals.intersection(u);
      // Unchanged intervals are not rewritten, so restricted stays false when vals already covers
      // every value.
      if (!r.equals(u)) {
        timeline.set(t0, (t1 < tt1 ? t1 : tt1), r);
        restricted = true;
        // The empty set is stored before the exception is thrown, so the timeline is left holding
        // it.
        if (r.empty()) {
          throw new GenericContradictionException("Contradiction in "
                                                  + this.rft + " at [" + t0 + ", "
                                                  + (t1 < tt1 ? t1 : tt1) + "]: Old valueset "
                                                  + u + ", tried to restrict to " + vals);
        }
      }
    }
    return restricted;
  }

  /**
   * Restricts the valueset for this timeline for between 'from' and
   * 'to', inclusive.
   * @returns true if the Timeline changed
   */
  public boolean restrict(int from, int to, Value val, boolean sign)
    throws ContradictionException, NegativeTimeException
  {
    int maxt = maxtime;
    if (from < 0) {
      throw new NegativeTimeException("Tried to restrict value at time "
                                      + from + " to " + to + " to " + (sign ? "" : "!") + val);
    } else {
      if (from > maxt) from = maxt;
      if (to > maxt) to = maxt;
    }
    boolean restricted = false;
    int tt1;
    for (int t0 = from, t1 = to; t0 <= t1;
         t0 = tt1 + 1) {
      ValueSet u = (ValueSet) timeline.get(t0);
      tt1 = timeline.getend();
      if (sign) { // restrict to (just) val
        // Restricting to a value the interval no longer allows is a contradiction.
        if (!u.contains(val)) {
          throw new GenericContradictionException("Contradiction in "
                                                  + this.rft + " at [" + t0 + ", " + (t1 < tt1 ? t1 : tt1) + "]: Old valueset " + u
                                                  + ", tried to restrict to " + val);
        }
        // Only a wider set is replaced by {val}; a singleton that contains val already is {val}.
        if (!u.singleton()) {
          // if this was a singleton, there's no harm done
          ValueSet r = rft.getDomain().getSet(val);
          timeline.set(t0, (t1 < tt1 ? t1 : tt1), r);
          restricted = true;
        }
      } else { // restrict to anything but val
        if (u.contains(val)) {
          // Removing the only remaining value would leave nothing, so it is a contradiction.
          if (u.singleton()) {
            throw new GenericContradictionException("Contradiction in "
                                                    + this.rft + " at [" + t0 + ", " + (t1 < tt1 ? t1 : tt1) + "]: Old valueset " + u
                                                    + ", tried to restrict to !" + val);
          }
          // A clone is changed, not u itself, so the set held by the map stays as it was until set
          // replaces it.
          ValueSet r = (ValueSet) u.clone();
          r.remove(val);
          timeline.set(t0, (t1 < tt1 ? t1 : tt1), r);
          restricted = true;
        }
      }
    }
    return restricted;
  }


  /**
   * Allow the valueset for this timeline for between 'from' and
   * 'to', inclusive.
   */
  public void allow(int from, int to, ValueSet vals)
    throws NegativeTimeException
  {
    int maxt = maxtime;
    if (from < 0) {
      throw new NegativeTimeException("Tried to allow values "
                                      + vals + " from " + from + " to " + to);
    } else {
      if (from > maxt) from = maxt;
      if (to > maxt) to = maxt;
    }
    int tt1;
    for (int t0 = from, t1 = to; t0 <= t1;
         t0 = tt1 + 1) {
      ValueSet u = (ValueSet) timeline.get(t0);
      tt1 = timeline.getend();
      // allow only widens: the union never drops a value, so no contradiction can arise here.
      ValueSet r = vals.union(u);
      if (!r.equals(u)) {
        timeline.set(t0, (t1 < tt1 ? t1 : tt1), r);
      }
    }
  }

  /** Returns the occlusion at time <code>time</code>. */
  public Truth getocc(int time)  throws NegativeTimeException
  {
    if (time >= 0) {
      return (Truth) occlusion.get(time);
    } else throw new NegativeTimeException("Tried to get occlusion at time " + time);
  }


  /** Returns the next value change of the occlusion timeline.
   * @see Timeline#getocc */
  public int getoccend() { return occlusion.getend(); }
  public int getoccstart() { return occlusion.getstart(); }

  /**
   * Sets the occlusion for this timeline for between 'from' and
   * 'to', inclusive.
   */
  public void setocc(int from, int to, Truth occl)
    throws NegativeTimeException, MaxoccException
  {
    int maxt = maxtime;
    // Unlike setval and restrict, out-of-range times are not clamped: either end past maxtime
    // throws MaxoccException.
    if (from < 0) {
      throw new NegativeTimeException("Tried to set occlusion at time "
                                      + from + " to " + to + " to " + occl);
    } else if (from > maxt || to > maxt)
      throw new MaxoccException("Tried to set occlusion at ["
                                + from + ".." + to
                                + "], but maxocc = " + maxt);
    else {
      occlusion.set(from, to, occl);
    }
  }


  /**
   * @returns String representation of the value timeline.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    try {
      // Prints one entry per value interval, using the same get-then-getvalend stepping as
      // restrict.
      for (int t = 0; t <= maxtime; t = getvalend()+1) {
        ValueSet u = getval(t);
        buf.append("[").append(t).append("..").append(getvalend()).append(": ").append(u.toString()).append("] ");
      }
    } catch (NotWFFException e) { throw new ProgramError("Can't happen"); }
    return buf.toString();
  }

  /**
   * Returns a string representation of the value lines.
   */
  public String valueString() {
    return toString();
  }

  /**
   * Returns a string representation of the way the interpretation is
   * occluded.
   */
  public String occlusionString() {
    StringBuffer buf = new StringBuffer();
    try {
      for (int t = 0; t <= maxtime; t++) {
        Truth o = getocc(t);
        // '?' is unknown, '*' is occluded and '-' is not occluded, one character per time point
        // from 0 to maxtime.
        buf.append(o == Truth.UNKNOWN ? "?" :
                   (o == Truth.TRUE ? "*" : "-"));
      }
    } catch (NegativeTimeException e) { throw new ProgramError("Can't happen"); }
    return buf.toString();
  }



  //********************************************
  //** Constructors *** **** ** * *   *  * *  *
  //********************************************

  /**
   * Constructs a new FluentTimeline by cloning another FluentTimeline.
   */
  public FluentTimeline(FluentTimeline t) {
    super(t);
    occlusion = new IntervalMap(t.occlusion);
    timeline = new IntervalMap(t.timeline);
    this.allknown = t.allknown;
  }


  /**
   * Constructor for initializing a Timeline.
   */
  public FluentTimeline(NormalFeatureExpression mainffe, int maxtime, boolean allknown) {
    super(mainffe, maxtime, allknown);
    // Occlusion starts out UNKNOWN. Durational features start from their durational default;
    // others get the full domain when allknown, otherwise null.
    occlusion = new IntervalMap(maxtime, Truth.UNKNOWN, Truth.FALSE);
    timeline = new IntervalMap(maxtime,
                               mainffe.feature.domain.getSet(true),
                               mainffe.feature.isDurational()
                               ? (mainffe.feature.domain.getSet(mainffe.feature.getDurationalDefault()))
                               : (allknown ? mainffe.feature.domain.getSet(true) : null));
  }
}
