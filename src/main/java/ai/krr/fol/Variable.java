package ai.krr.fol;

import ai.krr.NamedSymbol;

/**
 * A variable term such as <tt>?r</tt>; variables with the same name are equal.
 */
public class Variable extends NamedSymbol implements Term {

	/** @param name the name, including its leading '?' */
	public Variable(String name) {
		super(name);
	}
}
