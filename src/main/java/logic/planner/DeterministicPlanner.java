/*
 * Searches forward from an initial state for a sequence of action occurrences that reaches the
 * goal, either depth-first or breadth-first. makePlan keeps a work list of nodes. Each node holds
 * the applicable instances of one action at one time point. Taking an instance extends the shared
 * states array through createStateSequence. The new final state is then dropped if it was seen
 * before or if control rules or modal progression fail; otherwise it is tested against the goal. A
 * state that passes but is not a goal gets one child node per action with applicable instances.
 * The StateInterpretation, the states array and context.maxtime are shared by all nodes and are
 * reset whenever the search moves between depths.
 */
package logic.planner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logic.base.DefinedFeature;
import logic.base.Feature;
import logic.base.InternalConjunction;
import logic.base.InternalFormula;
import logic.base.MultipleValuesTimeException;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.modal.ModalFormula;
import logic.reasoning.AbstractState;
import logic.reasoning.CanonicalSets;
import logic.reasoning.Interpretation;
import logic.reasoning.SetState;
import logic.reasoning.SingletonState;
import logic.reasoning.SingletonState101;
import logic.reasoning.SingletonState111;
import logic.reasoning.StateInterpretation;
import logic.reasoning.UndefinedSetState;
import logic.scenario.InputScenario;
import logic.scenario.InternalScenario;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.time.TemporalVariable;
import logic.value.HasValue;
import logic.value.Value;
import logic.value.ValueDomain;
import logic.value.ValueSet;

import util.Circular;
import util.ProgramError;
import util.container.ArrayInt;

public class DeterministicPlanner extends Planner {


	/**
	 * make applicable action finders, indexed by action
	 */

	public static ApplicableActionFinder[] makeActionFinders(InputScenario sc, boolean nondeterministic)
			throws NotWFFException {
		// Slots are indexed by each schema's action index, so the array length assumes those
		// indices run from 0 to the number of law schemas minus one.
		ApplicableActionFinder[] finders = new ApplicableActionFinder[sc.LawSchemas.size()];
		int index = 0;
		for (LawSchema l : (Collection<LawSchema>) sc.LawSchemas.values()) {
			// The flag only chooses which kind of finder is built; both kinds receive the same
			// context, schema and causal constraints.
			if (nondeterministic)
				finders[l.getAction().index] = NondeterministicActionFinder.getFinder(sc.context, l,
						sc.CausalConstraints);

			else
				finders[l.getAction().index] =DeterministicActionFinder.getFinder(sc.context, l, sc.CausalConstraints);
			index++;
		}
		return finders;
	}

	/**
	 * inner class representing nodes in the search network
	 */

	public static class DeterministicPlanNode {
		/**
		 * Instance codes applicable for finder's action, of which only the first instancesize
		 * entries count; the root node holds the single code -1, which applies no action.
		 */
		final int[] instances;

		final int instancesize;

		final ApplicableActionFinder finder;

		/**
		 * Cursor into instances: depth-first nodes start at instancesize - 1 and move down,
		 * breadth-first nodes start at 0 and move up.
		 */
		int pos;

		/**
		 * Time point of the state produced by applying an instance; laststate is the state at
		 * maxtime - 1 in which the instances were found applicable.
		 */
		final int maxtime;

		final AbstractState laststate;

		/** The actions leading to laststate; null at the root. */
		List plan;

		/**
		 * Returns the current instance and moves the cursor down. With instancesize 3 and pos 2,
		 * three pops yield indices 2, 1 and 0 and leave pos at -1, so emptystack becomes true.
		 */
		public final int popstack() {
			return instances[pos--];
		}

		public final int popqueue() {
			return instances[pos++];
		}

		public final boolean emptystack() {
			return pos < 0;
		}

		public final boolean emptyqueue() {
			return pos >= instancesize;
		}

