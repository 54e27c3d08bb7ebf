package ai.planning;

import java.util.List;

/**
 * A plan whose actions are executed one after another.
 */
public interface SequentialPlan<A> extends Plan<A> {

	public List<Action<A>> getActionSequence();

	/** Appends the actions of plan to this plan. */
	public void concatenate(SequentialPlan<A> plan);

	/** Returns the number of actions. */
	public int length();
}
