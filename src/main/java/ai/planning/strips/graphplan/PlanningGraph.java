package ai.planning.strips.graphplan;

import ai.krr.fol.Atom;
import ai.krr.fol.Term;
import ai.krr.fol.Variable;
import ai.planning.strips.Action;
import ai.planning.strips.ActionType;
import ai.planning.strips.Goal;
import ai.planning.strips.Problem;
import ai.planning.strips.WorldState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/** Graphplan data structure. */
public class PlanningGraph {

	/** Action types. */
	protected List<ActionType> operators;

	/** Action lists for graph layers. I.e., <tt>actionLayers.get(0)</tt> is null,
	 * <tt>actionLayers.get(1)</tt> contains all possible actions in the initial state,
	 * i.e., it corresponds to <tt>stateLayers.get(0)</tt>, <tt>actionLayers.get(2)</tt>
	 * contains all possible actions in the state obtained by applying all actions in
	 * <tt>actionLayers.get(1)</tt>, i.e., it corresponds to <tt>stateLayers.get(1)</tt>,
	 * and so on. */
	protected List<Set<Action>> actionLayers = new ArrayList<>();

	/** Reachable state layers. */
	protected List<WorldState> stateLayers = new ArrayList<>();
	
	/** Indicates if actions with complementary effects are represented in the graph. */
	protected boolean allowComplementaryEffects = false;

	/** Indicates if a fixed point was reached, i.e., an expansion of the graph did not add
	 * any new literals to the last state layer. */
	private boolean fixedPoint = false;

	/** Indicates if all positive goal conditions are contained in the last state layer. */
	private boolean goalSupported = false;

	/** Constructs a planning graph of the given problem. The construction stops as soon as
	 * all positive goal conditions are supported in the last state layer or no new literals
	 * were added to the last state level. */
	public PlanningGraph(Problem problem, boolean allowComplements) {
		this.allowComplementaryEffects = allowComplements;
		operators = problem.getDomain().getOperators();
		// A null placeholder keeps actionLayers index-aligned with stateLayers, so index i in both
		// lists refers to the same layer; expandGraph treats the null as having no earlier
		// actions.
		actionLayers.add(null);
		stateLayers.add(problem.getInitialState());
		int lastLayerIdx;
		do {
			assert actionLayers.size() == stateLayers.size();
			lastLayerIdx = stateLayers.size()-1;
			// stop if the goal is entailed:
			if (containsPositiveGoal(stateLayers.get(lastLayerIdx), problem.getGoal())) {
				goalSupported = true;
				// Construction stops at the first layer that entails every positive goal atom, so
				// fixedPoint stays false here; negative goals are not checked.
				return;
			}
			// Layers only grow, because each new layer is a copy of the previous one plus effects,
			// so equal sizes mean nothing was added. For example, 7 atoms in layer 2 and 7 in
			// layer 3 ends the loop.
			expandGraph(lastLayerIdx);
		} while (stateLayers.get(lastLayerIdx).size() != stateLayers.get(lastLayerIdx+1).size());
		// Holds because the last two layers have the same atoms and the earlier one already failed
		// the goal test.
		assert !containsPositiveGoal(stateLayers.get(lastLayerIdx), problem.getGoal());
		fixedPoint = true;
	}

	/** Constructs a planning graph from the given state up to a fixed point, i.e., 
	 * an expansion of the graph did not add any new literals to the last state layer. */
	public PlanningGraph(WorldState state, List<ActionType> operators , boolean allowComplements) {
		this.allowComplementaryEffects = allowComplements;
		this.operators = operators;
		actionLayers.add(null);
		stateLayers.add(state);
		int lastLayerIdx;
		do {
			assert actionLayers.size() == stateLayers.size();
			lastLayerIdx = stateLayers.size()-1;
			expandGraph(lastLayerIdx);
		} while (stateLayers.get(lastLayerIdx).size() != stateLayers.get(lastLayerIdx+1).size());
		fixedPoint = true;
	}

	/** Returns the last action layer. */
	public Set<Action> getLastActionLayer() {
		return actionLayers.get(actionLayers.size()-1);
	}

	/** Returns true if and only if all positive goal conditions are supported by the last layer. */
	public boolean supportsGoal() {
		return goalSupported;
	}

	/** Returns the nr of action layers in the graph. */
	public int nrOfLayers() {
		// Slot 0 of actionLayers is the null placeholder, so there is one fewer action layer than
		// state layers.
		return stateLayers.size()-1;
	}

	/** Returns the first layer index with a state layer containing atom. */
	public int firstLayer(Atom atom) {
		int nrL = stateLayers.size();
		for (int i = 0; i < nrL; i++) {
			if (stateLayers.get(i).entails(atom)) return i;
		}
		// Reached when the atom is in no layer, not even the last one, so callers may only ask
		// about atoms the graph reaches.
		throw new IllegalStateException();
	}

