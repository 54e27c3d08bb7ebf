package ai.planning.strips;

import ai.krr.fol.Constant;
import ai.krr.fol.Variable;

/**
 * A binding of variables to constants. Two groundings are equal when they hold the same
 * bindings, whatever the order in which these were made.
 */
public interface Grounding {

	/**
	 * Binds v to c if v is unbound; otherwise checks that v is bound to c.
	 * @return false if v is bound to another constant
	 */
	public boolean unify(Variable v, Constant c);

	/** Returns the constant bound to v, or null if v is unbound. */
	public Constant getValue(Variable v);

	/** Returns the number of bound variables. */
	public int size();
}
