/*
 * Holds the timing and counter fields the planner updates during a search, taking the start time
 * when constructed. Subclasses decide how printStats formats them, and the two print methods add
 * either a depth prefix or verbosity-gated extra lines.
 */
package logic.planner;

import logic.Main;
import logic.reasoning.AbstractState;

public abstract class PlanStats {
  public final long start;
  public long millisInit, millisGoalSet, millisActionFinders;
  public long millisActions2, millisCycleCheck, millisCreation, millisInitialState, millisGoalCheck, millisActions;
  public int plansCreated, plansChecked, plansSameFinal, contradictions, nodesAccepted, keptmodal, killcalculated, killtotal;

  public PlanStats() {
    start = System.currentTimeMillis();
    millisInit = millisGoalSet = millisActionFinders = 0;
    millisActions2 = millisCycleCheck = millisCreation = millisInitialState = millisGoalCheck = millisActions = 0;
    plansCreated = plansChecked = plansSameFinal = contradictions = nodesAccepted = 0;
    keptmodal = killcalculated = killtotal = 0;
  }
  
  public void printChecking (long total, int depth) {
    long runmem = Runtime.getRuntime().totalMemory();
    System.out.print("Checking " + depth + " ");
    printStats (total, depth);
  }


  /**
   * At verbosity 3 and above, adds the calculated/kept and killed counts and the parse time. At 8
   * and above, it also prints finalstate when that is not null.
   */
  public void printFinalStats (long total, int depth, int verbose, int calculated, int DBG, AbstractState finalstate) {
    printStats (total, depth);
    if (verbose >= 3) {
      System.out.println("Calculated " + calculated + " / " + DBG + " kept, " + killcalculated + " / " 
          + killtotal + " killed, " + Main.millisParse + " ms parsing");
      if (verbose >= 8 && finalstate != null) {
        System.out.println("Final state: ");
        System.out.println (finalstate);
      }
    }
  }

  public abstract void printStats (long total, int depth);

}
