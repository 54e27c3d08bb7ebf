package ai.planning.propositional;

import ai.krr.propositions.Atom;

/**
 * An operator of a propositional planning domain: its preconditions must be true for it to
 * apply; it makes its add effects true and its delete effects false.
 */
public class ActionType implements ai.planning.ActionType<Atom> {
	protected String name;
	protected Atom[] preconds;
	protected Atom[] addEffects;
	protected Atom[] delEffects;

	/** Creates an operator with the given name, preconditions, add and delete effects. */
	public ActionType(String name, Atom[] preconds, Atom[] addEffects, Atom[] delEffects) {
		this.name = name;
		this.preconds = preconds;
		this.addEffects = addEffects;
		this.delEffects = delEffects;
	}
}
