package ai.planning.propositional;

import ai.krr.propositions.Atom;

import java.util.HashSet;
import java.util.Set;

/**
 * A state of the world: the atoms that are true; all others are false.
 */
public class WorldState implements ai.planning.WorldState<Atom> {
	protected Set<Atom> atoms = new HashSet<Atom>();

	/** Creates the state in which exactly the given atoms are true. */
	public WorldState(Atom... atoms) {
		for (Atom a : atoms)
			this.atoms.add(a);
	}

	/** Returns true if atom is false in this state. */
	public boolean falsifies(Atom atom) {
		return !atoms.contains(atom);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WorldState && atoms.equals(((WorldState) obj).atoms);
	}

	@Override
	public int hashCode() {
		return atoms.hashCode();
	}

	@Override
	public String toString() {
		return atoms.toString();
	}
}
