/*
 * Searches for a sequence of action occurrences whose final state satisfies the goal. Nodes
 * pairing a plan with its per-time-point states are taken from a work queue. For each node a full
 * scenario and interpretation set are built and propagated. Contradictory nodes and nodes whose
 * final state was already reached are dropped, and the goal is evaluated at the last time point. A
 * node that meets the goal returns its plan; otherwise one successor is queued for every
 * applicable action instance the action finders report.
 */
package logic.planner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logic.base.ContradictionException;
import logic.base.InternalConjunction;
import logic.base.InternalFormula;
import logic.base.NotEvaluableException;
import logic.base.NotWFFException;
import logic.base.TimelineFeature;
import logic.base.Truth;
import logic.container.ArrayAO;
import logic.reasoning.AbstractState;
import logic.reasoning.CanonicalSets;
import logic.reasoning.Interpretation;
import logic.reasoning.InterpretationSet;
import logic.reasoning.ModelSetFinder;
import logic.reasoning.OccludableState;
import logic.reasoning.SetState;
import logic.reasoning.StateInterpretation;
import logic.reasoning.StateTimelineFactory;
import logic.scenario.ActionOccurrence;
import logic.scenario.FullScenario;
import logic.scenario.InputScenario;
import logic.scenario.InternalScenario;
import logic.scenario.LawSchema;
import logic.scenario.ScenarioContext;
import logic.time.TemporalNumeral;
import logic.time.TemporalVariable;

import util.Circular;
import util.ProgramError;
import util.container.ArrayInt;

/**
Adds simple planning algorithm to CC.
*/
public class Planner {

  /**
   * Each finder goes into the slot of its schema's action index, so those indices are expected to
   * lie in 0..size-1. A slot that no schema maps to stays null.
   */
  public static ActionFinder[] makeActionFinders (InputScenario IPF) throws NotWFFException {
    ActionFinder[] actionfinders = new ActionFinder[IPF.LawSchemas.size()];
    int i = 0;
    for (LawSchema c : (Collection<LawSchema>)IPF.LawSchemas.values()) {
      actionfinders[c.getAction().index] = new ActionFinder (IPF.context, c);
      ++i;
    }
    return actionfinders;
  }

  /**
   * A search node: states holds one state per time point 0..depth, and plan holds the depth action
   * occurrences leading to the last state.
   */
  public static class SetPlanNode {
    public final SetState[] states;
    public final ArrayAO plan;
    
    public String toString() {
      StringBuffer result = new StringBuffer();
      result.append("Node<");
      result.append(actionString (plan, states.length-1));
      result.append(">");
      return result.toString();
    }
    
    /**
     * Earlier states are shared with this node by reference; only the array is new. The added
     * state has the same kind as states[0], OccludableState or plain SetState, and is built from
     * state 0's feature indices, features and canonical sets.
     */
    public SetPlanNode extend (ScenarioContext context, ActionOccurrence newac) {
      SetState[] newstates = new SetState[states.length+1];
      System.arraycopy (states, 0, newstates, 0, states.length);
      if (states[0] instanceof OccludableState) {
        newstates[states.length] = new OccludableState (context, states[0].featureindices, states[0].features, states[0].canonicalsets);
      } else {
        newstates[states.length] = new SetState (context, states[0].featureindices, states[0].features, states[0].canonicalsets);
      }
      ArrayAO newplan = new ArrayAO(plan);
      newplan.add(newac);
      return new SetPlanNode (newstates, newplan);
    } // extend
    
    public SetPlanNode extend (SetState newstate, ActionOccurrence newac) {
      SetState[] newstates = new SetState[states.length+1];
      System.arraycopy (states, 0, newstates, 0, states.length);
      newstates[states.length] = newstate;
      ArrayAO newplan = new ArrayAO(plan);
      newplan.add(newac);
      return new SetPlanNode (newstates, newplan);
    } // extend
    
    public SetPlanNode (SetState[] states, ArrayAO plan) {
      this.states = states;
      this.plan = plan;
    }
    
  } // SetPlanNode
  
