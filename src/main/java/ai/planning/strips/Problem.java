package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;
import ai.krr.fol.Constant;
import ai.krr.fol.Term;

import inf.compilers.ExpressivenessException;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A class to represent planning problems in a ground STRIPS planning domain
 * (domain model and specific state information).
 */
public class Problem implements ai.planning.Problem<Atom>, SyntaxAdaptable {

// ===========================================================================
// Members
	/** The domain this problems holds for. */
	protected Domain domain;

	/** The initial state of this problem. */
	protected WorldState initialState;

	/** The goal of this problem. */
	protected Goal goal;
	
	protected NamedSymbol name = null;

	protected ObjectTypeSystem types = null;
	
// ===========================================================================
// Constructors
	
	/**
	 * Creates a new problem with the specified domain and initial state.
	 * 
	 * @param d the domain
	 * @param s0 the initial state
	 * @param g the goal
	 */
	public Problem(Domain d, WorldState s0, Goal g) {
		this.domain = d;
		this.initialState = s0;
		this.goal = g;
	}

	/**
	 * Cloning is not supported for problems.
	 * 
	 * @throws CloneNotSupportedException always
	 */
	@Override
	protected Problem clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

// ===========================================================================
// Problem<A> interface

	/* (non-Javadoc)
	 * @see ai.planning.Problem#getDomain()
	 */
	@Override
	public Domain getDomain() {
		return domain;
	}

	/* (non-Javadoc)
	 * @see ai.planning.Problem#getInitialState()
	 */
	@Override
	public WorldState getInitialState() {
		return initialState;
	}

	/* (non-Javadoc)
	 * @see ai.planning.Problem#getGoal()
	 */
	@Override
	public Goal getGoal() {
		return goal;
	}

	/* (non-Javadoc)
	 * @see inf.compilers.SyntaxAdaptable#write(java.io.Writer, inf.compilers.SyntaxAdaptor)
	 */
	@Override
	public void write(Writer w, SyntaxAdaptor sa)
			throws ExpressivenessException, IOException {
		sa.write(this, w);
	}

	/* (non-Javadoc)
	 * @see inf.compilers.SyntaxAdaptable#prettyPrint(int, java.io.Writer, inf.compilers.SyntaxAdaptor)
	 */
	@Override
	public void prettyPrint(int indent, Writer w, SyntaxAdaptor sa)
			throws ExpressivenessException, IOException {
		sa.prettyPrint(indent, this, w);
	}

	/** 
	 * Returns the objects of the specified type in this problem.
	 * 
	 * @param type the type of objects to return
	 * @return the objects of the specified type for this problem
	 */
	public Set<NamedSymbol> getInstances(Domain.DomainType type) {
		// Returns null for a type that has no object in the initial state, since HashMap.get finds
		// no entry.
		return getObjectTypeSystem().typeToObjs.get(type);
	}
	
// ===========================================================================
// helper functions

	/** Returns the objects-types of this planning problems, or creates it, when
	 * necessary.
	 */
	protected ObjectTypeSystem getObjectTypeSystem() {
		// Built on the first call from the initial state and then cached. Later changes to the
		// initial state are not reflected, and objects that appear only in the goal are never
		// typed.
		if(types == null) {
			types = new ObjectTypeSystem(this);
		}
		return types;
	}
	
	/** Returns the default Object string representation of this object. 
	 */
	protected String objectString(){ return super.toString(); }
	
// ===========================================================================
// Object interface

	/** This Problem and the specified object are equal iff the object is
	 * identical to this. 
	 */
	@Override
	public boolean equals(Object obj){
		if (this == obj) { return true; }
		
		return false;
	}

	/**
	 * Returns a (probable) unique hash-code to identify this problem.
	 */
	@Override
	public int hashCode() {
		// The sum may overflow. Masking the sign bit keeps the result non-negative, e.g. -5 &
		// 0x7FFFFFFF = 2147483643. Identity equality stays consistent with this, since one object
		// always gives one hash.
		return (domain.hashCode() + initialState.hashCode() + goal.hashCode())
					& 0x7FFFFFFF;
	}

	/**
	 * Returns a string representation of this problem.
	 */
	@Override
	public String toString() {
		// Reads domain.name directly, so a null domain throws here as in hashCode.
		return new StringBuilder("<domain: ").append(domain.name)
			.append(", init: ").append(initialState)
			.append(", goal: ").append(goal)
			.append(">")
			.toString();
	}

	public static Problem read(Reader r, SyntaxAdaptor<Problem> sa) 
														throws ExpressivenessException, ParseException, IOException {
		return sa.read(r); 
	}
	
// ===========================================================================
// Inner Classes
	protected static class ObjectTypeSystem {

	// Members
		protected HashMap<NamedSymbol, Domain.DomainType> objToType;
		protected HashMap<Domain.DomainType, Set<NamedSymbol>> typeToObjs;
		
	// Constructor
		protected ObjectTypeSystem(Problem problem) {
			objToType = new HashMap<NamedSymbol, Domain.DomainType>();
			typeToObjs = new HashMap<Domain.DomainType, Set<NamedSymbol>>();
			Domain.DomainType[] signature;
			
			// Static relations are scanned before fluent ones. Because the first type recorded for
			// an object is kept, a static relation's signature wins over a fluent one.
			for(NamedSymbol rel : problem.domain.staticRelations) {
				signature = problem.domain.getSignature(rel);
				analyseAtoms(rel, signature, problem.initialState);
			}
			
			for(NamedSymbol rel : problem.domain.fluentRelations) {
				signature = problem.domain.getSignature(rel);
				analyseAtoms(rel, signature, problem.initialState);
			}
		}
		
		private void analyseAtoms(NamedSymbol rel, 
									Domain.DomainType[] signature, 
									WorldState state) {
			// analyse: all ground atoms with predicate
			Iterator<Atom> atomi = state.iterator(rel);
			while(atomi.hasNext()) {
				Term[] args = atomi.next().getArguments();
				// Arguments are visited from last to first. Within one atom, the type for a
				// repeated object comes from its leftmost position. signature must have at least
				// as many entries as each atom has arguments.
				for(int i = args.length - 1; i >=0; i--) {
					// Assumes ground atoms: every argument must be a Constant, or the cast throws
					// ClassCastException.
					NamedSymbol obj = ((Constant) args[i]).getSymbol();
					// Each object gets exactly one type, the first seen. Later atoms that would
					// imply another type are ignored.
					if(!objToType.containsKey(obj)) {
						objToType.put(obj, signature[i]);
						Set<NamedSymbol> objs = typeToObjs.get(signature[i]);
						if(objs == null) {
							objs = new HashSet<NamedSymbol>();
							typeToObjs.put(signature[i], objs);
						}
						objs.add(obj);
					}
				}
			}
		}
	}
}
