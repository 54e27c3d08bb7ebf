package ai.krr.propositions;

/**
 * A proposition, identified by its name, e.g. "door-open".
 */
public class Atom {
	protected String name;

	/** Creates the proposition with the given name. */
	public Atom(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Atom && name.equals(((Atom) obj).name);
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
