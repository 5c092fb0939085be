package logic.scenario;

import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.InternalFormula;
import logic.base.InternalQuantified;
import logic.base.NotWFFException;
import logic.base.Texified;
import logic.reasoning.Interpretation;
import logic.reasoning.SplitPointEvaluator;
import logic.time.TemporalVariable;

import util.BooleanIntervalMap;

/**
 * A constraint {@code forall t F(t)} over a temporal variable, applied one time point at a time.
 * It remembers the time points whose instance needs no further application.
 */
public final class TimeQuantifiedConstraint implements Serializable, Texified {

  private final InternalQuantified formula;

  private final TemporalVariable variable;

  private final InternalFormula body;

  /** The instances run from 0 to maxtime + 1, as the quantifier's own loop does. */
  private final int maxtime;

  /** The time points whose instance is done. */
  private final BooleanIntervalMap done;

  /**
   * The cast assumes the quantified variable is temporal.
   */
  public TimeQuantifiedConstraint(InternalQuantified f, int maxtime) {
    formula = f;
    variable = (TemporalVariable) f.getVariable();
    body = f.getRight();
    this.maxtime = maxtime;
    done = new BooleanIntervalMap(maxtime + 1, false);
  }

  /** A copy with its own record of the instances that are done. */
  public TimeQuantifiedConstraint(TimeQuantifiedConstraint c) {
    // Formula, variable and body are shared with c; only the done record is copied.
    formula = c.formula;
    variable = c.variable;
    body = c.body;
    maxtime = c.maxtime;
    done = new BooleanIntervalMap(c.done);
  }

  /** A new constraint of the same formula for another horizon, with no instance done. */
  public TimeQuantifiedConstraint getPlanClone(int maxtime) {
    return new TimeQuantifiedConstraint(formula, maxtime);
  }

  public InternalFormula getCompleteFormula() {
    return formula;
  }

  /** Applies every instance that is not done yet; an instance is done unless it asks to be applied again. */
  public boolean apply(Interpretation I) throws ContradictionException, NotWFFException {
    boolean changed = false;
    try {
      // Runs 0..maxtime+1 inclusive, matching the size given to done.
      for (int t = 0; t <= maxtime + 1; t++) {
        if (done.contains(t)) continue;
        variable.bind(t);
        // Reset before each instance, so a request from one time point does not keep another from
        // being marked done.
        I.applyAgain = false;
        changed |= body.apply(I, true);
        if (!I.applyAgain) done.set(t, true);
      }
    } finally {
      // Unbinds the variable even when an instance throws. Instances finished before the throw
      // stay done.
      variable.stoploop();
    }
    return changed;
  }

  /** Applies the instance at t; sets I.applyAgain to whether it must be applied again. */
  public boolean apply(Interpretation I, int t) throws ContradictionException, NotWFFException {
    // Reset before the early return, so a skipped time point reports no need to apply again.
    I.applyAgain = false;
    if (t < 0 || t > maxtime + 1 || done.contains(t)) return false;
    boolean changed;
    try {
      variable.bind(t);
      changed = body.apply(I, true);
    } finally {
      variable.stoploop();
    }
    // Reached only if body.apply did not throw, so a failed instance stays undone.
    if (!I.applyAgain) done.set(t, true);
    return changed;
  }

  public boolean alldone() {
    return done.full();
  }

  /** Looks for a split point among the instances that are not done. */
  public boolean findSplit(Interpretation I, SplitPointEvaluator evaluator) throws NotWFFException {
    try {
      for (int t = 0; t <= maxtime + 1; t++) {
        if (done.contains(t)) continue;
        variable.bind(t);
        // Stops at the first instance that offers a split; finally still unbinds the variable.
        if (body.findSplit(I, evaluator)) return true;
      }
      return false;
    } finally {
      variable.stoploop();
    }
  }

  public String scenarioString(boolean verbose) {
    return "constr " + formula.toString(verbose);
  }

  /** The statement together with the time points that remain to be applied. */
  public String scenarioStringWithTime(boolean verbose) {
    // A copy is negated, so the done record itself is unchanged.
    BooleanIntervalMap remaining = new BooleanIntervalMap(done);
    remaining.negate();
    return scenarioString(verbose) + " remaining " + remaining;
  }

  public void appendtex(StringBuffer sb) {
    formula.appendtex(sb);
  }

  public String toString() {
    return scenarioStringWithTime(false);
  }
}