  /**
   * Maps every timeline slot to its feature's index. For example, a feature with index 2, offset 5
   * and maxoffset 3 fills slots 5, 6 and 7 with 2. Slots that no timeline feature covers keep 0.
   */
  public static byte[] createFeatureIndices (ScenarioContext context) {
    byte[] featureindices = new byte[context.numTimelineEFEs];
    for (int f = 0, nF = context.Features.size(); f < nF; ++f) {
      if (context.Features.get(f) instanceof TimelineFeature) {
        final TimelineFeature feature = (TimelineFeature)context.Features.get(f);
        for (int off = 0; off < feature.maxoffset; ++off) {
          featureindices[feature.offset + off] = (byte)feature.index;
        }
      }
    }
    return featureindices;
  } // createFeatureIndices
  
  /**
   * Indexed by feature index. Entries for features that are not TimelineFeature stay null.
   */
  public static TimelineFeature[] createFeatureArray (ScenarioContext context) {
    TimelineFeature[] features = new TimelineFeature[context.Features.size()];
    for (int f = 0, nF = context.Features.size(); f < nF; ++f) {
      if (context.Features.get(f) instanceof TimelineFeature) {
        final TimelineFeature feature = (TimelineFeature)context.Features.get(f);
        features[feature.index] = feature;
      }
    }
    return features;
  }
  

