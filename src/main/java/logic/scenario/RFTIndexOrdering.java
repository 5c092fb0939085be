package logic.scenario;

import java.util.Comparator;

import logic.base.NormalFeatureExpression;
import logic.base.TimelineFeature;
import logic.value.Value;

import util.ProgramError;

/**
 * An order on normal feature expressions over timeline features.
 * Expressions with different features are ordered by the offsets of their
 * features.  If the features are the same, the value indexes of the
 * parameters are compared, starting from the last parameter.
 * Expressions over other features cannot be compared.
**/

// orders returns -1 if e1 < e2
public final class RFTIndexOrdering implements Comparator {
  /**
   * Only expressions over TimelineFeature are accepted; any other feature raises ProgramError
   * rather than returning an order.
   */
  public int compare(Object o1, Object o2)
                     throws ClassCastException {
    NormalFeatureExpression nrf1 = (NormalFeatureExpression) o1;
    NormalFeatureExpression nrf2 = (NormalFeatureExpression) o2;
    int i1, i2;

    if (!((nrf1.feature instanceof TimelineFeature) &&
          (nrf2.feature instanceof TimelineFeature))) {
      throw new ProgramError("Called RFTIndexOrdering.execute(" +
          o1 + ", " + o2 + ")");
    }
    if (nrf1.feature != nrf2.feature) {
      // Different features with equal offsets give 1 in both directions, so the order only holds
      // when offsets differ between distinct features.
      return (((TimelineFeature) nrf1.feature).offset <
              ((TimelineFeature) nrf2.feature).offset) ? -1: 1;
    }
    // Walks from the last parameter to the first, so the last parameter is the most significant
    // key. For indexes (0,2) against (1,1), the last position decides: 2 > 1 gives 1.
    for (int k = nrf1.feature.arity - 1; k >= 0; k--) {
      // Each parameter must be a Value; its index is taken within the sort declared at the same
      // position of the feature.
      i1 = ((Value)nrf1.parameters[k]).getindex(nrf1.feature.sorts[k]);
      i2 = ((Value)nrf2.parameters[k]).getindex(nrf2.feature.sorts[k]);
      if (i1 < i2) return -1;
      if (i1 > i2)  return 1;
    }
    return 0;
  }
}
