/*
 * Contract for propagating constraints on one interpretation node, with progress reported through
 * StatusInfo and contradiction, stop requests and other failures signalled by exceptions.
 */
package logic.semantics;

import logic.base.ContradictionException;
import logic.base.NotEvaluableException;
import logic.reasoning.InterpretationNode;
import logic.reasoning.MaxoccException;
import logic.reasoning.StoppedException;

import util.StatusInfo;

/**
 * This interface defines the propagation of one node.
 *
 */
public interface ConstraintPropagator { 
    public void propagate(InterpretationNode node, StatusInfo info) throws NotEvaluableException, ContradictionException, StoppedException, MaxoccException;
}
