package ai.planning.strips;

import ai.krr.fol.Atom;

import java.util.Arrays;

/**
 * A conjunctive goal of ground atoms that must hold and ground atoms that must not.
 */
public class Goal implements ai.planning.Goal<Atom> {
	protected Atom[] positiveGoals;
	protected Atom[] negativeGoals;

	public Goal(Atom[] positiveGoals, Atom[] negativeGoals) {
		this.positiveGoals = positiveGoals;
		this.negativeGoals = negativeGoals;
	}

	public Atom[] getPositiveGoals() {
		return positiveGoals;
	}

	public Atom[] getNegativeGoals() {
		return negativeGoals;
	}

	/** Every positive goal is entailed and no negative one; false for a null state. */
	@Override
	public boolean satisfiedIn(ai.planning.WorldState<Atom> state) {
		if (state == null) return false;
		WorldState s = (WorldState) state;
		for (Atom a : positiveGoals) {
			if (s.falsifies(a)) return false;
		}
		for (Atom a : negativeGoals) {
			if (s.entails(a)) return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "<pos: " + Arrays.toString(positiveGoals) + ", neg: " + Arrays.toString(negativeGoals) + ">";
	}
}
