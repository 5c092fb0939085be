package logic.base;

import logic.value.HasValue;
import logic.value.ValueDomain;

/**
 * A term that denotes a fluent: what may stand as the fluent of Holds, Occlude and Observe and on
 * either side of a fluent equality. Feature expressions and fluent variables are fluent terms.
 */
public abstract class FluentTerm implements HasValue {

  /** The value domain of the fluent. */
  public abstract ValueDomain getDomain();
}
