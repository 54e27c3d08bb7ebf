package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A state of a STRIPS domain: the set of ground atoms that hold. Every other atom is false
 * (closed world).
 */
public class WorldState implements ai.planning.WorldState<Atom> {
	protected Domain domain;

	/** The atoms that hold, by predicate. */
	protected Map<NamedSymbol, Set<Atom>> atoms = new HashMap<NamedSymbol, Set<Atom>>();

	protected int size = 0;

	public WorldState(Domain domain) {
		this.domain = domain;
	}

	public Domain getDomain() {
		return domain;
	}

	/** Makes atom hold in this state. */
	public void add(Atom atom) {
		Set<Atom> set = atoms.get(atom.getPredicate());
		if (set == null) {
			set = new HashSet<Atom>();
			atoms.put(atom.getPredicate(), set);
		}
		if (set.add(atom)) size++;
	}

	/** Makes atom false in this state. */
	public void retract(Atom atom) {
		Set<Atom> set = atoms.get(atom.getPredicate());
		if (set != null && set.remove(atom)) {
			size--;
			if (set.isEmpty()) atoms.remove(atom.getPredicate());
		}
	}

	public boolean entails(Atom atom) {
		Set<Atom> set = atoms.get(atom.getPredicate());
		return set != null && set.contains(atom);
	}

	/** Returns true if atom does not hold. */
	public boolean falsifies(Atom atom) {
		return !entails(atom);
	}

	/** Returns the number of atoms that hold. */
	public int size() {
		return size;
	}

	/** Returns the number of atoms with the given predicate that hold. */
	public int size(NamedSymbol predicate) {
		Set<Atom> set = atoms.get(predicate);
		return set == null ? 0 : set.size();
	}

	/** Returns the atoms with the given predicate that hold. */
	public Iterator<Atom> iterator(NamedSymbol predicate) {
		Set<Atom> set = atoms.get(predicate);
		return set == null ? Collections.<Atom>emptyIterator() : set.iterator();
	}

	/** Returns an independent copy of this state. */
	@Override
	public WorldState clone() {
		WorldState result = new WorldState(domain);
		for (Map.Entry<NamedSymbol, Set<Atom>> e : atoms.entrySet()) {
			result.atoms.put(e.getKey(), new HashSet<Atom>(e.getValue()));
		}
		result.size = size;
		return result;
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
		StringBuilder result = new StringBuilder("{");
		for (Set<Atom> set : atoms.values()) {
			for (Atom a : set) {
				result.append(result.length() > 1 ? " " : "").append(a);
			}
		}
		return result.append('}').toString();
	}
}
