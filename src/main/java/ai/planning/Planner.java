package ai.planning;

/**
 * A planner searches a plan for its problem.
 */
public interface Planner<A> {

	/** Returns a plan, or null if none was found. */
	public Plan<A> doPlanSearch();
}
