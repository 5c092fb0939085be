package logic.base;

import logic.reasoning.Interpretation;

import util.ProgramError;

/**
 * Raised when a formula cannot be given the requested truth value. toString explains the refusal
 * with the evaluation of the formula in the interpretation.
 */
public class FormulaContradictionException extends ContradictionException {

  private final boolean value;
  private final InternalFormula formula;
  private final Interpretation interp;

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    // The description is followed directly by the formula, with no separator added.
    sb.append(getMessage()).append(formula).append("\n");
    sb.append("(should be ").append(value).append(")\n\n");
    // Building the message never throws; a failing description is appended as text.
    try {
      // Only ProgramError is caught; other runtime exceptions still escape from toString.
      formula.addEvaluationDescriptions(sb, false, 0, 3, interp);
    } catch (ProgramError e) {
      sb.append(e);
    }
    return sb.toString();
  }

  public FormulaContradictionException(boolean value, String description,
                                       InternalFormula formula, Interpretation interp) {
    super(description);
    this.value = value;
    this.formula = formula;
    this.interp = interp;
  }
}
