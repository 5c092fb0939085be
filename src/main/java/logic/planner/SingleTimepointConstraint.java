/*
 * Base for constraints that are evaluated at a single index of an interpretation, yielding true or
 * false.
 */
package logic.planner;

import logic.base.Constants;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.reasoning.Interpretation;

public abstract class SingleTimepointConstraint implements Constants {
  public abstract boolean evaluateSimple (Interpretation inter, int index) throws NotWFFException, MultipleValuesTimeException;
  
} // abstract class SingleTimepointConstraint
