package ai.search;

/**
 * A transition between search states with an integer cost.
 */
public interface IntCostAction {

	/** Returns the class of the states this action applies to. */
	public Class<? extends SearchStateForIntCostFn> getStateClass();

	/** Returns the cost of applying this action in state. */
	public int getCost(SearchStateForIntCostFn state);
}
