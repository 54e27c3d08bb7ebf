package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;

import inf.compilers.ExpressivenessException;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * A default implementation of a plan as a sequence of actions.
 */
public class SequentialPlan implements ai.planning.SequentialPlan<Atom>, SyntaxAdaptable {

// ===========================================================================
// Member

	/** The domain this plan belongs to (all actions relate to this domain). */
	protected Domain domain;
	
	/** The sequence of actions in this plan. */
	protected List<Action> actions;
	
	/** The identifier of this plan. */
	protected NamedSymbol name = null;
	
// ===========================================================================
// Constructors

	/**
	 * Creates an empty plan for the specified domain.
	 * 
	 * @param domain the corresponding domain
	 */
	public SequentialPlan(Domain domain) {
		this.domain = domain;
		this.actions = new LinkedList<Action>();
	}
	
	/**
	 * Creates a plan from the list of actions in the specified domain.
	 * 
	 * @param domain the domain the actions belong to
	 * @param acts the sequence of actions of this plan
	 */
	public SequentialPlan(Domain domain, List<Action> acts) {
		this.domain = domain;
		// Keeps the given list itself rather than a copy, so append, prepend and concatenate also
		// change the caller's list.
		this.actions = acts;
	}

	/**
	 * Creates a distinct copy of this plan.
	 */
	@Override
	public SequentialPlan clone() {
		// Copies only the list. The Action objects are shared with this plan.
		return new SequentialPlan(domain, new LinkedList<Action>(actions));
	}
	
// ===========================================================================
// Plan interface
	
	@Override
	public ai.planning.SequentialPlan<Atom> asSequentialPlan() {
		return this;
	}

	@Override
	public ai.planning.Domain<Atom> getDomain() {
		return domain;
	}
	
	@Override
	public ai.planning.WorldState<Atom> applyIn(
										ai.planning.WorldState<Atom> istate) {
		WorldState cstate = (WorldState) istate;
		assert this.domain.equals(cstate.getDomain());
		
		for(Action act : actions) {
			// Stops at the first action whose preconditions fail and returns null instead of a
			// state. States are threaded so each action sees its predecessor's result.
			if(!act.isApplicableIn(cstate)) { return null; }
			cstate = act.applyIn(cstate);
		}
		
		return cstate;
	}

	@Override
	public boolean solves(ai.planning.Problem<Atom> p) {
		assert this.domain.equals(p.getDomain());
		
		// applyIn returns null when some action is not applicable, and that null is passed on to
		// satisfiedIn.
		return p.getGoal().satisfiedIn(applyIn(p.getInitialState()));
	}
	
// ===========================================================================
// SequentialPlan interface
	
	/* (non-Javadoc)
	 * @see ai.planning.SequentialPlan#getActionSequence()
	 */
	@Override
	public List<ai.planning.Action<Atom>> getActionSequence() {
		// Returns the internal list through an unchecked cast, not a copy, so changes to it change
		// this plan.
		return (List<ai.planning.Action<Atom>>) (List<?>) actions;
	}
	
	/* (non-Javadoc)
	 * @see ai.planning.SequentialPlan#concatenate(ai.planning.SequentialPlan)
	 */
	@Override
	public void concatenate(ai.planning.SequentialPlan<Atom> plan) {
		if (plan != null) {
			// A null plan is ignored. The other plan's actions are appended in order after this
			// plan's.
			actions.addAll((List) plan.getActionSequence());
		}
	}
	
	/* (non-Javadoc)
	 * @see ai.planning.SequentialPlan#length()
	 */
	@Override
	public int length() {
		return actions.size();
	}
	
// ===========================================================================
// SyntaxAdaptable interface
	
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
	
// ===========================================================================
// Primitive SequentialPlan Operations
	
	/**
	 * Appends the specified action at the end of this plan.
	 * 
	 * @param act the action to add
	 */
	public void append(Action act) {
		actions.add(act);
	}

	/**
	 * Inserts the supplied action at the beginning of this plan.
	 * 
	 * @param act the action to add
	 */
	public void prepend(Action act) {
		// Constant time on the LinkedList the first constructor creates. A list passed to the
		// second constructor may shift every element.
		actions.add(0, act);
	}
	
// ===========================================================================
// helper functions
	
	/** Returns the default Object string representation of this object. 
	 */
	protected String objectString(){ return super.toString(); }
	
// ===========================================================================
// Object interface

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj){
		if (obj instanceof SequentialPlan)
			return equals((SequentialPlan) obj);
		else
			return false;
	}
	
	public boolean equals(SequentialPlan other) {
		// Compares only the action sequences, not the domains. A null argument throws here, while
		// equals(Object) returns false for null.
		return this.actions.equals(other.actions);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return actions.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return actions.toString();
	}

	/**
	 * Parses the input from the specified Reader and create a ground 
	 * sequential plan on basis of this.
	 * 
	 * @param r the source of input
	 * @return the resulting ground sequential plan
	 * @throws ParseException if malformed input
	 * @throws IOException if IO failure
	 */
	public static SequentialPlan read(Reader r, SyntaxAdaptor<SequentialPlan> sa) 
																			throws ExpressivenessException, ParseException, IOException {
		return sa.read(r);
	}

}
