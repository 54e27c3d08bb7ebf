package ai.planning.propositional;

import ai.krr.propositions.Atom;

/**
 * A goal: atoms that must all be true.
 */
public class Goal implements ai.planning.Goal<Atom> {
	protected Atom[] positiveGoals;

	/** Creates the goal that all the given atoms be true. */
	public Goal(Atom... positiveGoals) {
		this.positiveGoals = positiveGoals;
	}

	/** Returns the atoms that must be true. */
	public Atom[] getPositiveGoals() {
		return positiveGoals;
	}

	@Override
	public boolean satisfiedIn(ai.planning.WorldState<Atom> state) {
		if (state == null)
			return false;
		for (Atom a : positiveGoals) {
			if (((WorldState) state).falsifies(a))
				return false;
		}
		return true;
	}
}
