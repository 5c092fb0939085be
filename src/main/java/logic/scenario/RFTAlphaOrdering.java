package logic.scenario;

import java.util.Comparator;

import logic.base.NormalFeatureExpression;

/**
 * A total order on normal feature expressions of a scenario.
 * Given two expressions rf1 and rf2 with different features, they are
 * ordered alphabetically by the symbols of their features.  If the features
 * are the same, the string forms of their parameters are compared in turn.
**/

// orders returns -1 if e1 < e2
public final class RFTAlphaOrdering implements Comparator {
  /**
   * Casts both arguments, so anything other than a NormalFeatureExpression throws
   * ClassCastException. Features are compared by identity, then by symbol text.
   */
  public int compare(Object o1, Object o2)
                     throws ClassCastException {
    NormalFeatureExpression nrf1 = (NormalFeatureExpression) o1;
    NormalFeatureExpression nrf2 = (NormalFeatureExpression) o2;
    int state;
    if (nrf1.feature != nrf2.feature)
      return nrf1.feature.symbol.compareTo(nrf2.feature.symbol);
    // Runs over the arity of the first expression only; the features are equal here, so both
    // parameter arrays have that length.
    for (int k=0, n=nrf1.arity(); k<n; k++) {
      // Compares parameter strings lexically, so "10" sorts before "9".
      if ((state = nrf1.parameters[k].toString().
           compareTo(nrf2.parameters[k].toString()))!= 0)
        return state;
    }
    return 0;
  }
}