		/**
		 * Computes the state at maxtime from the state at maxtime - 1, stores it in the states
		 * array and returns that array, which may be a new, larger one.
		 */
		public final AbstractState[] createStateSequence(StateInterpretation intr, AbstractState[] states, int inst)
				throws NotWFFException, MultipleValuesTimeException {
			// The root's code -1 applies no action, so the initial state is left unchanged.
			if (inst < 0)
				return states;
			AbstractState[] extstates;
			// Grows the array by 256 slots once maxtime would fall outside it, so length 256 with
			// maxtime 256 gives 512 slots. The interpretation is rebound because the caller keeps
			// using the returned array.
			if (maxtime < states.length)
				extstates = states;
			else {
				extstates = new AbstractState[states.length + 256];
				System.arraycopy(states, 0, extstates, 0, states.length);
				intr.setStates(extstates);
			}
			// The finder works with the horizon at the previous time point. The horizon moves to
			// maxtime only after the new state is stored, so side effects are applied with it at
			// maxtime.
			intr.maxtime = intr.context.maxtime = maxtime - 1;
			// The current content of the target slot goes to apply as its last argument; makePlan
			// sets beforehand whether that slot holds null or a rejected state.
			extstates[maxtime] = finder.apply(intr, maxtime - 1, inst, extstates[maxtime - 1], extstates[maxtime]);
			intr.maxtime = intr.context.maxtime = maxtime;
			if (finder.hasSideEffects)
				finder.applyAllSideEffects(extstates[maxtime], intr, maxtime);
			return extstates;
		}

		/**
		 * Writes the occurrence at index maxtime - 1, appending one slot only when the list is
		 * exactly that long; the list must already hold the maxtime - 1 earlier actions.
		 */
		public final void createPlan(int inst, List plan) {
			if (maxtime - 1 >= plan.size())
				plan.add(null);
			plan.set(maxtime - 1, finder.getOccurrence(maxtime - 1, inst));
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Node<").append(finder.getAction()).append(", ").append(instances.length).append(">");
			return sb.toString();
		}

		public DeterministicPlanNode(ApplicableActionFinder finder, int[] instances, int instancesize, int pos,
				int maxtime, AbstractState laststate) {
			this.finder = finder;
			this.instances = instances;
			this.instancesize = instancesize;
			this.pos = pos;
			this.maxtime = maxtime;
			this.laststate = laststate;
		}
	}

	/**
	 * Plan node that also carries the modal control formula still to be met after laststate; child
	 * nodes receive the formula as progressed through their parent's state.
	 */
	public static class DeterministicProgressionPlanNode extends DeterministicPlanNode {

		private ModalFormula pcontrol;

		public final ModalFormula getControl() {
			return pcontrol;
		}

		/**
		 * Delegates to the stored formula; a result of ModalFormula.FALSE makes makePlan prune the
		 * state.
		 */
		public final ModalFormula progress(StateInterpretation intr, int maxtime) throws NotWFFException {
			return pcontrol.progress(intr, maxtime);
		}

		public DeterministicProgressionPlanNode(ApplicableActionFinder finder, int[] instances, int instancesize,
				int pos, int maxtime, AbstractState laststate, ModalFormula pcontrol) {
			super(finder, instances, instancesize, pos, maxtime, laststate);
			this.pcontrol = pcontrol;
		}
	}

	/**
	 * generate a plan for deterministic actions
	 */

