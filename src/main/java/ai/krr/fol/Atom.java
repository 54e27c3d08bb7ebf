package ai.krr.fol;

import ai.krr.NamedSymbol;
import ai.planning.strips.Grounding;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An atomic formula: a predicate applied to terms, e.g. <tt>(at ?r l1)</tt>.
 */
public class Atom {
	protected NamedSymbol predicate;
	protected Term[] args;

	public Atom(NamedSymbol predicate, Term[] args) {
		this.predicate = predicate;
		this.args = args;
	}

	public NamedSymbol getPredicate() {
		return predicate;
	}

	/** Returns the arguments array itself, not a copy. */
	public Term[] getArguments() {
		return args;
	}

	/**
	 * Returns a copy of this atom in which each variable bound in g is replaced by its value;
	 * unbound variables stay.
	 */
	public Atom clone(Grounding g) {
		Term[] result = new Term[args.length];
		for (int i = 0; i < args.length; i++) {
			Constant c = (args[i] instanceof Variable) ? g.getValue((Variable) args[i]) : null;
			result[i] = (c == null) ? args[i] : c;
		}
		return new Atom(predicate, result);
	}

	/**
	 * Binds the variables of this atom in g so that it equals the ground atom. Returns false if
	 * the predicates, a constant or an earlier binding do not match; bindings made before the
	 * mismatch stay in g.
	 */
	public boolean unify(Atom ground, Grounding g) {
		if (!predicate.equals(ground.predicate) || args.length != ground.args.length) return false;
		for (int i = 0; i < args.length; i++) {
			Constant c = (Constant) ground.args[i];
			if (args[i] instanceof Variable) {
				if (!g.unify((Variable) args[i], c)) return false;
			} else if (!args[i].equals(c)) {
				return false;
			}
		}
		return true;
	}

	/** Returns the variables occurring in this atom, bound or not. */
	public Set<Variable> getFreeVariables() {
		Set<Variable> result = new HashSet<Variable>();
		for (Term t : args) {
			if (t instanceof Variable) result.add((Variable) t);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Atom)) return false;
		Atom other = (Atom) obj;
		return predicate.equals(other.predicate) && Arrays.equals(args, other.args);
	}

	@Override
	public int hashCode() {
		return predicate.hashCode() * 31 + Arrays.hashCode(args);
	}

	/** Returns the atom in PDDL form, e.g. <tt>(at r1 l1)</tt>. */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("(").append(predicate);
		for (Term t : args) {
			result.append(' ').append(t);
		}
		return result.append(')').toString();
	}
}
