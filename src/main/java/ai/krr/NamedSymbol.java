package ai.krr;

/**
 * A symbol identified by its name, e.g. a predicate, an object or an operator.
 */
public class NamedSymbol {
	protected String name;

	public NamedSymbol(String name) {
		assert name != null;
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NamedSymbol && name.equals(((NamedSymbol) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/** Returns the name. */
	@Override
	public String toString() {
		return name;
	}
}
