package logic.reasoning;

import java.util.ArrayList;
import java.util.List;

import logic.base.ContradictionException;
import logic.base.GenericContradictionException;
import logic.base.NotEvaluableException;

import util.StatusInfo;

/**
 * Finds the models of an interpretation set: it propagates the initial node with the context's
 * propagator, then splits nodes at their split points and propagates the children, dropping
 * those that contradict.
 */
public final class ModelSetFinder {

  private ModelSetFinder() {}

  /**
   * Propagates the initial node in place; afterwards it is the only node of the set. A
   * contradiction leaves the set inconsistent and empty, and is thrown on.
   */
  public static void propagateInitialInterpretation(InterpretationSet set, StatusInfo status)
    throws ContradictionException, NotEvaluableException, MaxoccException {
    long start = System.currentTimeMillis();
    InterpretationNode node = set.initial;
    // Cleared first, so a contradiction leaves the set empty; the node is added back only after
    // propagation succeeds or is stopped.
    set.nodes.clear();
    try {
      set.context.Propagator.propagate(node, status);
    } catch (ContradictionException e) {
      set.inconsistent = true;
      set.contradictions++;
      set.containsSplittable = false;
      set.millis += System.currentTimeMillis() - start;
      throw e;
    } catch (StoppedException e) {
      // The node stays as far as it was propagated.
    } finally {
      // Runs on every exit, including the rethrown contradiction, so status slot 2 is always
      // cleared.
      if (status != null) status.setshort(2, "");
    }
    set.addNode(node);
    // A node that propagation left not final still has a split point to expand.
    set.containsSplittable = !node.isFinal;
    set.millis += System.currentTimeMillis() - start;
  }

  /**
   * Expands the set in place. create 0 expands nothing; n &gt; 0 stops once n models exist; a
   * negative value splits as far as possible. Throws a contradiction when no model is left.
   */
  public static void expandDestructively(InterpretationSet set, StatusInfo status, int create)
    throws ContradictionException, NotEvaluableException, MaxoccException {
    // Returns before timing starts, so millis and level stay as they were when nothing may be
    // split.
    if (create == 0 || !set.containsSplittable) return;
    long start = System.currentTimeMillis();
    // The depth before expanding; finish() raises level by however much deeper the nodes got.
    int depth = maxDepth(set);
    try {
      expandNodes(set, status, create, false);
    } finally {
      // In finally, so the counters are updated even when the user stops or an exception escapes.
      finish(set, depth, start);
    }
    if (set.nodes.size() == 0) {
      throw new GenericContradictionException("The scenario has no model.");
    }
  }

  /** A new set, one level deeper: each node that is not final is replaced by its children. */
  public static InterpretationSet expandOneLevel(InterpretationSet set, StatusInfo status)
    throws NotEvaluableException, MaxoccException {
    InterpretationSet result = new InterpretationSet(set);
    long start = System.currentTimeMillis();
    int depth = maxDepth(result);
    try {
      expandNodes(result, status, -1, true);
    } finally {
      finish(result, depth, start);
    }
    // Replaces the level that finish() computed: one call counts as one level, however deep the
    // children went.
    result.level = set.level + 1;
    return result;
  }

  /** A new set, expanded until no node can be split or the user stops. */
  public static InterpretationSet expandAllLevels(InterpretationSet set, StatusInfo status)
    throws NotEvaluableException, MaxoccException {
    InterpretationSet result = new InterpretationSet(set);
    long start = System.currentTimeMillis();
    int depth = maxDepth(result);
    try {
      // Each pass splits every node that is not final once. An empty set stops at once, since 0 <
      // 0 is false.
      while (countFinals(result) < result.nodes.size()) {
        if (status != null && status.isStopping()) break;
        expandNodes(result, status, -1, true);
      }
    } finally {
      finish(result, depth, start);
    }
    return result;
  }

