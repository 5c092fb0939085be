/*
 * Hands out StateTimelines that all read and write the one AbstractState array fixed at
 * construction; function features are refused with ProgramError.
 */
package logic.reasoning;

import logic.base.NormalFeatureExpression;

public class StateTimelineFactory extends TimelineFactory {

	private final AbstractState[] states;

	public Timeline getTimeline(NormalFeatureExpression rft, int efeindex, int maxtime, boolean unknownAfterEnd) {
		if (!rft.feature.isFunction()) {
			return new StateTimeline(rft, efeindex, maxtime, unknownAfterEnd, states);
		} else
			throw new util.ProgramError("No function features are allowed in plans!");
	}

	public StateTimelineFactory(AbstractState[] states) {
		this.states = states;
	}
}
