package ai.krr.fol;

import ai.krr.NamedSymbol;

/**
 * A constant term that names an object.
 */
public class Constant implements Term {
	protected NamedSymbol symbol;

	public Constant(NamedSymbol symbol) {
		assert symbol != null;
		this.symbol = symbol;
	}

	/** Returns the symbol naming the object. */
	public NamedSymbol getSymbol() {
		return symbol;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Constant && symbol.equals(((Constant) obj).symbol);
	}

	@Override
	public int hashCode() {
		return symbol.hashCode();
	}

	@Override
	public String toString() {
		return symbol.toString();
	}
}