  /** A new set, expanded depth first until n more models exist, no node can be split, or the user stops. */
  public static InterpretationSet expandSomeFinals(InterpretationSet set, StatusInfo status, int n)
    throws NotEvaluableException, MaxoccException {
    InterpretationSet result = new InterpretationSet(set);
    long start = System.currentTimeMillis();
    int depth = maxDepth(result);
    try {
      // n counts new models: with 3 finals already and n = 2, expansion stops at 5.
      expandNodes(result, status, countFinals(result) + n, false);
    } finally {
      finish(result, depth, start);
    }
    return result;
  }

  /**
   * Expands the set in place, leftmost first, until it holds the wanted number of models (all of
   * them when negative), no node can be split, or the user stops. Depth first, the children of a
   * node are expanded next; one level only, they are passed over.
   */
  private static void expandNodes(InterpretationSet set, StatusInfo status, int wanted, boolean oneLevel)
    throws NotEvaluableException, MaxoccException {
    int finals = countFinals(set);
    int i = 0;
    // wanted < 0 means no limit on the number of models.
    while (i < set.nodes.size() && (wanted < 0 || finals < wanted)) {
      if (status != null && status.isStopping()) break;
      InterpretationNode node = set.nodes.get(i);
      if (node.isFinal) {
        i++;
        continue;
      }
      // The node is replaced at position i by its children, which keeps leftmost order. With no
      // children left, i already points at the next node.
      set.nodes.remove(i);
      List children = expand(set, node, status);
      for (int k = 0; k < children.size(); k++) {
        InterpretationNode child = (InterpretationNode) children.get(k);
        set.nodes.insert(i + k, child);
        // Counted as children arrive, so the set is not scanned again on each step.
        if (child.isFinal) finals++;
      }
      // Depth first, i stays on the first child so that child is split next. One level skips past
      // all the children.
      if (oneLevel) i += children.size();
      report(set, status);
    }
  }

  /**
   * The propagated children of a node that is not final, in split order: a node without a split
   * (not yet, or not completely, propagated) is propagated itself. Children that contradict are
   * counted and left out; a child whose propagation was stopped is kept as it is.
   */
  private static List expand(InterpretationSet set, InterpretationNode node, StatusInfo status)
    throws NotEvaluableException, MaxoccException {
    List result = new ArrayList();
    List candidates = new ArrayList();
    // No split yet: the node itself is the only candidate and is propagated again.
    if (node.split == null) {
      candidates.add(node);
    } else {
      for (int k = 0; k < node.split.numSplits(); k++) {
        try {
          candidates.add(node.getChild(k));
        } catch (ContradictionException e) {
          set.contradictions++;
        }
      }
    }
    for (int k = 0; k < candidates.size(); k++) {
      InterpretationNode child = (InterpretationNode) candidates.get(k);
      try {
        set.context.Propagator.propagate(child, status);
        result.add(child);
      } catch (ContradictionException e) {
        set.contradictions++;
      } catch (StoppedException e) {
        result.add(child);
      }
    }
    return result;
  }

  private static int countFinals(InterpretationSet set) {
    int finals = 0;
    for (int i = 0; i < set.nodes.size(); i++) {
      if (set.nodes.get(i).isFinal) finals++;
    }
    return finals;
  }

  private static int maxDepth(InterpretationSet set) {
    int depth = 0;
    for (int i = 0; i < set.nodes.size(); i++) {
      depth = Math.max(depth, set.nodes.get(i).splitpath.numsplits);
    }
    return depth;
  }

  private static void report(InterpretationSet set, StatusInfo status) {
    if (status != null) {
      // The level shown is the set's level plus the deepest split path so far.
      status.setshort(0, "Level " + (set.level + maxDepth(set)) + ": " + set.nodes.size() + " nodes, "
                      + countFinals(set) + " final, " + set.contradictions + " contradictions");
    }
  }

  /** Updates the counters of the set after an expansion that started at the given depth and time. */
  private static void finish(InterpretationSet set, int depth, long start) {
    set.containsSplittable = countFinals(set) < set.nodes.size();
    // Grows by the increase in depth and never shrinks.
    set.level += Math.max(0, maxDepth(set) - depth);
    // A set with no nodes left counts as inconsistent.
    set.inconsistent = set.nodes.size() == 0;
    set.millis += System.currentTimeMillis() - start;
  }
}
