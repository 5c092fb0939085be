package logic.planner;

import java.util.Arrays;

import logic.base.Constants;
import logic.base.MultipleValuesTimeException;
import logic.base.NormalFeatureExpression;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.base.UnboundVariableException;
import logic.reasoning.Interpretation;
import logic.scenario.Action;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.time.TemporalVariable;
import logic.value.HasValue;
import logic.value.NormalValueDomain;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueVariable;

import util.ProgramError;
import util.ToStringComparator;
import util.container.ArrayInt;

/**
 * A generator for ActionInstances from a LawSchema.  Every combination of
 * argument values of the action is identified by a single instance index;
 * the value of the i-th argument is found at
 * <code>(instance / offsets[i]) % sizes[i]</code> in the i-th sorted domain.
 */
public abstract class AbstractActionFinder implements Constants {

	/** Empty ArrayInt, as a buffer. */
	static final ArrayInt nothing = new ArrayInt();
	/** ArrayInt with {0}, as a buffer. */
	static final ArrayInt onlyzero = new ArrayInt(0);
	
	/** The start of the ActionFinder, as a TemporalVariable. */
	final TemporalVariable start;
	/** The end of the ActionFinder, as a TemporalVariable. */
	final TemporalVariable end;
	/** The action that this finder finds, with parameters. */
	final Action action;
	/** The list of sorts of the action. */
	final ValueDomain[] sorts;
	/** An array of ValueVariables representing the arguments of the Action. */
	final ValueVariable[] args;
	/** The offsets for each argument when creating all action instances. */
	final int[] offsets;
	/** The sizes of the domain for each argument of the action. */
	final int[] sizes;
	/** If there are side effects, this should be true. */
	boolean hasSideEffects;
	/** The total number of action instances. */
	final int instances;
	/** The sorted values of the domain of each argument. */
	final Value[][] domains;

	/** Creates the args, offsets, and sizes array. */
	public void createArgsOffsetsSizes(LawSchema law) {
		// Relies on law.getArgs() listing at least args.length entries in the action's argument
		// order; a null argument list gives args length 0, so this loop never runs.
		for (int i = 0; i < args.length; i++) {
			args[i] = (ValueVariable)law.getArgs().get(i);
		}
		// Offsets are filled from the last argument backwards, so the last argument varies
		// fastest. With sizes {2, 3} this gives offsets {3, 1}, and instance 4 decodes to (4/3)%2
		// = 1 and (4/1)%3 = 1.
		for (int i = 0, offset = 1; i < args.length; i++) {
			offsets[args.length-1-i] = offset;
			// Assumes sorts has at least args.length entries; the decoding in actionAndArgsString
			// and getArg indexes offsets and sizes by the position in domains.
			sizes[args.length-1-i] = sorts[args.length-1-i].size();
			offset *= sizes[args.length-1-i];
		}
	}
	
	/** Returns size. */
	public final int getSize() {
		return instances;
	}

	/** Returns action. */
	public final Action getAction() {
		return action;
	}
	
	/**
	 * Gets the action and args string of the given instance.
	 */
	public String actionAndArgsString(int instance, boolean fullinfo) {
		StringBuffer temp = new StringBuffer();
		// With no arguments only the action name is written, with no empty parentheses.
		if (domains.length == 0) {
			temp.append(action);
		} else {
			temp.append(action);
			int count = domains.length;
			if (count != 0) {
				temp.append("(");
				for (int i = 0; i < count; i++) {
					if (i != 0) {
						temp.append(", ");
					}
					// Decodes the value of the i-th argument from the instance index, using the
					// same formula as ActionInstance.getArg.
					temp.append(domains[i][(instance/offsets[i])%sizes[i]].
							toString(fullinfo));
				}
				temp.append(")");
			}
		}
		return temp.toString();
	}
	
	public class ActionInstance {
		/** The from and to times of the action. */
		public final int from, to;
		/** The instance in the domains. */
		public final int instance;
		/** Calls AbstractActionFinder.this.actionAndArgsString(instance, false). */
		public String toString() {
			// Uses the short string form, with fullinfo set to false.
			return actionAndArgsString(false);
		}
		public String actionAndArgsString(boolean fullinfo) {
			return AbstractActionFinder.this.actionAndArgsString(instance,
					fullinfo);
		}
		/** Gets the Name of the action. */
		public String getActionName() {
			return action.toString();
		}
		/** Gets the argument of this ActionInstance bound to the i-th
		 * argument of the action. */
		public Value getArg(int i) {
			// The index stays within domains[i] as long as sizes[i] equals the length of
			// domains[i], which holds when both come from the same sort.
			return domains[i][(instance/offsets[i])%sizes[i]];
		}
		/** Constructs an ActionInstance with the given from, to and instance. */
		public ActionInstance(int from, int to, int instance) {
			this.from = from;
			this.to = to;
			this.instance = instance;
		}
	}
	
