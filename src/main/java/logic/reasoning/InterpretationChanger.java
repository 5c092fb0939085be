package logic.reasoning;

import logic.base.NormalFeatureExpression;

/** An interface for observing Interpretation changes */
public interface InterpretationChanger {
  /** 
   * A single change has been made, for a given FeatureExpression.
   */
  public void step(String stepprefix, NormalFeatureExpression affe);
  /**
   * Sets a prefix separately from the one step receives with each call.
   */
  public void setStepPrefix(String stepprefix);
}
