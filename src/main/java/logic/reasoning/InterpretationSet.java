package logic.reasoning;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import logic.container.ArrayIN;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;
import logic.semantics.defaultpropagator.InterpretationNodeStandard;

/**
 * The set of models of a scenario as far as it has been computed: the initial node and the
 * current leaves of the search tree (models, and nodes that can still be split).
 */
public class InterpretationSet implements Serializable {

  public final ScenarioContext context;

  public final InternalScenario internal;

  /** The occlusion definition as computed, before any propagation; may be null. */
  public final OcclusionDefinition occdef;

  /** The root of the search: the first approximation of the set of models. */
  public final InterpretationNode initial;

  /** The current leaves, in split order. */
  public final ArrayIN nodes;

  public final int maxtime;

  /** Expansion depth. */
  public int level;

  /** Milliseconds spent finding the models of this set. */
  public long millis;

  /** Branches closed by a contradiction. */
  public int contradictions;

  /** No model exists. */
  public boolean inconsistent;

  /** Some node can still be expanded. */
  public boolean containsSplittable;

  /** The set of a scenario, with its initial node not yet propagated. */
  public InterpretationSet(ScenarioContext context, InternalScenario internal, OcclusionDefinition occdef) {
    // A factory in the context chooses the node class. Without one, the standard node is used. The
    // level starts at 0.
    this(context, internal, occdef,
         context.NodeFactory != null ? context.NodeFactory.createInitialNode(context, internal, occdef)
                                     : new InterpretationNodeStandard(context, internal, occdef),
         0);
  }

  /** A set that starts from the given node, with no nodes yet. */
  public InterpretationSet(ScenarioContext context, InternalScenario internal, OcclusionDefinition occdef,
                           InterpretationNode initial, int level) {
    this.context = context;
    this.internal = internal;
    this.occdef = occdef;
    this.initial = initial;
    this.level = level;
    nodes = new ArrayIN();
    // maxtime is read from the context once, at construction.
    maxtime = context.maxtime;
  }

  /** A copy with its own list of nodes; the nodes themselves are shared. */
  InterpretationSet(InterpretationSet set) {
    context = set.context;
    internal = set.internal;
    occdef = set.occdef;
    initial = set.initial;
    // The copy gets its own list, so adding leaves the original set's list unchanged. Both sets
    // share the node objects.
    nodes = new ArrayIN(set.nodes);
    maxtime = set.maxtime;
    level = set.level;
    millis = set.millis;
    contradictions = set.contradictions;
    inconsistent = set.inconsistent;
    containsSplittable = set.containsSplittable;
  }

  public void addNode(InterpretationNode node) {
    nodes.add(node);
    // With the or-assignment, containsSplittable only turns true. Adding a final node never clears
    // it.
    containsSplittable |= !node.isFinal;
  }

  /** The least interpretation that covers the interpretations of all nodes. */
  public Interpretation leastUpperBound() {
    // This needs at least one node. The first interpretation is copied, so building the bound
    // leaves the nodes unchanged.
    Interpretation lub = nodes.get(0).inter.deepclone();
    for (int i = 1; i < nodes.size(); i++) {
      lub.makeLeastUpperBound(nodes.get(i).inter);
    }
    return lub;
  }

  /** Writes each node: its number, its split path, its interpretation and, if full, its constraints. */
  public void writeInterpretations(DataOutputStream out, boolean full) throws IOException {
    for (int i = 0; i < nodes.size(); i++) {
      InterpretationNode node = nodes.get(i);
      // Nodes are numbered from 1. writeBytes writes only the low byte of each character.
      out.writeBytes("Interpretation " + (i + 1) + " (" + (node.isFinal ? "final" : "not final") + "): "
                     + node.splitpath + "\n");
      out.writeBytes(node.inter.toString());
      out.writeBytes("\n");
      if (full) {
        // With full, the node's remaining constraints and occlusion state follow its
        // interpretation.
        node.writeInterpretation(out, full);
        out.writeBytes("\n");
      }
      out.writeBytes("\n");
    }
  }
}