	/**
	 * An occurrence always spans exactly one cycle, from time to time+1.
	 */
	public final ActionInstance getOccurrence(int time, int instance) {
		return new ActionInstance(time, time+1, instance);
	}

	/**
	 * Returns an array of ints, to be used to find applicable actions.
	 * @param interp the interpretation to evaluate.
	 * @param now the current cycle.
	 * @return the indices of the instances that are applicable in the
	 * interpretation at cycle "now".
	 */
	public abstract ArrayInt getApplicableInstances(Interpretation interp,
			int now) throws NotWFFException, MultipleValuesTimeException;
	
	/**
	 * Creates for every sort an array of its values.  Values of sorts that are
	 * not NormalValueDomains are sorted by their string form; a
	 * NormalValueDomain supplies its own sorted array.
	 */
	public static Value[][] createDomains(ValueDomain[] sorts) {
		Value[][] domains = new Value[sorts.length][];
		for (int i = 0; i < sorts.length; i++) {
			// Other domains are copied and sorted by their string form, so the instance order does
			// not depend on the order the domain returns its values in.
			if (!(sorts[i] instanceof NormalValueDomain)) {
				Value[] domain = new Value[sorts[i].size()];
				for (int j = 0, size = sorts[i].size(); j < size; j++) {
					domain[j] = sorts[i].get(j);
				}
				Arrays.sort(domain, new ToStringComparator());
				domains[i] = domain;
			} else {
				domains[i] = ((NormalValueDomain)sorts[i]).sortedarray;
			}
		}
		return domains;
	}

	/** Calculate index directly out of the feature expression when all values
	 * are fixed.
	 * @return -1 if the value of any parameter is not determined
	 */
	final static int getindex(NormalFeatureExpression f, int now,
			Interpretation interp) {
		int arity = f.arity();
		// A feature without parameters maps straight to its base offset.
		if (arity == 0) {
			return ((TimelineFeature)f.feature).offset;
		}
		try {
			TimelineFeature feat = (TimelineFeature) f.feature;
			int[] offsets = feat.offsets;
			int index = feat.offset;
			// The parameters of the feature expression
			HasValue[] params = f.parameters;
			for (int i = 0; i < arity; i++) {
				Value val = params[i].evalvalue(now, interp);
				// If the value is not determined, it's UNKNOWN.
				if (val == null) {
					// When a parameter has no value yet, no single index exists, so -1 is returned
					// instead of a partial sum.
					return -1;
				}
				// Each parameter's value index, taken within the feature's i-th sort, is weighted
				// by that parameter's offset in the feature.
				index += offsets[i] * val.getindex(f.feature.sorts[i]);
			}
			return index;
		} catch (UnboundVariableException x) {
			// Checked exceptions are rethrown as ProgramError, so callers of getindex declare no
			// exceptions.
			throw new ProgramError("Unbound variable in "
					+ "ActionFinder.getindex()\n" + x);
		} catch (NotWFFException x) {
			throw new ProgramError("Not well-formed formula in "
					+ "ActionFinder.getindex()\n" + x);
		}
	}

	public AbstractActionFinder(ScenarioContext context, LawSchema law) throws
	NotWFFException {
		start = law.getStart();
		end = law.getEnd();
		// Define args
		args = new ValueVariable[law.getArgs() == null ? 0 : 
			law.getArgs().size()];
		action = law.getAction();
		sorts = action.sorts;
		// Computed from sorts rather than from args, so it is 1 when the action has no sorts.
		instances = ActionFinderTools.getTotalDomainSize(sorts);
		offsets = new int[args.length];
		sizes = new int[args.length];
		// Domains must exist before createArgsOffsetsSizes runs, because subclasses may read all
		// of these fields.
		domains = createDomains(sorts);
		// Runs last because it fills the args, offsets and sizes arrays created above.
		createArgsOffsetsSizes(law);
	}
}