	/** Returns true if and only if all positive goal literals are contained in pLayer. */ 
	private boolean containsPositiveGoal(WorldState pLayer, Goal goal) {
		for (Atom atom : goal.getPositiveGoals()) {
			if (!pLayer.entails(atom)) return false;
		}
		return true;
	}

	/** Adds a new action layer and state layer to the constructed graph. */
	private void expandGraph(int lastLayerIdx) {
		assert !fixedPoint;

		WorldState lastStateLayer = stateLayers.get(lastLayerIdx);
		Set<Action> lastActionLayer = actionLayers.get(lastLayerIdx);

		// Starting from a copy keeps every literal in later layers; only positive effects are
		// added, and negative effects never remove anything.
		WorldState newStateLayer = lastStateLayer.clone();
		Set<Action> newActionLayer = new HashSet<>();
		if (lastActionLayer != null) newActionLayer.addAll(lastActionLayer);

		for (ActionType op : operators) {
			for (Action act : getApplicableActions(op, lastStateLayer, allowComplementaryEffects)) {
				// Actions carried over from earlier layers are skipped here, since their effects
				// are already in the copied state.
				if (!newActionLayer.contains(act)) {
					newActionLayer.add(act);
					for (Atom effect : act.getPositiveEffects()) {
						newStateLayer.add(effect);
					}
				}
			}
		}

		actionLayers.add(newActionLayer);
		stateLayers.add(newStateLayer);
	}

	/** Returns a list of all instantiations of action types applicable in
	    <tt>state</tt>. */
	protected static List<Action> getApplicableActions(ActionType op, WorldState state, boolean allowComplements) {

		// Return empty list if not all positive preconditions of op are supported by state:
		for (Atom pprec : op.getPositivePreconditions()) {
			// If a predicate that a precondition needs has no atoms in the state, no binding can
			// satisfy it.
			if (state.size(pprec.getPredicate()) == 0) return new ArrayList<Action>(0);
		}

		// the purpose of this bookkeeping is to avoid entailment checks of positive
		// preconditions that validate themselves when free variables in these preconditions
		// get bound:
		boolean[] precsUsed = new boolean[op.getPositivePreconditions().length];

		// grounds binding necessary for applicability of op in state as much as possible,
		// it is null if applicability of op in state is impossible:
		ActionType.ArrayGrounding grounding = addNecessaryBindings(op, state, precsUsed); 
		if (grounding == null) return new ArrayList<Action>(0);

		// this sets the matching order for unbound positive preconditions:
		Atom[] precsToDo = getOrderedPreconditions(op, precsUsed, grounding.getVars(), state);
		List<Action> result;
		// A leading null means no positive precondition is left to match, so the current grounding
		// yields at most one action.
		if (precsToDo[0] == null) {
			result = new LinkedList<Action>();
			// Unless complements are allowed, a grounding whose positive and negative effects
			// overlap is dropped.
			if ((allowComplements) || (ActionType.disjoint(op.getPositiveEffects(), op.getNegativeEffects(), grounding))) {
				result.add(new Action(op, grounding, allowComplements));
			}
		} else {
			result = new LinkedList<Action>();
			// populate result:
			addApplicableActions(op, grounding, precsToDo, 0, state, allowComplements, result);
		}
		return result;
	}

	/** For all positive preconditions of op whose predicate has exactly one atom in state,
	 * unifies the precondition with that atom, adding the bindings to a new grounding. Then
	 * checks the remaining positive preconditions that have become ground against state.
	 * Returns the grounding, or null if a unification or an entailment check fails. It also
	 * registers all precondition literals handled here in precsUsed.
	 * <p><strong>Precondition:</strong> precsUsed contains no used preconditions.
	 * precsUsed.length is identical to the number of positive preconditions of op.
	 */
	private static ActionType.ArrayGrounding addNecessaryBindings(ActionType op, WorldState state, boolean[] precsUsed) {
		ActionType.ArrayGrounding grounding = new ActionType.ArrayGrounding(op.getParameters().length);
		// try to bind a variable based on single occurrences first:
		for (int i = op.getPositivePreconditions().length-1; i >= 0; i--) {
			if (state.size(op.getPositivePreconditions()[i].getPredicate()) == 1) {
				precsUsed[i] = true;
				if (!op.getPositivePreconditions()[i].unify(state.iterator(op.getPositivePreconditions()[i].getPredicate()).next(), grounding)) return null;
			}
		}
		// then check all remaining ground positive preconditions once:
		for (int i = op.getPositivePreconditions().length-1; i >= 0; i--) {
			// Preconditions that became ground after the first pass are checked once here and not
			// again during the search.
			if (!precsUsed[i] && ActionType.fullyGrounded(op.getPositivePreconditions()[i], grounding)) {
				if (!state.entails(op.getPositivePreconditions()[i].clone(grounding))) return null;
				precsUsed[i] = true;
			}
		}
		return grounding;
	} 

