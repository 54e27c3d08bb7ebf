package ai.krr.propositions;

import ai.krr.NamedSymbol;

/**
 * A proposition, identified by its name, e.g. "door-open".
 */
public class Atom extends NamedSymbol {

	/** Creates the proposition with the given name. */
	public Atom(String name) {
		super(name);
	}
}
