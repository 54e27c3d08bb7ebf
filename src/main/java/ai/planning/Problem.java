package ai.planning;

/**
 * A planning problem: a domain, an initial state and a goal.
 */
public interface Problem<A> {

	public Domain<A> getDomain();

	public WorldState<A> getInitialState();

	public Goal<A> getGoal();
}
