package logic.semantics.domainorder;

import logic.base.NotWFFException;
import logic.reasoning.Interpretation;
import logic.scenario.ScenarioContext;
import logic.value.ArithmeticDomain;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

// This feature represents the absolute value of its parameter,
// which is a number according to ArithmeticDomain semantics.
public class AbsFeature extends ArithmeticFeature {

  /**
   * The argument index plus offset gives the signed number, which is negated if negative and
   * mapped back to an index. For example, with offset -3, index 1 is -2, becomes 2, and maps to
   * index 5.
   */
  public Value evalvalue_feature(int time, Interpretation in, HasValue[] parameters) throws NotWFFException {
    Value v;
    // [feature] [value] d -> argdomain
    if ((v = parameters[0].evalvalue(time, in)) == null) return null;
    int index = v.getindex(argdomain);
    index += offset;
    if (index < 0) index = -index;
    index -= offset;
    // The constructor gives argument and result the same domain, so the index found in argdomain
    // is also valid in domain.
    return (domain.get(index));
  }

  /**
   * Computes the same mapping as evalvalue_feature, but only when the argument is a constant in
   * the scenario; otherwise it returns null.
   */
  public Value tryevalconstant_feature(ScenarioContext context, HasValue[] parameters) throws NotWFFException {
    Value v;
    // [feature] [value] d -> argdomain
    if ((v = parameters[0].tryevalconstant(context)) == null) return null;
    int index = v.getindex(argdomain);
    index += offset;
    if (index < 0) index = -index;
    index -= offset;
    return (domain.get(index));
  }

  /**
   * Adds every possible absolute value for each run of possible argument values. Runs are found
   * through contains(i) and getend(), and i then jumps past the end of each run.
   */
  protected void addvalues_feature(ValueSet result, int time, Interpretation in, HasValue[] parameters) throws NotWFFException {
    // Get possible values of the argument
    ValueSet values = parameters[0].evalvalues(time, in, argdomain);

    // Add all the possible values to the result
    int nstart, nend, pstart, pend;
    for (int i = 0; i < domainsize; ) {
      // Each run of possible argument values [i, end of run] maps to
      // a range of possible result values
      if (values.contains(i)) {
        // Add the range

        nstart = -(i + offset);
        nend = values.getend() + offset;
        pstart = i + offset;
        pend = values.getend() + offset;

        // Which branch applies depends on the sign of the run's endpoints after the offset is
        // added.
        if (pend <= 0) {
          // Only the negative range
          result.add(-(nend + offset), nstart - offset);

        } else if (pstart <= 0) {
          // Both ranges
          nend = (nstart > pend) ? nstart : pend;
          result.add(-offset, nend - offset);

        } else {
          // Only the positive range
          result.add(pstart - offset, pend - offset);

        }
      }

      // Skips to the index just after the run reported by the last contains() call, so each run is
      // visited once.
      i = values.getend() + 1;
    }
  }
  //end addvalues_feature

  public AbsFeature(String funcsymbol, ValueDomain domain)
  throws IllegalArgumentException {
  // Argument and result share one domain, so every result index must fit in it.
  super(funcsymbol, new ValueDomain[] {domain}, domain);

    // This feature can only work when the value returned is
    // also a number according to ArithmeticDomain semantics.
    if (domain instanceof ArithmeticDomain) {
      int min = ((ArithmeticDomain)domain).getMin();
      int max = ((ArithmeticDomain)domain).getMax();
      // Rejects domains whose most negative value has an absolute value of at least max. For
      // example, -3..5 is accepted and -5..5 is rejected.
      if (min < 0 && -min >= max)
        throw new IllegalArgumentException(
          "Can only create an absolute value feature for value domains "+
          "where min>=0 or abs(min)<max."
        );
    }
  }
}
