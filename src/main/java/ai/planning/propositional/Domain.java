package ai.planning.propositional;

import ai.krr.propositions.Atom;

import java.util.Arrays;
import java.util.List;

/**
 * A propositional planning domain: its operators.
 */
public class Domain implements ai.planning.Domain<Atom> {
	protected List<ActionType> operators;

	/** Creates the domain with the given operators. */
	public Domain(ActionType... operators) {
		this.operators = Arrays.asList(operators);
	}

	/** Returns the operators. */
	public List<ActionType> getOperators() {
		return operators;
	}
}
