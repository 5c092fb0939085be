package logic.planner;

/**
 * An object in which information is kept about plans which have been tried, but
 * not necessarily used in the final plan.
 */
public class DefaultPlanStats extends PlanStats {
	
	/** The time, in milliseconds, spent on propagation. */
	public long millisPropagation = 0;
	/** The time, in milliseconds, spent on the initial state. */
	public long millisIS = 0;
	/** The time, in milliseconds, spent on forward simplification. */
	public long millisFS = 0;

	public DefaultPlanStats() {}
	
	/**
	 * Prints statistics in one line.
	 */
	public void printStats(long totaltime, int statesPopped) {
		//DO NOT TOUCH !
		long usememory = Runtime.getRuntime().totalMemory();
		// This one-line output order is fixed, likely because tools parse it positionally. The
		// literal 0 fills a fixed column, and the memory column is total minus free heap.
		System.out.println("[" + plansCreated + "/" + nodesAccepted + "+"
				+ 0 + "+" + contradictions + "+" + plansSameFinal +
				"=" + plansChecked + "]\t"
				+ totaltime
				+ "\t" + "#" + millisInit
				+ "\t" + millisGoalSet
				+ "\t" + millisActionFinders
				+ "\t" + millisCycleCheck
				+ "\t" + millisCreation
				+ "\t" + millisGoalCheck
				+ "\t" + millisActions
				+ "\t" + "# " + usememory
				+ "\t" + (usememory - Runtime.getRuntime().freeMemory())
				+ "\t" + statesPopped
				+ "\t" + millisInitialState);
		//DO NOT TOUCH !
	}
}
