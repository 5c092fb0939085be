/*
 * Supplies the first interpretation node for planning by building an InterpretationNodePlan from
 * the scenario context, internal scenario and occlusions.
 */
package logic.planner;

import logic.base.NotWFFException;
import logic.reasoning.InterpretationNode;
import logic.scenario.InternalScenario;
import logic.scenario.OcclusionDefinition;
import logic.scenario.ScenarioContext;
import logic.semantics.InterpretationNodeFactory;

import util.ProgramError;

public class PlanNodeFactory implements InterpretationNodeFactory {
    public InterpretationNode createInitialNode(ScenarioContext context, InternalScenario iscenario, OcclusionDefinition occlusions){
	try {
	    return new InterpretationNodePlan(context, iscenario, occlusions);
	} catch (NotWFFException e) {
	    // createInitialNode declares no checked exceptions, so a NotWFFException is rethrown
	    // unchecked as a ProgramError.
	    throw new ProgramError ("Exception in createInitialNode: " + e);
	}
    }
}
