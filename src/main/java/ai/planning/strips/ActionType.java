package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;
import ai.krr.fol.Constant;
import ai.krr.fol.Term;
import ai.krr.fol.Variable;

import inf.util.TupleEnumerator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A STRIPS operator: parameters, positive and negative preconditions and effects.
 */
public class ActionType implements ai.planning.ActionType<Atom> {
	protected NamedSymbol name;
	protected Variable[] params;
	protected Atom[] positivePreconds;
	protected Atom[] negativePreconds;
	protected Atom[] positiveEffects;
	protected Atom[] negativeEffects;

	public ActionType(NamedSymbol name, Variable[] params, Atom[] positivePreconds, Atom[] negativePreconds,
			Atom[] positiveEffects, Atom[] negativeEffects) {
		this.name = name;
		this.params = params;
		this.positivePreconds = positivePreconds;
		this.negativePreconds = negativePreconds;
		this.positiveEffects = positiveEffects;
		this.negativeEffects = negativeEffects;
	}

	public Variable[] getParameters() {
		return params;
	}

	public Atom[] getPositivePreconditions() {
		return positivePreconds;
	}

	public Atom[] getNegativePreconditions() {
		return negativePreconds;
	}

	public Atom[] getPositiveEffects() {
		return positiveEffects;
	}

	public Atom[] getNegativeEffects() {
		return negativeEffects;
	}

	/**
	 * Returns every action of this type, with the objects of state as parameter values, that is
	 * applicable in state. Unless allowComplements, actions whose add and delete effects share a
	 * ground atom are left out.
	 */
	public List<Action> getApplicableActions(WorldState state, boolean allowComplements) {
		List<Action> result = new LinkedList<Action>();
		ArrayGrounding grounding = new ArrayGrounding(params.length);
		if (params.length == 0) {
			addIfApplicable(grounding, state, allowComplements, result);
			return result;
		}
		Set<Constant> objects = new HashSet<Constant>();
		for (Set<Atom> atoms : state.atoms.values()) {
			for (Atom atom : atoms) {
				for (Term t : atom.getArguments()) objects.add((Constant) t);
			}
		}
		if (objects.isEmpty()) return result;
		TupleEnumerator<Constant> tuples = new TupleEnumerator<Constant>(objects.toArray(new Constant[objects.size()]), params.length);
		while (tuples.hasNext()) {
			Constant[] tuple = tuples.next();
			// Parameters are bound in order, so the bindings left of the first changed position stay.
			grounding.revertTo(tuples.firstChanged());
			for (int i = grounding.size(); i < params.length; i++) {
				grounding.unify(params[i], tuple[i]);
			}
			addIfApplicable(grounding, state, allowComplements, result);
		}
		return result;
	}

	private void addIfApplicable(ArrayGrounding grounding, WorldState state, boolean allowComplements, List<Action> result) {
		for (Atom prec : positivePreconds) {
			if (state.falsifies(prec.clone(grounding))) return;
		}
		for (Atom prec : negativePreconds) {
			if (state.entails(prec.clone(grounding))) return;
		}
		if (allowComplements || disjoint(positiveEffects, negativeEffects, grounding)) {
			result.add(new Action(this, grounding.clone(), allowComplements));
		}
	}

	/** Returns true if no atom of a, grounded by g, equals an atom of b grounded by g. */
	public static boolean disjoint(Atom[] a, Atom[] b, Grounding g) {
		for (Atom atomA : a) {
			Atom groundA = atomA.clone(g);
			for (Atom atomB : b) {
				if (groundA.equals(atomB.clone(g))) return false;
			}
		}
		return true;
	}

	/** Returns true if g binds every variable of atom. */
	public static boolean fullyGrounded(Atom atom, Grounding g) {
		for (Variable v : atom.getFreeVariables()) {
			if (g.getValue(v) == null) return false;
		}
		return true;
	}

	/**
	 * A grounding that keeps its bindings in the order they were made, so that the later ones
	 * can be dropped again.
	 */
	public static class ArrayGrounding implements Grounding {
		protected Variable[] vars;
		protected Constant[] values;
		protected int size = 0;

		/** @param capacity the most variables this grounding can bind */
		public ArrayGrounding(int capacity) {
			vars = new Variable[capacity];
			values = new Constant[capacity];
		}

		@Override
		public boolean unify(Variable v, Constant c) {
			Constant bound = getValue(v);
			if (bound != null) return bound.equals(c);
			vars[size] = v;
			values[size++] = c;
			return true;
		}

		@Override
		public Constant getValue(Variable v) {
			for (int i = 0; i < size; i++) {
				if (vars[i].equals(v)) return values[i];
			}
			return null;
		}

		@Override
		public int size() {
			return size;
		}

		/** Returns a new set of the bound variables. */
		public Set<Variable> getVars() {
			return new HashSet<Variable>(Arrays.asList(vars).subList(0, size));
		}

		/** Keeps the first n bindings and drops the later ones. */
		public void revertTo(int n) {
			assert n <= size;
			size = n;
		}

		/** Returns an independent copy. */
		@Override
		public ArrayGrounding clone() {
			ArrayGrounding result = new ArrayGrounding(vars.length);
			System.arraycopy(vars, 0, result.vars, 0, size);
			System.arraycopy(values, 0, result.values, 0, size);
			result.size = size;
			return result;
		}

		/** Equal to a grounding with the same bindings, in whatever order. */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ArrayGrounding) || ((ArrayGrounding) obj).size != size) return false;
			for (int i = 0; i < size; i++) {
				if (!values[i].equals(((ArrayGrounding) obj).getValue(vars[i]))) return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = 0;
			for (int i = 0; i < size; i++) {
				result += vars[i].hashCode() ^ values[i].hashCode();
			}
			return result;
		}
	}
}
