package ai.planning.propositional;

import ai.krr.propositions.Atom;

/**
 * An action of a propositional planning problem: one application of an operator.
 */
public class Action implements ai.planning.Action<Atom> {
	protected ActionType actionType;

	/** Creates an action of the given operator. */
	public Action(ActionType type) {
		this.actionType = type;
	}

	@Override
	public boolean isApplicableIn(ai.planning.WorldState<Atom> state) {
		return isApplicableIn((WorldState) state);
	}

	@Override
	public ai.planning.WorldState<Atom> applyIn(ai.planning.WorldState<Atom> state) {
		return applyIn((WorldState) state);
	}

	@Override
	public ActionType getActionType() {
		return actionType;
	}

	/** Returns true if every precondition is true in state. */
	public boolean isApplicableIn(WorldState state) {
		for (Atom p : actionType.preconds) {
			if (state.falsifies(p))
				return false;
		}
		return true;
	}

	/**
	 * Returns a new state: state without the delete effects, then with the add effects (an atom
	 * in both ends up true). state itself is unchanged.
	 */
	public WorldState applyIn(WorldState state) {
		assert isApplicableIn(state);
		WorldState result = new WorldState();
		result.atoms.addAll(state.atoms);
		for (Atom a : actionType.delEffects)
			result.atoms.remove(a);
		for (Atom a : actionType.addEffects)
			result.atoms.add(a);
		return result;
	}

	/** Returns the operator's name. */
	@Override
	public String toString() {
		return actionType.name;
	}
}
