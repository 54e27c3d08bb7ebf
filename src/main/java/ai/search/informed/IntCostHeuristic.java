package ai.search.informed;

import ai.search.SearchStateForIntCostFn;

/**
 * An estimate of the cost from a state to the nearest goal state.
 */
public abstract class IntCostHeuristic<S extends SearchStateForIntCostFn> {

	/** Returns the estimated cost from state to a goal state. */
	public abstract int goalDistance(S state);

	/** Returns true if the estimate never drops by more than the cost of a step. */
	public abstract boolean isConsistent();
}
