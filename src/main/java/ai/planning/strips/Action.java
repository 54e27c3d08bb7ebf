/*
 * Represents a grounded STRIPS action: an operator schema plus a Grounding that binds each schema
 * parameter to a constant. Preconditions and effects are instantiated when asked for, by cloning
 * each schema atom under that grounding. isApplicableIn tests the instantiated preconditions
 * against a world state, and applyIn builds a new state from its effects. Equality and hashing
 * depend on the operator, compared by identity, and on the grounding.
 */
package ai.planning.strips;

import ai.krr.fol.Atom;
import ai.krr.fol.Constant;

import java.util.List;

/**
 * An action of a STRIPS planning problem, consisting of an operator
 * and values for its parameters.
 * 
 */
public class Action implements ai.planning.Action<Atom> {
	protected ActionType	actionType;
	protected Grounding		params;

	/**
	 * Binds the parameters in order, the i-th schema parameter to the i-th constant; the list size
	 * must equal the operator's arity. Unless allowComplements is set, it asserts that no grounded
	 * delete effect equals a grounded add effect.
	 */
	public Action(ActionType type, List<Constant> ps, boolean allowComplements)
	{
		assert (type.params.length == ps.size());
		this.actionType = type;
		params = new ActionType.ArrayGrounding(type.params.length);
		int paramIndex = 0;
		for (Constant c : ps) {
			params.unify(type.params[paramIndex++], c);
		}
		assert (allowComplements || ActionType.disjoint(type.negativeEffects, type.positiveEffects, params));
	}

	public Action(ActionType type, Grounding grnd, boolean allowComplements)
	{
		assert (type.params.length == grnd.size());
		this.actionType = type;
		// Keeps the supplied grounding itself instead of building a new one.
		params = grnd;
		assert (allowComplements || ActionType.disjoint(type.negativeEffects, type.positiveEffects, params));
	}

	@Override
	public Action clone() {
		// Passes true, so the disjointness check of the effects is not repeated for a clone.
		return new Action(actionType, params, true);
	}

	@Override
	public boolean isApplicableIn(ai.planning.WorldState<Atom> state) {
		return isApplicableIn((WorldState)state);
	}
	@Override
	public ai.planning.WorldState<Atom> applyIn(ai.planning.WorldState<Atom> state) {
		return applyIn((WorldState)state);
	}
	@Override
	public ActionType getActionType() {
		return actionType;
	}
	public Atom[] getNegativePreconditions()
	{
		// Each getter returns a fresh array of atoms, grounded on every call.
		Atom[] result = new Atom[actionType.negativePreconds.length];
		for (int i = result.length - 1; i >= 0; i--) {
			result[i] = actionType.negativePreconds[i].clone(params);
		}
		return result;
	}
	public Atom[] getPositivePreconditions()
	{
		Atom[] result = new Atom[actionType.positivePreconds.length];
		for (int i = result.length - 1; i >= 0; i--) {
			result[i] = actionType.positivePreconds[i].clone(params);
		}
		return result;
	}
	public Atom[] getNegativeEffects()
	{
		Atom[] result = new Atom[actionType.negativeEffects.length];
		for (int i = result.length - 1; i >= 0; i--) {
			result[i] = actionType.negativeEffects[i].clone(params);
		}
		return result;
	}
	public Atom[] getPositiveEffects()
	{
		Atom[] result = new Atom[actionType.positiveEffects.length];
		for (int i = result.length - 1; i >= 0; i--) {
			result[i] = actionType.positiveEffects[i].clone(params);
		}
		return result;
	}
	public boolean isApplicableIn(WorldState state)
	{
		for (Atom pos : getPositivePreconditions()) {
			if (state.falsifies(pos)) {
				return false;
			}
		}
		for (Atom neg : getNegativePreconditions()) {
			if (state.entails(neg)) {
				return false;
			}
		}
		return true;
	}
	public WorldState applyIn(WorldState state)
	{
		assert (isApplicableIn(state));
		// Works on a clone, so the given state is left as it was.
		WorldState result = state.clone();
		// Deletes run before adds, so an atom that is both deleted and added ends up true in the
		// result.
		for (Atom neg : getNegativeEffects()) {
			result.retract(neg);
		}
		for (Atom pos : getPositiveEffects()) {
			result.add(pos);
		}
		return result;
	}
	protected String addrString()
	{
		String result = super.toString();
		return result.substring(25);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Action) {
			return equals((Action) obj);
		}
		else {
			return false;
		}
	}
	
	public boolean equals(Action other)
	{
		// The operators must be the same object, not just equal; the groundings are compared with
		// equals.
		if (actionType == other.actionType && params.equals(other.params)) {
			return true;
		}
		else {
			return false;
		}
	}
	@Override
	public int hashCode() {
		// Built from the same two parts that equals compares, so equal actions get equal hash
		// codes.
		return actionType.hashCode() + params.hashCode();
	}

	@Override
	public String toString()
	{
		String result = super.toString();
		result = result.substring(25);
		result = actionType.name.toString()+result+"( ";
		for (int i = 0; i < actionType.params.length; i++) {
			// Lists each parameter's bound value in schema order, giving text such as "name…( a b
			// )".
			result = result + params.getValue(actionType.params[i]).toString() + ' ';
		}
		result = result + ')';
		return result;
	}

}
