package logic.reasoning;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import logic.base.ContradictionException;
import logic.base.InternalFormula;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;

/**
 * A node of the search tree: one partial model, its own occlusion state, the split decisions
 * taken on the way from the root and the next split. Subclasses hold the remaining constraints.
 */
public abstract class InterpretationNode implements Serializable {

  /** The partial interpretation of this node. */
  public final Interpretation inter;

  /** This node's own occlusion state, which propagation changes in place; null if none. */
  public final OcclusionDefinition occdef;

  /** The best split found for this node, or null. */
  public SplitPoint split;

  /** The split decisions on the path from the root. */
  public final SplitPath splitpath;

  /** The goodness of the split that made this node; the threshold of the next split search. */
  public int previousGoodness;

  /** Propagated, and no split left: the node is a model. */
  public boolean isFinal;

  /** Returns a node of the same class around i, with no constraints. */
  public abstract InterpretationNode getSimilarNodeForInterpretation(Interpretation i);

  /** Returns a deep copy of this node. */
  public abstract InterpretationNode deepclone();

  /** Returns the number of remaining constraints. */
  public abstract int numConstraints();

  /** Returns a copy of this node with alternative i of its split applied, not yet propagated. */
  public abstract InterpretationNode getChild(int i) throws ContradictionException;

  /** Returns the remaining formulas as text. */
  public abstract String formulaString(boolean full);

  /** Writes the remaining constraints and the occlusion state. */
  public abstract void writeInterpretation(DataOutputStream stream, boolean fullmeaning) throws IOException;

  /** Adds a constraint to this node. */
  public abstract void addConstraint(InternalFormula f);

  /** The root node of a scenario: an interpretation in which nothing is known yet. */
  protected InterpretationNode(ScenarioContext ctx, InternalScenario scen, OcclusionDefinition occ) {
    // The root starts from a fresh TimelineInterpretation of the context, in which nothing is
    // known yet.
    this(ctx, scen, occ, new TimelineInterpretation(ctx));
  }

  /** A root node around the given interpretation, which is not copied. */
  protected InterpretationNode(ScenarioContext ctx, InternalScenario scen, OcclusionDefinition occ, Interpretation inter) {
    // The interpretation is kept as given, so the caller must not hand the same one to another
    // node.
    this.inter = inter;
    // Each node gets its own occlusion state, because propagation changes it in place.
    occdef = occ == null ? null : new OcclusionDefinition(occ);
    splitpath = new SplitPath();
    split = null;
    previousGoodness = 0;
    isFinal = false;
  }

  /** A deep copy of node. */
  protected InterpretationNode(InterpretationNode node) {
    // The copy gets its own interpretation, so propagating it leaves node unchanged.
    inter = node.inter.deepclone();
    occdef = node.occdef == null ? null : new OcclusionDefinition(node.occdef);
    splitpath = new SplitPath(node.splitpath);
    // The split is shared with node, not copied.
    split = node.split;
    previousGoodness = node.previousGoodness;
    isFinal = node.isFinal;
  }

  /** A node like node around another interpretation, with no split. */
  protected InterpretationNode(InterpretationNode node, Interpretation newinter) {
    inter = newinter;
    occdef = node.occdef == null ? null : new OcclusionDefinition(node.occdef);
    // The split path is copied, so decisions added to the copy do not reach node.
    splitpath = new SplitPath(node.splitpath);
    // The new interpretation has not been searched, so there is no split. It is not final, since
    // it has not been propagated.
    split = null;
    previousGoodness = node.previousGoodness;
    isFinal = false;
  }
}
