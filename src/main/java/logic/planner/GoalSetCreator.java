/*
 * Turns the scenario's goal constraints into goal interpretations by propagating them into one
 * undefined state at time 0 until nothing changes. If every constraint is absorbed, the single
 * resulting interpretation is returned. Otherwise the remaining constraints are split by the
 * propagator, and each node left after expansion gives one interpretation.
 */
package logic.planner;

import logic.base.TimelineFeature;
import logic.container.ArrayConstraint;
import logic.container.ArrayTQConstraint;
import logic.reasoning.AbstractState;
import logic.reasoning.CanonicalSets;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationNode;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.reasoning.StateInterpretation;
import logic.reasoning.UndefinedSetState;
import logic.scenario.Constraint;
import logic.scenario.InternalScenario;
import logic.scenario.ScenarioContext;
import logic.semantics.defaultpropagator.InterpretationNodeStandard;
import logic.semantics.defaultpropagator.StandardPropagationMethod;
import logic.time.TemporalVariable;

public class GoalSetCreator {
	/**
	 * create goal set
	 */

	public static Interpretation[] createGoalSet(ScenarioContext context, InternalScenario scenario, byte[] findex,
			TimelineFeature[] Fluent, CanonicalSets csets) throws Exception {
		long millis = System.currentTimeMillis();
		AbstractState[] states;
		states = new AbstractState[] { new UndefinedSetState(context, findex, Fluent, csets.getSets()) };
		ArrayConstraint goalconstraints = new ArrayConstraint();
		for (int c = 0, size = scenario.goalconstraints.size(); c < size; c++) {
			// Copies are made because satisfied constraints are removed from this list during
			// propagation.
			goalconstraints.add(new Constraint(scenario.goalconstraints.get(c)));
		}
		StateInterpretation intr = new StateInterpretation(context, states);
		int endconstraints = goalconstraints.size();
		int index = 0;
		// The horizon is 1 and t is bound to 0, so the constraints are evaluated against the
		// single state.
		context.maxtime = 1;
		intr.maxtime = 1;
		TemporalVariable time = TemporalVariable.getCanonical("t", context);
		time.bind(0);
		while (true) {
			boolean change = false;
			// A constraint that does not request another application is dropped, and c stays put
			// because the next constraint has moved into its slot.
			for (int c = 0; c < endconstraints;) {
				intr.applyAgain = false;
				change |= goalconstraints.get(c).apply(intr);
				if (intr.applyAgain) {
					c++;
					index++;
				} else {
					goalconstraints.remove(c);
					endconstraints--;
				}
			}
			// Passes repeat until none of them changes the state.
			if (change)
				continue;
			if (endconstraints == 0) {
				if (csets != null)
					states[0].canonicalizeIncludingFull(csets);
				return new Interpretation[] { intr };
			} else {
				System.out.println("Warning:  Disjunctive goal");
				// goal not unique: split it into several interpretations
				InterpretationNode node = new InterpretationNodeStandard(context, scenario, null, goalconstraints,
						new ArrayTQConstraint(), intr);
				InterpretationSet set = new InterpretationSet(context, scenario, null, node, 1);
				((StandardPropagationMethod) context.Propagator).findSplit(node, null);
				node.isFinal = false;
				set.containsSplittable = true;
				set.addNode(node);
				ModelSetFinder.expandDestructively(set, null, -2);
				Interpretation[] goalIntr = new Interpretation[set.nodes.size()];
				for (int c = 0; c < set.nodes.size(); c++) {
					goalIntr[c] = set.nodes.get(c).inter;
				}
				return goalIntr;
			}
		}
	}
}
