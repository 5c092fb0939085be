package logic.reasoning;

import logic.base.ContradictionException;
import logic.base.InternalFormula;
import logic.base.NotEvaluableException;
import logic.base.Truth;
import logic.semantics.ConstraintPropagator;

/**
 * Answers whether a formula follows from the models of an interpretation set.
 */
public final class Query {

  private Query() {}

  /**
   * TRUE if f holds in every model of the set, FALSE if its negation does, UNKNOWN otherwise. A
   * formula holds in every model of a node when adding its negation to the node leaves no model.
   */
  public static Truth evaluate(InternalFormula f, InterpretationSet s)
    throws NotEvaluableException, StoppedException, MaxoccException {
    boolean follows = true, negationFollows = true;
    // Stops early once neither TRUE nor FALSE can still be the answer.
    for (int i = 0; i < s.nodes.size() && (follows || negationFollows); i++) {
      InterpretationNode node = s.nodes.get(i);
      Truth t = f.evaluate(node.inter);
      // Where the node decides f, only the opposite answer is ruled out.
      if (t == Truth.TRUE) {
        negationFollows = false;
      } else if (t == Truth.FALSE) {
        follows = false;
      } else {
        // Undecided in this node: f follows only if adding its negation leaves no model, and the
        // negation follows only if adding f leaves none.
        if (follows && !refuted(s.context.Propagator, node, f.inegated().simplified())) follows = false;
        if (negationFollows && !refuted(s.context.Propagator, node, f)) negationFollows = false;
      }
    }
    // With no nodes, both flags stay true and the answer is TRUE.
    return follows ? Truth.TRUE : negationFollows ? Truth.FALSE : Truth.UNKNOWN;
  }

  /** Whether the node has no model in which g holds. */
  private static boolean refuted(ConstraintPropagator propagator, InterpretationNode node, InternalFormula g)
    throws NotEvaluableException, StoppedException, MaxoccException {
    InterpretationNode copy = node.deepclone();
    // The constraint goes on the clone, not on the node held by the set.
    copy.addConstraint(g);
    return refuted(propagator, copy);
  }

  private static boolean refuted(ConstraintPropagator propagator, InterpretationNode node)
    throws NotEvaluableException, StoppedException, MaxoccException {
    try {
      propagator.propagate(node, null);
    } catch (ContradictionException e) {
      return true;
    }
    // A consistent node that has no split is itself a model.
    if (node.split == null) return false;
    for (int k = 0; k < node.split.numSplits(); k++) {
      InterpretationNode child;
      try {
        child = node.getChild(k);
      } catch (ContradictionException e) {
        // A child that contradicts when built has no model, so no search is needed.
        continue;
      }
      // One child that is not refuted is enough to give the node a model.
      if (!refuted(propagator, child)) return false;
    }
    return true;
  }
}