	/** Orders preconditions. The returned array contains the not yet used preconditions
	 * in a specific order, with at the end of each
	 * subarray (and for the last subarray) a null-value that can be used as a "stop"
	 * indicator for search through the precondition list. The literals are ordered such
	 * that:<br>
	 * 1. a search through a subarray can be stopped as soon as there are no more matching
	 *    elements in the state to match the currently bound expected literal.<br>
	 * 2. each next subarray will have all its literals directly connected to variables (if
	 * there are any) by the previous subarray.
	 * @param op The operator whose positive preconditions are to be ordered.
	 * @param precsUsed The positive preconditions of op that are used already; will be modified.
	 * @param bound The set of variables bound so far; will be modified.
	 * @param state Reachable state layer.
	 * @return A list with those positive preconditions of op that were originally
	 *       unmarked in precsUsed in a specific order, with a null value at the end of
	 *       each subarray. */
	private static Atom[] getOrderedPreconditions(ActionType op, boolean[] precsUsed, Set<Variable> bound, WorldState state) {
		// Each subarray holds at least one precondition plus its null, and one final null follows.
		// For 3 preconditions the worst case is p,null,p,null,p,null,null, which is 7 = 3*2+1
		// slots.
		Atom[] precsToDo = new Atom[op.getPositivePreconditions().length*2+1];
		int nextPTD = 0;
		do {
			int besth = Integer.MAX_VALUE;
			int bestp = -1;
			// pick the unused precondition with the fewest matching atoms in state:
			for (int i = op.getPositivePreconditions().length-1; i >= 0; i--) {
				if (!precsUsed[i]) {
					// Strict < while scanning downward means ties go to the highest index.
					int hp = state.size(op.getPositivePreconditions()[i].getPredicate());
					if (hp < besth) {
						besth = hp;
						bestp = i;
					}
				}
			}
			if (bestp < 0) { // done
				// This null follows the previous subarray's null, so two consecutive nulls mark
				// the end of the whole list.
				precsToDo[nextPTD++] = null;
				return precsToDo;
			}
			precsToDo[nextPTD++] = op.getPositivePreconditions()[bestp];
			precsUsed[bestp] = true;
			// below is necessary to add new bindings to bound set:
			for (Term arg : op.getPositivePreconditions()[bestp].getArguments()) {
				// Every argument of a positive precondition is assumed to be a Variable.
				bound.add((Variable)arg);
			}
			// add all remaining preconds that now only have variables that are bound:
			for (int i = op.getPositivePreconditions().length-1; i >= 0; i--) {
				if (!precsUsed[i]) {
					if (bound.containsAll(op.getPositivePreconditions()[i].getFreeVariables())) {
						precsToDo[nextPTD++] = op.getPositivePreconditions()[i];
						precsUsed[i] = true;
					}
				}
			}
			precsToDo[nextPTD++] = null;
		} while (true);
	}

	/** Extends the partial variable binding in grounding to bindings that are also
	 * consistent with all remaining as yet unused precs, adding each resulting action to acts. */
	private static void addApplicableActions(ActionType op, ActionType.ArrayGrounding grounding, Atom[] precs, 
			int idx, WorldState state, boolean allowComplements, List<Action> acts) {
		assert precs[idx] != null;
		// Each candidate atom is unified from the same partial binding; revertTo discards bindings
		// left by the previous atom and by recursive calls.
		int varsBound = grounding.size();
		Iterator<Atom> atomI = state.iterator(precs[idx].getPredicate());
		while (atomI.hasNext()) {
			Atom atom = atomI.next();
			grounding.revertTo(varsBound);
			if (precs[idx].unify(atom, grounding)) {
				// The rest of the current subarray is fully bound, so it needs only entailment
				// checks; the first failure abandons this atom.
				for (int j = idx + 1;; j++) {
					if (precs[j] == null) { // action instantiation found
						// A null ends a subarray; a second null right after it ends the whole
						// list.
						if (precs[j+1] != null) { // match next literal
							addApplicableActions(op, grounding, precs, j+1, state, allowComplements, acts);
						} else { // finally add found action instance to acts:
							if ((allowComplements) || (ActionType.disjoint(op.getPositiveEffects(), op.getNegativeEffects(), grounding))) {
								// The grounding is cloned because later revertTo calls change it
								// in place.
								Action newAct = new Action(op, grounding.clone(), allowComplements);
								assert !acts.contains(newAct);
								acts.add(newAct);
							}
						}
						break;
					}
					Atom prec = precs[j];
					if (!state.entails(prec.clone(grounding))) break;
				}
			}
		}
	}
}
