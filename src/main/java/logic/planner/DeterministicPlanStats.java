package logic.planner;

/**
 * An object in which information is kept about plans which have been tried, but
 * not necessarily used in the final plan.
 */
public class DeterministicPlanStats extends PlanStats {

	/** A second time, in milliseconds, spent on actions. */
	public long millisActions2 = 0;
	/** The time, in milliseconds, spent on the initial state. */
	public long millisInitialState = 0;
	/** The number of modal propositions kept. */
	public int keptmodal = 0;
	/** The number of killed modal propositions that have been calculated. */
	public int killcalculated = 0;
	/** The number of killed modal propositions. */
	public int killtotal = 0;
	
	public DeterministicPlanStats() {}
	
	/**
	 * Prints statistics in one line.
	 */
	public void printStats(long totaltime, int statesPopped) {
		//DO NOT TOUCH !
		long usememory = Runtime.getRuntime().totalMemory();
		// Same layout as DefaultPlanStats but with an extra column for millisActions2 and a
		// literal 0 before millisActions, so the column positions differ between the two classes.
		System.out.println("[" + plansCreated + "/" + nodesAccepted + "+"
				+ 0 + "+" + contradictions + "+" + plansSameFinal +
				"=" + plansChecked + "]\t"
				+ totaltime
				+ "\t" + "#" + millisInit
				+ "\t" + millisGoalSet
				+ "\t" + millisActionFinders
				+ "\t" + "#" + millisActions2
				+ "\t" + millisCycleCheck
				+ "\t" + millisCreation
				+ "\t" + millisGoalCheck
				+ "\t" + 0
				+ "\t" + millisActions
				+ "\t" + "# " + usememory
				+ "\t" + (usememory - Runtime.getRuntime().freeMemory())
				+ "\t" + statesPopped
				+ "\t" + millisInitialState);
		//DO NOT TOUCH !
	}
}
