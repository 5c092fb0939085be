package logic.reasoning;

import logic.base.NormalFeatureExpression;
import logic.time.TemporalConstant;
import logic.value.Value;
import logic.value.ValueConstant;
import logic.value.ValueSet;

/**

SplitPointEvaluator evaluates possible split points by determining
how good they are, then choosing the splitpoint that's most likely
to be useful.

The "best" splitpoint is chosen based on its goodness. The definition
of goodness is that higher goodness is better.
*/

public class SplitPointEvaluator {

  /**
   * Stays null until some candidate beats the starting goodness.
   */
  SplitPoint best = null; 
  /**
   * Any real goodness above this replaces the initial null best.
   */
  int bestgoodness = -2000000000; // Otherwise unconstrained--but hard cap.
  final int threshold;

  // Method for testing goodness against the best so far,
  // choosing the new splitpoint if necessary. Returns whether
  // the best splitpoint so far reaches the threshold.
  boolean goodenough(SplitPoint curbest) {
    if (curbest.goodness() > bestgoodness) {
      best = curbest; bestgoodness = curbest.goodness();
    }
    // True once the best so far reaches the threshold, which lets the caller stop searching.
    return bestgoodness >= threshold;
  }
  
  // Evaluator methods for SplitPointTemporalConstant (e.g. tag)
  // Returns whether the best splitpoint so far reaches the threshold.
  public boolean goodenough(TemporalConstant T, Interpretation cur) {
    // The static score is checked first so a split point is only built when it would win;
    // otherwise false is returned whatever the current best.
    if (SplitPointTemporalConstant.getGoodness(T, cur) > bestgoodness)
      return goodenough(new SplitPointTemporalConstant(T, cur));
    else
      return false;
  }
  
  // Evaluator methods for SplitPointTemporalComparison (e.g.
  // "tag < 4", "tag = 23")
  // Returns whether the best splitpoint so far reaches the threshold.
  public boolean goodenough(TemporalConstant T, int comp, int limit, Interpretation cur) {
    if (SplitPointTemporalComparison.getGoodness(T, comp, limit, cur) > bestgoodness)
      return goodenough(new SplitPointTemporalComparison(T, comp, limit, cur));
    else
      return false;
  }
  
  // Evaluator method for SplitPointEFE (e.g. feature "N"
  // applied to arg "x" at time 5, meaning Holds(5, N(x)))
  // Returns whether the best splitpoint so far reaches the threshold.
  public boolean goodenough(NormalFeatureExpression EFE, int time, Interpretation cur) {
    // For instance, with a restriction of 4 values and splitpri 1, a candidate scoring -4 replaces
    // a best of -6.
    if (SplitPointEFE.getGoodness(EFE, time, cur) > bestgoodness)
      return goodenough(new SplitPointEFE(EFE, time, cur));
    else
      return false;
  }

  // Evaluator method for SplitPointEFESet (e.g. feature "N"
  // applied to arg "x" at time 5, meaning Holds(5, N(x)),
  // and a restriction set like {Adv, Adj}).
  // Returns whether the best splitpoint so far reaches the threshold.
  public boolean goodenough(NormalFeatureExpression EFE, int time, ValueSet restriction, Interpretation cur) {
    // The restriction set passed here becomes the values of the new split point.
    if (SplitPointEFESet.getGoodness(EFE, time, restriction, cur) > bestgoodness)
      return goodenough(new SplitPointEFESet(EFE, time, restriction, cur));
    else
      return false;
  }

  // Evaluator methods for SplitPointValueConstant.
  public boolean goodenough(ValueConstant V, Interpretation cur) {
    if (SplitPointValueConstant.getGoodness(V, cur) > bestgoodness)
      return goodenough(new SplitPointValueConstant(V, cur));
    else
      return false;
  }

  // Evaluator methods for SplitPointValueComparison.
  public boolean goodenough(ValueConstant V, Value valu, Interpretation cur) {
    if (SplitPointValueComparison.getGoodness(V, valu, cur) > bestgoodness)
      return goodenough(new SplitPointValueComparison(V, valu, cur));
    else
      return false;
  }

  // Returns the best SplitPoint so far.
  public SplitPoint bestSoFar() {
    return best;
  }
  
  // Constructor sets the threshold.
  public SplitPointEvaluator(int t) {
    threshold = t;
  }

}