  /**
   * Returns the plan as a list of action occurrences, or null when the queue runs empty or an
   * interpretation cannot be evaluated. Each stats.millis* field has the current time subtracted
   * before a step and added after it, so it sums elapsed milliseconds.
   */
  public static List makePlan (InputScenario IPF, boolean verbose, int verbosity, boolean dontcyclecheck, boolean printfinalstate, boolean disablemodal, boolean interpolant, boolean earlymodal, boolean earlygoalset, boolean multigoals, AbstractState startstate, AbstractState goalstate, InternalFormula goalstateDetail, PlanObserver observer) throws Exception {
    InternalScenario parent = new InternalScenario (IPF);
    TimelineFeature[] features = createFeatureArray (IPF.context);
    DefaultPlanStats stats = new DefaultPlanStats();

    {stats.millisInit -= System.currentTimeMillis();}
    {
    	// VISITED collects the final states of accepted nodes. A node whose last state is already
    	// in it is dropped before the goal test.
    	List VISITED = new ArrayList(1024);
    	ScenarioContext context = IPF.context;
    	CanonicalSets canonicalsets = new CanonicalSets (context);
    	byte[] featureindices = createFeatureIndices (context);

    	// apply cycle checking:
    	Circular TODO = new Circular (!dontcyclecheck);

    // An explicit goalstateDetail takes precedence over the conjunction of the scenario's goal
    // constraints.
    InternalFormula goal = (goalstateDetail == null) ? new InternalConjunction(parent.goalconstraints) : goalstateDetail;

    context.miniCreateEFEs();
    // The search starts from one node with an empty plan and a single occludable initial state.
    TODO.add (new SetPlanNode (new SetState[] {new OccludableState (context, featureindices, features, canonicalsets.getSets())}, new ArrayAO()));
    {stats.plansCreated++;}

    {stats.millisInit += System.currentTimeMillis();}
    {stats.millisGoalSet -= System.currentTimeMillis();}
    Interpretation[] goalinter;
    // Without a given goal state, the goal set comes from GoalSetCreator. Either way, the result
    // is attached to each node's initial interpretation further down.
    if (goalstate == null) {

    	goalinter = GoalSetCreator.createGoalSet (context, parent, featureindices, features, canonicalsets);
    } else {
      AbstractState[] states = new AbstractState[]{goalstate};
      goalinter = new Interpretation[]{new StateInterpretation (context, states)};
    }

    {stats.millisGoalSet += System.currentTimeMillis();}

{stats.millisActionFinders -= System.currentTimeMillis();}
ActionFinder[] actionfinders = makeActionFinders (IPF);
{stats.millisActionFinders += System.currentTimeMillis();}
    
    int lastdepth = -1;
	  TemporalVariable tvar = TemporalVariable.getCanonical ("t", context);
	  
    while (TODO.size() != 0) { 

      {   stats.plansChecked++;  };
      {   stats.millisActions2 -= System.currentTimeMillis();  };
      SetPlanNode node = (SetPlanNode)TODO.pop();
      ArrayAO plan = node.plan;
      SetState[] states = node.states;
      // depth is the number of actions in the plan, one less than the number of states.
      int depth = states.length - 1;
      int disabled = 0;
      {   stats.millisActions2 += System.currentTimeMillis();  };
      // The checking line is printed whenever depth differs from the depth of the previous node.
      if (verbose && depth != lastdepth) {
        if (depth == 0) System.out.println();
        {stats.printChecking (System.currentTimeMillis() - stats.start, depth);}
      }
      lastdepth = depth;

      if (verbosity >= 1) {
    	  System.out.print ("Checking: <" + depth + "> " +  actionString (plan, depth));
        
        if (verbosity == 1) System.out.println();
      }
          // Timelines for this node come from a factory over this node's own states, replacing the
          // previous node's factory.
          context.tlfactory = new StateTimelineFactory (states);
          {stats.millisCreation -= System.currentTimeMillis();};
          {stats.millisFS -= System.currentTimeMillis();};

      	  FullScenario FS = new FullScenario (IPF, plan, parent);
          {stats.millisFS += System.currentTimeMillis();};
      	  
          {stats.millisIS -= System.currentTimeMillis();};
		    InterpretationSet IS = new InterpretationSet (FS.context, FS.internal, FS.occdef);
          {stats.millisIS += System.currentTimeMillis();};
        
IS.initial.inter.goalinterpretations = goalinter;
        try {
          {stats.millisPropagation -= System.currentTimeMillis();};
		      ModelSetFinder.propagateInitialInterpretation (IS, null);
          {stats.millisPropagation += System.currentTimeMillis();}
          if (IS.containsSplittable) {
            System.out.println("WARNING:  Initial interpretation is splittable");
            System.out.println(IS.initial.inter);
            ModelSetFinder.expandDestructively (IS, null, -2);
          }
        } catch (ContradictionException e) {
          // A contradictory plan is counted and dropped, so no successors are generated from it.
          stats.contradictions++;
          {stats.millisCreation += System.currentTimeMillis();};
          {stats.millisPropagation += System.currentTimeMillis();};
          continue;
        } catch (NotEvaluableException e) {
          System.err.println("Error while creating interpretation set: ");
          e.printStackTrace();
          long totalmillis = System.currentTimeMillis() - stats.start;
          System.out.println("\t" + totalmillis + "ms");
          return null;
        }
        {stats.millisCreation += System.currentTimeMillis();};
        
        // Propagation is expected to leave exactly one interpretation node. Anything else is
        // dumped and raised as a ProgramError.
        if (IS.nodes.size() != 1) {
          for (int DBG = 0; DBG < IS.nodes.size(); DBG++) {
            System.out.println("--------------------------------------------------------------------------------");  
            System.out.println(IS.nodes.get(DBG).inter);
          }
          throw new ProgramError("Number of nodes: " + (IS.nodes.size()));
        }
        {stats.millisCycleCheck -= System.currentTimeMillis();};
        final Interpretation inter = IS.nodes.get(0).inter;
        // A repeated final state is neither goal-tested nor extended. At verbosity 3 the kill
        // counters grow by the number of non-occludable slots and by how many of those already
        // hold a single value.
        if (VISITED.contains(states[depth])) {
        	{ stats.plansSameFinal++; stats.millisCycleCheck += System.currentTimeMillis();};

      		if (verbosity >= 2) {
      			System.out.println("\t[same final at "+depth+": hash "+System.identityHashCode(states[depth])+"]");
      			if (verbosity >= 3) {
      			  stats.killtotal += (featureindices.length - context.maxOccludable); ;
              stats.killcalculated += getCalculatedDefined (context, states[depth]);
      			}
      		}
        	continue;
        } else {
        	{stats.millisCycleCheck += System.currentTimeMillis();};
        }

		{stats.millisGoalCheck -= System.currentTimeMillis();};
       
        // Binding t to depth lets the goal refer to the last time point. After a false result it
        // is unbound again with -1.
        tvar.bind (depth);

        Truth eval = goal.evaluate (inter);
        if (eval == Truth.TRUE) {
          long totalmillis = System.currentTimeMillis() - stats.start;
          {stats.millisGoalCheck += System.currentTimeMillis();}
          if (observer != null) observer.done();
          if (verbose || printfinalstate) {
              garb();
          	  // count totals the non-occludable slots over states 0..depth, and calculated counts
          	  // how many of them hold a single value. Below verbosity 3 both stay 0.
          	  int calculated = 0, count = 0;
          	  if (verbosity >= 3) {
          		  for (int s = 0; s <= depth; ++s) {
                  count += (featureindices.length-context.maxOccludable);
	      	      calculated += getCalculatedDefined (context, states[s]);
          		  }
          	  }
              stats.printFinalStats (totalmillis, depth, verbosity, calculated, count, states[depth]);
              System.out.println(actionString(plan,depth));
          }

          // The plan is returned as a plain ArrayList of its occurrences, in order.
          ArrayList arrayPlan = new ArrayList(plan.size());
          for (int i = 0; i < plan.size(); i++) {
            arrayPlan.add (plan.get(i));
          }
          return arrayPlan;
        }
        else if (eval == Truth.UNKNOWN) throw new ProgramError ("Should this really happen?");
		
		tvar.bind (-1);
		{stats.millisGoalCheck += System.currentTimeMillis();}
        ++stats.nodesAccepted;
        if (verbosity >= 1) {
          if (verbosity >= 2) {
            System.out.println("\t[accepted]");
          }
          if (verbosity >= 4) {     
            debugCompareStates (states, depth);
            System.out.println();
            System.out.println("Final state: ");
            System.out.println(states[depth]);
          }
          
        } // if
        // Only nodes that pass the contradiction, repeated-state and goal checks are recorded and
        // extended.
        VISITED.add(states[depth]);

{stats.millisActions -= System.currentTimeMillis();}
// Finders are tried from the last index down. Each applicable instance at this depth becomes a
// successor node whose new action spans instance.from to instance.to.
for (int gy = actionfinders.length - 1; gy >= 0; --gy) {
  ActionFinder af = actionfinders[gy];
  ArrayInt apins = af.getApplicableInstances (inter, depth);
  {stats.plansCreated += apins.size();}
  for (int k = 0, n = apins.size(); k < n; ++k) {
	    AbstractActionFinder.ActionInstance instance = af.getOccurrence (depth, apins.get(k));
	    TODO.add (node.extend (context, new ActionOccurrence(new TemporalNumeral (instance.from), new TemporalNumeral(instance.to), af.getAction(), af.getActualArgs (instance.instance))));
  }
} // for gy
{stats.millisActions += System.currentTimeMillis();}

      } // while todo not empty
    
    }
    
    return null;
  } // makePlan

