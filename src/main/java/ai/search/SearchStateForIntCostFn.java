package ai.search;

import inf.util.Pair;

import java.util.Iterator;

/**
 * A state of a search space whose transitions have integer costs.
 */
public interface SearchStateForIntCostFn {

	/** Returns the class of the actions leading from this state. */
	public Class<? extends IntCostAction> getActionClass();

	/** Returns the transitions from this state, each an action with the state it leads to. */
	public Iterator<Pair<IntCostAction, SearchStateForIntCostFn>> successors();

	public boolean isApplicable(IntCostAction action);

	/** Returns the state that action leads to from this state. */
	public SearchStateForIntCostFn apply(IntCostAction action);

	public boolean isGoalState();
}
