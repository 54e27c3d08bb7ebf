package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;

import inf.compilers.ExpressivenessException;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A STRIPS planning domain: its types, the signatures of its predicates and its operators.
 */
public class Domain implements ai.planning.Domain<Atom>, SyntaxAdaptable {

	/** The name of this domain. */
	protected NamedSymbol name;

	/** The declared types, in order; empty for an untyped domain. */
	protected List<DomainType> types;

	/** The argument types of each predicate. */
	protected Map<NamedSymbol, DomainType[]> signatures;

	protected List<ActionType> operators;

	/** Predicates that no effect changes. */
	protected Set<NamedSymbol> staticRelations = new HashSet<NamedSymbol>();

	/** Predicates that some effect changes. */
	protected Set<NamedSymbol> fluentRelations = new HashSet<NamedSymbol>();

	public Domain(NamedSymbol name, List<DomainType> types, Map<NamedSymbol, DomainType[]> signatures, List<ActionType> operators) {
		this.name = name;
		this.types = types;
		this.signatures = signatures;
		this.operators = operators;
		for (ActionType op : operators) {
			for (Atom a : op.positiveEffects) fluentRelations.add(a.getPredicate());
			for (Atom a : op.negativeEffects) fluentRelations.add(a.getPredicate());
		}
		for (NamedSymbol p : signatures.keySet()) {
			if (!fluentRelations.contains(p)) staticRelations.add(p);
		}
	}

	public NamedSymbol getName() {
		return name;
	}

	public List<ActionType> getOperators() {
		return operators;
	}

	/** Returns the argument types of predicate, or null if it is not declared. */
	public DomainType[] getSignature(NamedSymbol predicate) {
		return signatures.get(predicate);
	}

	@Override
	public void write(Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException {
		sa.write(this, w);
	}

	@Override
	public void prettyPrint(int indent, Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException {
		sa.prettyPrint(indent, this, w);
	}

	/** A type of objects; untyped domains use one default type. */
	public static class DomainType {
		protected NamedSymbol name;

		/** The type this one specialises, or null. */
		protected DomainType supertype;

		public DomainType(NamedSymbol name, DomainType supertype) {
			this.name = name;
			this.supertype = supertype;
		}

		@Override
		public String toString() {
			return name.toString();
		}
	}
}