  /**
   * Counts the non-occludable slots, those with index maxOccludable and up, whose value is a
   * singleton. For example, with maxOccludable 4 and 10 slots, at most 6 can count.
   */
  public static int getCalculatedDefined (ScenarioContext context, AbstractState state) {
    int result = 0;
    for (int fi = context.maxOccludable; fi < state.featureindices.length; ++fi) {
      if (state.getval (fi).singleton()) ++result;
    }
    return result;
  }

  /**
   * Runs the garbage collector three times, with pauses of 400 ms and 150 ms between the calls.
   */
  public static void garb() {
    System.gc();
    mysleep (400);
    System.gc();
    mysleep (150);
    System.gc();
  } // garb
  /**
   * An interrupt just ends the sleep early.
   */
  public static void mysleep (int millis) {
    try {
      Thread.sleep (millis);
    } catch (InterruptedException e) {
    }
  }
  
  /**
   * At depth 0 prints the whole state; otherwise prints the difference between the previous state
   * and the last one.
   */
  public static void debugCompareStates (AbstractState[] states, int depth) {
    System.out.println();
    if (depth == 0) {
        System.out.println (states[depth].toString());
    } else {
        System.out.println("Comparing "+(depth-1)+" and "+depth);
        System.out.println(states[depth-1].toDiffString (states[depth]));
    }
  } // debugCompareStates

  /**
   * Joins the first depth occurrences with commas, e.g. two actions give "a, b" in
   * actionAndArgsString(false) form. Depth 0 gives "Empty plan".
   */
  static String actionString (ArrayAO plan, int depth) {
	if (depth == 0) return "Empty plan";
    StringBuffer result = new StringBuffer();
	for (int i = 0; i < depth; ++i) {
      if (i != 0) result.append(", ");
      result.append (plan.get(i).actionAndArgsString(false));
    }
    return result.toString();
  } // actionString
  
} // class Planner
