package ai.planning.propositional;

import ai.krr.propositions.Atom;

/**
 * A propositional planning problem: a domain, an initial state and a goal.
 */
public class Problem implements ai.planning.Problem<Atom> {
	protected Domain domain;
	protected WorldState initialState;
	protected Goal goal;

	/** Creates the problem of reaching g from s0 with the operators of d. */
	public Problem(Domain d, WorldState s0, Goal g) {
		this.domain = d;
		this.initialState = s0;
		this.goal = g;
	}

	@Override
	public Domain getDomain() {
		return domain;
	}

	@Override
	public WorldState getInitialState() {
		return initialState;
	}

	@Override
	public Goal getGoal() {
		return goal;
	}
}