	public static List makePlan(InputScenario sc, boolean showProgress, int debug, boolean depthfirst,
			boolean printFinalStats, boolean semidynamic, boolean modalcontrol, boolean simplifymodal,
			boolean nondeterministic, boolean hideFinal, AbstractState initState, AbstractState goalState,
			InternalFormula goalformula, PlanObserver observer) throws Exception {
		sc.context.miniCreateEFEs();
		InternalScenario scenario = new InternalScenario(sc);
		int maxtime;
		TimelineFeature[] Fluents = createFeatureArray(sc.context);

		StatePropagator SP = new StatePropagator(sc, initState == null);

		PlanStats stats = new DeterministicPlanStats();
		// Each timing field starts at minus the current time and later has the end time added,
		// leaving the elapsed milliseconds.
		stats.millisInit = -System.currentTimeMillis();
		// Holds every accepted final state. A newly computed state equal to one of them is
		// skipped, which prunes cycles and repeated states across branches.
		List quickstatecheck = new ArrayList(1024);
		ScenarioContext context = sc.context;
		CanonicalSets csets = new CanonicalSets(context);

		byte[] findex = createFeatureIndices(context);

		final Circular planlist = new Circular(!depthfirst);
		InternalFormula igoalformula = (goalformula == null ? new InternalConjunction(scenario.goalconstraints)
				: goalformula);
		// Index i holds the state at time i along the branch now being extended;
		// createStateSequence may swap in a larger array.
		AbstractState[] states = new AbstractState[256];
		List plan = new ArrayList();
		states[0] = (initState != null ? initState
				: new UndefinedSetState(context, findex, Fluents, csets.getSets()));
		if (modalcontrol) {
			if (sc.ModalControlRules.size() != 1)
				throw new ProgramError("[" + sc.ModalControlRules.size() + "]  There has to be exactly one modal control rule.");
			// The root has instance -1 and time 0, so its first pop yields no action and exhausts
			// the node in both search orders.
			planlist.add(new DeterministicProgressionPlanNode(null, new int[] { -1 }, 1, 0, 0, states[0],
					sc.ModalControlRules.get(0)));
		} else {
			planlist.add(new DeterministicPlanNode(null, new int[] { -1 }, 1, 0, 0, states[0]));
		}
		stats.plansCreated++;
		boolean controlRules = SP.hasControl();
		StateInterpretation baseIntr;
		if (modalcontrol) {
			baseIntr = new StateInterpretation(context, states, createCanonicalEFEs(context));
		} else {
			baseIntr = new StateInterpretation(context, states);
		}
		context.maxtime = 0;
		baseIntr.maxtime = 0;
		stats.millisInit += System.currentTimeMillis();
		stats.millisGoalSet = -System.currentTimeMillis();
		Interpretation[] goalIntr;
		// Without an explicit goal state, the goal constraints become one or more goal
		// interpretations; otherwise the given state forms the only one.
		if (goalState == null)
			goalIntr = GoalSetCreator.createGoalSet(context, scenario, findex, Fluents, csets);
		else {
			goalIntr = new Interpretation[] { new StateInterpretation(context, new AbstractState[] { goalState }) };
		}
		baseIntr.goalinterpretations = goalIntr;
		stats.millisGoalSet += System.currentTimeMillis();

		stats.millisActionFinders = -System.currentTimeMillis();
		ApplicableActionFinder finders[] = makeActionFinders(sc, nondeterministic);
		stats.millisActionFinders += System.currentTimeMillis();

		TemporalVariable time = TemporalVariable.getCanonical("t", context);
		List potentialPlan = null;
		List rejectedPotentialPlan = null;
		// True when the previous node's state was accepted. Such a state is still referenced by
		// quickstatecheck and by child nodes, so its slot is cleared rather than handed on.
		boolean need2resetStates = false;
		int prevnodetime = -1;
		// The loop ends by returning a plan when a goal is reached, or falls through to null once
		// no node remains.
		while (planlist.size() != 0) {
			stats.plansChecked++;
			stats.millisActions2 -= System.currentTimeMillis();
			DeterministicPlanNode n = (DeterministicPlanNode) planlist.peek();
			// Every node but the root carries the action prefix that led to laststate.
			if (n.plan != null) {
				plan.clear();
				plan.addAll(n.plan);
			}
			int inst = (depthfirst ? n.popstack() : n.popqueue());
			maxtime = n.maxtime;
			// A node is removed only after its last instance is taken, so it stays at the head of
			// the list while instances remain.
			if (depthfirst ? (n.emptystack()) : (n.emptyqueue()))
				planlist.pop();
			// On a move back to an earlier time, slots maxtime to prevnodetime belong to the
			// abandoned branch. A rejected previous state is moved into slot maxtime; otherwise
			// all those slots are cleared. Going from time 5 back to 3 after an accepted state
			// nulls slots 3, 4 and 5.
			if (maxtime < prevnodetime) {
				if (need2resetStates) {
					for (int i = maxtime; i <= prevnodetime; i++)
						states[i] = null;
				} else {
					states[maxtime] = states[prevnodetime];
					for (int i = maxtime + 1; i <= prevnodetime; i++)
						states[i] = null;
				}
			} else {
				// At the same or the next depth, slot maxtime - 1 gets the node's parent state,
				// and slot maxtime is cleared when it holds a sibling's accepted state.
				if (maxtime > 0) {
					if (need2resetStates && maxtime == prevnodetime)
						states[maxtime] = null;
					states[maxtime - 1] = n.laststate;
				}
			}
			states = n.createStateSequence(baseIntr, states, inst);
			need2resetStates = false;
			stats.millisActions2 += System.currentTimeMillis();
			if (showProgress) {
				if (maxtime != prevnodetime) {
					if (maxtime == 0)
						System.out.println();
					stats.printChecking(System.currentTimeMillis() - stats.start, maxtime);
				}
			}
			prevnodetime = maxtime;
			if (debug >= 1) {
				String psplus = actionString(plan, maxtime);
				System.out.print("Checking: " + "<" + maxtime + "> " + psplus
						+ (maxtime == 0 ? "" : ", " + n.finder.actionAndArgsString(inst, false)));
				if (debug == 1)
					System.out.println();
			}
			stats.millisCycleCheck -= System.currentTimeMillis();
			// check if same final state is already occurred
			if (quickstatecheck.contains(states[maxtime])) {
				stats.plansSameFinal++;
				stats.millisCycleCheck += System.currentTimeMillis();
				if (debug >= 2) {
					System.out.println("\t[same final at " + maxtime + ": hash "
							+ System.identityHashCode(states[maxtime]) + "]");
					if (debug >= 3) {
						stats.killtotal += findex.length - context.maxOccludable;
						stats.killcalculated += getCalculatedDefined(context, states[maxtime]);
					}
				}
				continue;
			}
			stats.millisCycleCheck += System.currentTimeMillis();
			stats.millisCreation -= System.currentTimeMillis();
			ModalFormula progression = null;
			// Parsed as (!modalcontrol && controlRules) || maxtime == 0. The initial state is
			// always checked against the constraints; later states are checked only when control
			// rules exist and modal control is off.
			if (!modalcontrol && controlRules || maxtime == 0) {
				if (!SP.evaluateConstraints(baseIntr, maxtime)) {
					stats.contradictions++;
					stats.millisCreation += System.currentTimeMillis();
					if (debug >= 2) {
						System.out.println("\t[control rules]");
						if (debug >= 3) {
							stats.killtotal += findex.length - context.maxOccludable;
							stats.killcalculated += getCalculatedDefined(context, states[maxtime]);
						}
					}
					continue;
				}
				if (maxtime == 0)
					stats.millisInitialState = stats.millisCreation + System.currentTimeMillis();
			}
			if (modalcontrol) {
				if (debug >= 5) {
					System.out.println("\nProgressing at maxtime = " + maxtime + ", old len = "
							+ ((DeterministicProgressionPlanNode) n).getControl().toLispString().length());
					System.out.println("\nProgressing at maxtime = " + maxtime + ", old = "
							+ ((DeterministicProgressionPlanNode) n).getControl().toLispString());
					if (debug >= 6)
						System.out.println("Progressing in state: " + states[maxtime]);
				}
				// The parent's control formula is progressed through the state at maxtime. The
				// result is passed to every child node created below.
				progression = ((DeterministicProgressionPlanNode) n).progress(baseIntr, maxtime);
				if (simplifymodal) {
					progression = progression.simplify(baseIntr);
				}
				// Compared by identity with the FALSE constant, so only that exact instance prunes
				// the state.
				if (progression == ModalFormula.FALSE) {
					stats.contradictions++;
					stats.millisCreation += System.currentTimeMillis();
					if (debug >= 2) {
						System.out.println("\t[modal control rules]");
						if (debug >= 3) {
							stats.killtotal += findex.length - context.maxOccludable;
							stats.killcalculated += getCalculatedDefined(context, states[maxtime]);
							if (debug >= 4)
								debugCompareStates(states, maxtime);
						}
					}
					continue;
				} else if (showProgress) {
					stats.keptmodal += progression.count();
					if (debug >= 5) {
						System.out
								.println("Progression succeeded: " + progression.toLispString().length());
						System.out.println("Progression succeeded: " + progression.toLispString());
					}

				}
			}
			stats.millisCreation += System.currentTimeMillis();
			stats.millisGoalCheck -= System.currentTimeMillis();
			// The canonical variable t is bound to the current time only while the goal formula is
			// evaluated, and is unbound with -1 afterwards.
			time.bind(maxtime);
			if (igoalformula.evaluateSimple(baseIntr)) {// goal has been reached
				long runtime = System.currentTimeMillis() - stats.start;
				stats.millisGoalCheck += System.currentTimeMillis();
				if (observer != null) {
					// The observer gets the final action before done; at time 0 the goal holds in
					// the initial state, so no action is reported.
					if (maxtime >= 1)
						observer.accept(n.finder.getOccurrence(maxtime - 1, inst));
					observer.done();
				}
				if (showProgress || printFinalStats) {
					garb();
					int killcalculated = 0;
					int killtotal = 0;
					if (debug >= 3)
						for (int cnt = 0; cnt <= maxtime; cnt++) {
							killtotal += findex.length - context.maxOccludable;
							killcalculated += getCalculatedDefined(context, states[cnt]);
						}
					stats.printFinalStats(runtime, maxtime, debug, killcalculated, killtotal, states[maxtime]);
					if (!hideFinal) {
						String psplus = actionString(plan, maxtime);
						System.out.println("<" + maxtime + "> " + psplus + (maxtime == 0 ? "" : ", "
								+ (n.finder.actionAndArgsString(inst, false))));
					}
				}
				// The plan list holds only the prefix, so the final action is added before
				// returning; a goal at time 0 returns the empty list.
				if (maxtime > 0)
					n.createPlan(inst, plan);
				return plan;
			}
			time.bind(-1);
			stats.millisGoalCheck += System.currentTimeMillis();
			stats.nodesAccepted++;
			need2resetStates = true;
			if (debug >= 1) {
				if (debug >= 2) {
					System.out.println("\t[accepted]");
				}
				String psplus = actionString(plan, maxtime);
				System.out.println("Accepted: " + "<" + maxtime + "> " + psplus
						+ (maxtime == 0 ? "" : ", " + n.finder.actionAndArgsString(inst, false)));
				if (debug >= 4) {
					debugCompareStates(states, maxtime);
					System.out.println();
					System.out.println("Final state: ");
					System.out.println(states[maxtime]);
				}
			}

			if (observer != null) {
				if (maxtime >= 1)
					observer.accept(n.finder.getOccurrence(maxtime - 1, inst));
			}
			AbstractState finalState = states[maxtime];
			// The initial state is canonicalized and, unless semidynamic, replaced by a
			// SingletonState built from the canonical sets. Later states are canonicalized only in
			// semidynamic mode.
			if (maxtime == 0) {
				finalState.canonicalize(csets);
				if (semidynamic) {
				} else {
					states[0] = createSingletonState(context, (SetState) finalState, csets.getSets(),
							csets.getFullSets(), csets.getValues());
				}
			} else {
				if (semidynamic)
					finalState.canonicalizeSemidynamic(csets);
			}
			// Stored after canonicalization, so later equality checks compare against the final
			// form.
			quickstatecheck.add(states[maxtime]);
			stats.millisActions -= System.currentTimeMillis();
			// Writes this node's action at index maxtime - 1, so the prefix copied to child nodes
			// is complete.
			if (maxtime > 0)
				n.createPlan(inst, plan);
			// Every finder is asked for instances applicable at maxtime. Each non-empty result
			// becomes one child at maxtime + 1, with its cursor at the end for depth-first search
			// and at the start for breadth-first.
			for (int k = finders.length - 1; k >= 0; k--) {
				ArrayInt arrayi = finders[k].getApplicableInstances(baseIntr, maxtime);
				if (arrayi.size() > 0) {
					stats.plansCreated += arrayi.size();
					DeterministicPlanNode newNode;
					if (modalcontrol)
						newNode = new DeterministicProgressionPlanNode(finders[k], arrayi.getArray(), arrayi.size(),
								depthfirst ? (arrayi.size() - 1) : 0, maxtime + 1, states[maxtime], progression);
					else
						newNode = new DeterministicPlanNode(finders[k], arrayi.getArray(), arrayi.size(),
								depthfirst ? (arrayi.size() - 1) : 0, maxtime + 1, states[maxtime]);
					// Each child gets its own copy of the first maxtime actions, because plan is
					// overwritten by whichever node is taken next.
					newNode.plan = new ArrayList(plan.subList(0, maxtime));
					planlist.add(newNode);

				}
			}
			stats.millisActions += System.currentTimeMillis();
		}
		return null;
	}

