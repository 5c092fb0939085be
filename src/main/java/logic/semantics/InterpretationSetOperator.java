package logic.semantics;

import logic.reasoning.InterpretationSet;

import util.application.ApplicationFrame;

/**
 * This class provides some operations specific to the chosen scenario.
 *
 */
public interface InterpretationSetOperator {
public String[] getInterpretationSetOperatorNames();
/**
 * no indexes the array returned by getInterpretationSetOperatorNames().
 */
public void applyInterpretationSetOperator(int no, InterpretationSet i, ApplicationFrame frame);
}
