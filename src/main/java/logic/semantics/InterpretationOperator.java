package logic.semantics;

import logic.reasoning.Interpretation;

import util.application.ApplicationFrame;

/**
 * This class provides some operations specific to the chosen scenario.
 *
 */
public interface InterpretationOperator {
public String[] getInterpretationOperatorNames();
/**
 * no indexes the array returned by getInterpretationOperatorNames().
 */
public void applyInterpretationOperator(int no, Interpretation i, ApplicationFrame frame);
}
