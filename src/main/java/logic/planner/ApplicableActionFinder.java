package logic.planner;

import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.reasoning.AbstractState;
import logic.reasoning.Interpretation;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;

/**
 * An action finder that can also apply its action instances to generate a
 * resulting state.
 */
public abstract class ApplicableActionFinder extends AbstractActionFinder {

	/**
	 * Constructs a ApplicableActionFinder.
	 * @param context the ScenarioContext object.
	 * @param law the LawSchema
	 */
	public ApplicableActionFinder(ScenarioContext context, LawSchema law) throws
	NotWFFException{
		// All instance encoding is set up by AbstractActionFinder; this class adds only the
		// abstract apply operations.
		super(context, law);
	}
	
	/**
	 * Takes an initial interpretation, an action instance, and a from and to
	 * cycle, and generates the resulting state.
	 * @param from the first cycle of the action
	 * @param to the last cycle of the action
	 * @return the resulting state
	 */
	public abstract AbstractState apply(Interpretation startinterp, int from,
			int to, AbstractState keepTrueHolder, AbstractState known)
	throws NotWFFException, MultipleValuesTimeException;
	
	/**
	 * Takes a state, an interpretation and a time and applies all side-effects.
	 */
	public abstract void applyAllSideEffects(AbstractState state,
			Interpretation interp, int now) throws NotWFFException,
			MultipleValuesTimeException;
}