	/**
	 * create singleton state
	 */

	public static SingletonState createSingletonState(ScenarioContext context, SetState state, ValueSet[][] sets,
			ValueSet[] fullSets, Value[][] values) {
		// Sums maxoffset over groups of features in a fixed order: non-defined boolean timeline
		// features, domains of 128 or more values, other non-boolean domains, then cached defined
		// features.
		int offset = 0;
		for (int i = 0; i < context.Features.size(); i++) {
			Feature f = context.Features.get(i);
			if (f instanceof TimelineFeature) {
				if (((TimelineFeature) f).getDomain().isBoolean()) {
					if (!(f instanceof DefinedFeature))
						offset += ((TimelineFeature) f).maxoffset;
				}
			}
		}
		int booleansEnd = offset;
		for (int i = 0; i < context.Features.size(); i++) {
			Feature f = context.Features.get(i);
			if (f instanceof TimelineFeature) {
				if (((TimelineFeature) f).getDomain().size() >= 128) {
					offset += ((TimelineFeature) f).maxoffset;
				}
			}
		}
		int largeDomainsEnd = offset;
		for (int i = 0; i < context.Features.size(); i++) {
			Feature f = context.Features.get(i);
			if (f instanceof TimelineFeature) {
				if (((TimelineFeature) f).getDomain().size() < 128 && !((TimelineFeature) f).getDomain().isBoolean()) {
					offset += ((TimelineFeature) f).maxoffset;
				}
			}
		}
		int smallDomainsEnd = offset;
		{
			for (int i = 0; i < context.Features.size(); i++) {
				Feature f = context.Features.get(i);
				if (f instanceof DefinedFeature) {
					if (((DefinedFeature) f).isCached())
						offset += ((TimelineFeature) f).maxoffset;
				}
			}
		}
		// Only the first two totals decide the result: if the large-domain group adds no offset,
		// SingletonState101 is built, else SingletonState111. Boolean offsets 3 and 2 give 5; a
		// 200-value feature with maxoffset 4 raises that to 9, so SingletonState111 is chosen.
		if (booleansEnd == largeDomainsEnd)
			return new SingletonState101(state, sets, fullSets, values);
		else
			return new SingletonState111(state, sets, fullSets, values);
	}

