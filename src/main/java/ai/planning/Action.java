package ai.planning;

/**
 * An action: an instance of an action type that changes world states over atoms of type A.
 */
public interface Action<A> {

	/** Returns true if this action can be applied in state. */
	public boolean isApplicableIn(WorldState<A> state);

	/** Returns the state that results from applying this action in state. */
	public WorldState<A> applyIn(WorldState<A> state);

	/** Returns the type this action instantiates. */
	public ActionType<A> getActionType();
}
