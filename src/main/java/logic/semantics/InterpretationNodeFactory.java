package logic.semantics;

import logic.reasoning.InterpretationNode;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;

/**
 * Factory for the initial interpretation node used by a semantic
 * attachment's propagator.
 *
 */
public interface InterpretationNodeFactory {
   /**
    * Builds the root node of the search; it takes the same arguments as
    * InterpretationNodeStandard's three-argument constructor.
    */
   public InterpretationNode createInitialNode(ScenarioContext ctx, InternalScenario scen, OcclusionDefinition occ);
}
