package logic.planner;

import java.util.ArrayList;
import java.util.List;

import logic.base.LogicFormula;
import logic.base.LogicQuantified;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.Truth;
import logic.base.UnboundVariableException;
import logic.container.ArrayIF;
import logic.container.ArrayVar;
import logic.reasoning.Interpretation;
import logic.scenario.InstantiatedScenario;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.value.HasValueArray;
import logic.value.Value;
import logic.value.ValueDomain;

import util.ProgramError;
import util.container.ArrayInt;

/**
 * An action finder that evaluates the preconditions taken from the definition
 * of the action for every possible combination of arguments.
 */
public class ActionFinder extends AbstractActionFinder {
	
	/**
	 * A HasValueArray for every possible combination of arguments of the
	 * action, indexed by instance.
	 */
	private final HasValueArray[] possibleActualArgs = new HasValueArray[instances];

	/** The conditions imposed by the definitions of the action. */
	private final ArrayIF conditions = new ArrayIF();
	
	/**
	 * Gets the actual args of the index-th action instance in this.
	 */
	public HasValueArray getActualArgs(int index) {
		// The index is an instance number from 0 to instances-1, in the same order as the decoding
		// in AbstractActionFinder.
		return possibleActualArgs[index];
	}

	public ArrayInt getApplicableInstances(Interpretation interp, int now)
	throws NotWFFException, MultipleValuesTimeException {
		ArrayInt applicableactions = new ArrayInt();
		// The start variable is bound to the current cycle while the conditions are evaluated.
		start.bind(now);
		try {
			for (int i = 0; i < instances; i++) {
				HasValueArray args_this = possibleActualArgs[i];
				// The variables are rebound for every instance
				for (int j = 0, a = args.length; j < a; j++) {
					// Bind the ActualArg's to all of the variables of args
					args[j].bind((Value) args_this.get(j));
				}
				// Evaluate the conditions
				for (int j = 0, count = conditions.size(); j < count; j++) {
					try {
						Truth condval = conditions.get(j).evaluate(interp);
						if (condval==Truth.TRUE) {
							applicableactions.add(i);
						} else if (condval==Truth.UNKNOWN) {
							// Conditions are expected to evaluate to TRUE or FALSE only; UNKNOWN
							// aborts the whole search.
							throw new ProgramError("Shouldn't happen, "
									+ "should it?");
						}
					} catch (UnboundVariableException x) {
						// The failing formula is printed before the exception is rethrown, for
						// diagnosis.
						System.out.println("Error in formula: "
								+ conditions.get(j));
						throw x;
					}
				}
			}
		} finally {
			// Unbind the variables
			start.bind(-1);
			// The finally block unbinds start and every argument even when evaluation throws, so
			// no binding leaks into later evaluations.
			for (int i = 0, a = args.length; i < a; i++) {
				args[i].bind(null);
			}
		}
		return applicableactions;
	}
	
	/**
	 * Creates possibleActualArgs recursively.  Once a value has been chosen
	 * for every domain, the collected arguments are stored in
	 * possibleActualArgs.  Otherwise, it loops through the current domain, and
	 * with each value, copies the arguments collected so far, appends the
	 * value, and passes this on to the recursive call.  The initial call starts
	 * with an empty HasValueArray.
	 */
	private void createPossibleActualArgs(ValueDomain[] args)
	throws NotWFFException {
		createPossibleActualArgs(args, new HasValueArray(), 0, 0);
	}
	
	private int createPossibleActualArgs(ValueDomain[] args, HasValueArray
			possibleArgs, int i, int index)
	throws NotWFFException {
		if (i == args.length) {
			// The recursion visits the last domain innermost, matching the last-varies-fastest
			// offsets, so slot index holds the arguments that the instance index decodes to.
			possibleActualArgs[index++] = possibleArgs;
			return index;
		} else {
			for (int j = 0; j < args[i].size(); j++) {
				// Each branch copies the prefix, so sibling combinations share no mutable array.
				HasValueArray possibleargs = new HasValueArray(possibleArgs);
				possibleargs.add(args[i].get(j));
				index = createPossibleActualArgs(args, possibleargs, i+1,
						index);
			}
			return index;
		}
	}
	
	/**
	 * Converts the preconditions of the simple changes in the definition
	 * <code>effect</code>, wrapped in the quantifiers of each change, into
	 * internal formulas and adds them to <code>conditions</code>.
	 * @throws NotWFFException
	 */
	private void createConditions(ScenarioContext context, LogicFormula
			effect, ArrayVar quantifiedvars)
	throws NotWFFException {
		List simpleChanges = new ArrayList();
		InstantiatedScenario.separateConjunctions(effect, simpleChanges);
		for (int i = 0, c = simpleChanges.size(); i < c; i++) {
			InstantiatedScenario.SimpleChange simple =
				(InstantiatedScenario.SimpleChange) simpleChanges.get(i);
			LogicFormula condition = InstantiatedScenario.
				getPrecondOfDepcon(simple.changeFormula);
			// Prepend the conditions with the quantifiers
			for (int j = 0, limit = simple.quantifiers.size(); j < limit; j++)
			{
				// Wraps the condition in each quantifier of the change in turn, so the last
				// quantifier in the list ends up outermost.
				condition = new LogicQuantified(EXISTENTIAL,
						simple.quantifiers.get(j),
						condition);
			}
			// toInternal receives the start, end and argument variables, which are bound at
			// evaluation time rather than quantified.
			conditions.add(condition.toInternal(context, true,
					quantifiedvars));
		}
	}
	
	// Constructor
	public ActionFinder(ScenarioContext context, LawSchema law) throws
	NotWFFException {
		super(context, law);
		
		// Create possibleActualArgs from the sorts
		createPossibleActualArgs(action.sorts);
		
		ArrayVar quantifiedvars = new ArrayVar();
		// The order start, end, then the args mirrors the variables bound in
		// getApplicableInstances.
		quantifiedvars.add(law.getStart());
		quantifiedvars.add(law.getEnd());
		for (int i = 0; i < args.length; i++) {
			quantifiedvars.add(args[i]);
		}
		// Create conditions ArrayIF
		createConditions(context, law.getDefinition(), quantifiedvars);
	}
}
