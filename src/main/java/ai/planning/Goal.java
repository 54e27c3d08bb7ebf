package ai.planning;

/**
 * A goal condition over world states.
 */
public interface Goal<A> {

	/** Returns true if state satisfies this goal; false for a null state. */
	public boolean satisfiedIn(WorldState<A> state);
}
