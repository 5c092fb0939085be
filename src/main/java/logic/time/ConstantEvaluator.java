package logic.time;

/**
 * Gives the current possible times of temporal constants, for evaluating temporal terms.
 * Interpretations and scenario contexts are evaluators.
 */
public interface ConstantEvaluator {

  /**
   * Returns null when c has no restriction; TemporalConstant reports that as NotWFFException.
   */
  TemporalConstantRestriction getRestriction(TemporalConstant c);
}
