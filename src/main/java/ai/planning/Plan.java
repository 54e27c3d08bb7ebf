package ai.planning;

/**
 * A plan for problems of a domain.
 */
public interface Plan<A> {

	/** Returns this plan as a sequence of actions. */
	public SequentialPlan<A> asSequentialPlan();

	public Domain<A> getDomain();

	/** Returns the state after executing this plan in state, or null if a step is not applicable. */
	public WorldState<A> applyIn(WorldState<A> state);

	/** Returns true if executing this plan in the initial state of p reaches its goal. */
	public boolean solves(Problem<A> p);
}
