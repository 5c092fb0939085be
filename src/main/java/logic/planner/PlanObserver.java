/*
 * Callback for action instances passed to accept, plus a done notification.
 */
package logic.planner;

public interface PlanObserver {
    public void accept(AbstractActionFinder.ActionInstance action);
    public void done();
}
