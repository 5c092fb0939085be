/*
 * Picks a FluentTimeline for features that are not functions and a FunctionTimeline, which takes
 * no unknownAfterEnd flag, for functions.
 */
package logic.reasoning;

import logic.base.NormalFeatureExpression;

public class TimelineFactory {
	
	public Timeline getTimeline(NormalFeatureExpression rft, int efeIndex, int maxtime, boolean unknownAfterEnd) {
		if (!rft.feature.isFunction())
			return new FluentTimeline(rft, maxtime, unknownAfterEnd);
		else
			return new FunctionTimeline(rft, maxtime);
	}
}