	/**
	 * check if all timeline features have boolean domains
	 */

	static boolean allBoolean(ScenarioContext context) {
		// Features that are not timeline features are skipped, so a context without timeline
		// features counts as all boolean.
		for (int i = 0; i < context.Features.size(); i++) {
			if (!(context.Features.get(i) instanceof TimelineFeature))
				continue;
			if (!((TimelineFeature) context.Features.get(i)).getDomain().isBoolean())
				return false;
		}
		return true;
	}

	/**
	 * check if all timeline features have domains of at most 127 values
	 */

	static boolean allSmall(ScenarioContext context) {
		for (int i = 0; i < context.Features.size(); i++) {
			if (!(context.Features.get(i) instanceof TimelineFeature))
				continue;
			// A domain of exactly 127 values still counts as small, matching the 128 threshold in
			// createSingletonState.
			if (((TimelineFeature) context.Features.get(i)).getDomain().size() > 127)
				return false;
		}
		return true;
	}

	/**
	 * get action string
	 */

	static String actionString(List plan, int maxtime) {
		// Prints only plan entries 0 to maxtime - 2, because callers append the current instance
		// themselves. Thus maxtime 3 prints two actions, and maxtime 1 prints Empty plan.
		if (maxtime <= 1)
			return "Empty plan";
		StringBuffer buf = new StringBuffer();
		for (int c = 0; c + 1 < maxtime; c++) {
			if (c != 0)
				buf.append(", ");
			buf.append(((AbstractActionFinder.ActionInstance) plan.get(c)).actionAndArgsString(false));
		}
		return buf.toString();
	}

	/**
	 * create canonical EFEs
	 */

	static HasValue[][][] createCanonicalEFEs(ScenarioContext context) {
		// Indexed by feature index. Only unary timeline features get an entry: for each value of
		// the argument sort, a one-element array holding that value. All other entries stay null.
		HasValue[][][] answer = new HasValue[context.Features.size()][][];
		for (int i = 0; i < context.Features.size(); i++) {
			Feature f = context.Features.get(i);
			if (!(f instanceof TimelineFeature))
				continue;
			TimelineFeature fluent = (TimelineFeature) f;
			if (fluent.arity != 1)
				continue;
			ValueDomain sort = fluent.sorts[0];
			answer[fluent.index] = new HasValue[sort.size()][];
			for (int l = 0, size = sort.size(); l < size; l++) {
				HasValue pc = sort.get(l);
				answer[fluent.index][l] = new HasValue[] { pc };
			}
		}
		return answer;
	}
}
