package ai.krr.fol;

/**
 * A variable term such as <tt>?r</tt>; variables with the same name are equal.
 */
public class Variable implements Term {
	protected String name;

	/** @param name the name, including its leading '?' */
	public Variable(String name) {
		assert name != null;
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Variable && name.equals(((Variable) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
