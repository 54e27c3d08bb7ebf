package ai.planning.strips.ssp;

import ai.krr.fol.Atom;
import ai.planning.strips.Action;
import ai.planning.strips.ActionType;
import ai.planning.strips.Domain;
import ai.planning.strips.Goal;
import ai.planning.strips.PddlDomainAdaptor;
import ai.planning.strips.PddlPlanAdaptor;
import ai.planning.strips.PddlProblemAdaptor;
import ai.planning.strips.Problem;
import ai.planning.strips.SequentialPlan;
import ai.planning.strips.WorldState;
import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;
import ai.search.informed.AStarSearcherForIntCostFn;
import ai.search.informed.BestFirstSearcherForIntCostFn;
import ai.search.informed.IntCostHeuristic;

import inf.util.Pair;

import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Iterator;

/** STRIPS planning using the SSP machinery in package {@link ai.search ai.search}. This
 * implementation allows for the search strategy to be configured.<br>
 * Characteristics of this implementation include:<br>
 * 1) Since actions are grounded, the branching factor may be too high for more complex
 * (fully grounded) planning problems.<br/>
 * 2) Heuristics are estimates of the numbers of actions required to satisfy an as yet
 * unsatisfied part of the goal.<br/>
*/
public class GndFwdSearchPlanner {

	/** Default heuristic for partial plans, which estimates the number of remaining
	 * steps as <tt>goaldist/x</tt> (integer division), with <tt>goaldist</tt> the number
	 * of unsatisfied positive literals in the goal description and <tt>x</tt> the maximum
	 * number of positive effects of an eligible operator. */
	public static class DefaultHeuristic extends IntCostHeuristic<SearchState> {

		/** Maximum number of positive effects of an eligible
		 *  operator. Defined for efficiency only. */
		private int maxPosEffects;

		/** Goal description. Defined for efficiency only. */
		private Goal goal;

		public DefaultHeuristic(Problem problem) {
			goal = problem.getGoal();
			maxPosEffects = 0;
			for (ActionType operator : problem.getDomain().getOperators()) {
				int poec = operator.getPositiveEffects().length;
				if (poec > maxPosEffects) maxPosEffects = poec;
			}
			// goalDistance divides by this value, so the domain needs at least one operator with a
			// positive effect.
			assert (maxPosEffects > 0);
		}

		/** Returns the number of unsatisfied positive literals in the goal
		 * description of the underlying problem in <tt>state</tt>, divided by
		 * the maximum number of positive effects of an operator. */
		@Override
		public int goalDistance(SearchState state) {
			int unachieved = 0;
			for (Atom atom : goal.getPositiveGoals()) {
				if (!state.state.entails(atom)) unachieved++;
			}
			// Integer division rounds down. For example, 5 unachieved atoms with at most 2
			// positive effects per action gives 2. One action adds at most maxPosEffects goal
			// atoms, so the estimate never exceeds the number of unit-cost steps needed.
			return unachieved / maxPosEffects;
		}

		@Override
		public boolean isConsistent() {
			// One action lowers the unachieved count by at most maxPosEffects, so the estimate
			// falls by at most 1, which is the cost of a step.
			return true;
		}
	}

	/** Iterator over state transitions, one per applicable action instance. */
	private class StateSuccessorIterator implements Iterator<Pair<IntCostAction, SearchStateForIntCostFn>> {

		WorldState state;

		Iterator<ActionType> operatorI;

		Iterator<Action> actionI;
		
		Action nextAction;

		/** Returns an iterator over all successor transitions of state. */
		StateSuccessorIterator(WorldState state, Domain domain) {
			this.state = state;
			operatorI = domain.getOperators().iterator();
			actionI = null;
			// The first transition is fetched in advance, so hasNext only tests nextAction for
			// null.
			setNextAction();
		}

		public boolean hasNext() {
			if (nextAction != null) return true;
			else return false;
		}

		public Pair<IntCostAction, SearchStateForIntCostFn> next() {
			Action result = nextAction;
			// The iterator advances before the transition is built; the returned pair applies the
			// earlier action to the unchanged state.
			setNextAction();
			return new Pair<IntCostAction, SearchStateForIntCostFn>(new SearchAction(result), new SearchState(result.applyIn(state)));
		}

		public void remove() { // not supported
			throw new AssertionError();
		}

		/** Computes next applicable action transition. May cause enumeration of all
		 * matching operators and bindings. */
		private void setNextAction() {
			if (actionI != null) {
				nextAction = actionI.next();
				// actionI is non-null only while it still has elements, which lets the next call
				// move on to the next operator.
				if (!actionI.hasNext()) actionI = null;
			} else {
				do {
					if (!operatorI.hasNext()) {
						nextAction = null;
						return;
					}
					// Operators with no applicable grounding are skipped by looping until one
					// yields an action or none remain.
					actionI = operatorI.next().getApplicableActions(state, allowComplementaryEffects).iterator();
					if (actionI.hasNext()) {
						nextAction = actionI.next();
						if (!actionI.hasNext()) actionI = null;
						return;
					} else {
						actionI = null;
					}
				} while (true);
			}
		}

	}

	/** Planning problem. */
	protected Problem problem;

	/** Indicates if actions with complementary effects are allowed in plans. */
	protected boolean allowComplementaryEffects = false;

	/** Searcher. */
	protected BestFirstSearcherForIntCostFn<SearchState> searcher;

	/** Implementation class of states used by this planner: wraps a world state. */
	private class SearchState implements SearchStateForIntCostFn {

		/** World state for this search state. */
		protected WorldState state;

		/** Returns a search state for <tt>state</tt>. */
		protected SearchState(WorldState state) {
			this.state = state;
		}

		public Object clone() throws CloneNotSupportedException {
			throw new CloneNotSupportedException();
		}

		public Class<? extends IntCostAction> getActionClass() {
			return SearchAction.class;
		}

		public Iterator<Pair<IntCostAction, SearchStateForIntCostFn>> successors() {
			// Each call returns a fresh iterator that starts from the first operator.
			return new StateSuccessorIterator(state, problem.getDomain());
		}

		public boolean isApplicable(IntCostAction action) {
			Action act = ((SearchAction)action).action;
			return act.isApplicableIn(state);
		}

		/** Returns the successor of this search state for action act. */
		public SearchStateForIntCostFn apply(IntCostAction action) {
			Action act = ((SearchAction)action).action;
			return new SearchState(act.applyIn(state));
		}

		public boolean isGoalState() {
			return problem.getGoal().satisfiedIn(state);
		}

		public boolean equals(Object obj) {
			// Equality and hashing use only the world state, so graph pruning merges states
			// reached by different paths.
			return state.equals(((SearchState)obj).state);
		}

		public int hashCode() {
			return state.hashCode();
		}

		public String toString() {
			return state.toString();
		}
	}


	/** Implementation class of actions used by this planner: single action transitions. */
	private static class SearchAction implements IntCostAction {

		/** Transition for this search action. */
		protected Action action;

		protected SearchAction(Action action) {
			this.action = action;
		}

		public Object clone() {
			throw new AssertionError();
		}

		public Class<? extends SearchStateForIntCostFn> getStateClass() {
			return SearchState.class;
		}

		public int getCost(SearchStateForIntCostFn state) {
			// Unit cost makes plan cost equal to plan length, which is what the heuristic counts.
			return 1;
		}

		public boolean equals(Object obj) {
			throw new AssertionError();
		}

		public int hashcode() {
			throw new AssertionError();
		}

		public String toString() {
			return action.toString();
		}
	}


	/** Currently using fixed default search parameters: A* algorithm no depth
	 * limit but with graph pruning. */
	public GndFwdSearchPlanner(Problem problem) {
		this.problem = problem;
		// Long.MAX_VALUE as the limit leaves the search effectively unbounded.
		searcher = new AStarSearcherForIntCostFn<SearchState>
		(new SearchState(problem.getInitialState()), new DefaultHeuristic(problem), Long.MAX_VALUE, SearchEngine.GraphType.GRAPH);
	}

	/** Non-default search parameters. */
	@SuppressWarnings("unchecked")
	public GndFwdSearchPlanner(Problem problem, Class<? extends BestFirstSearcherForIntCostFn> seClass, Class<? extends IntCostHeuristic> hClass, SearchEngine.GraphType gType, long limit) throws IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		this.problem = problem;
		// The heuristic class needs a public constructor taking a Problem, and the searcher class
		// one taking (state, heuristic, long, GraphType).
		IntCostHeuristic heuristic = (IntCostHeuristic)hClass.getConstructor(Problem.class).newInstance(problem);
		searcher = (BestFirstSearcherForIntCostFn)seClass.getConstructor(SearchStateForIntCostFn.class, IntCostHeuristic.class, long.class, SearchEngine.GraphType.class).newInstance(new SearchState(problem.getInitialState()), heuristic, limit, gType);
	}

	protected GndFwdSearchPlanner clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/** Returns the searcher used by this planner. Mainly for experimentation. */
	@SuppressWarnings("unchecked")
	public BestFirstSearcherForIntCostFn getSearcher() {
		return searcher;
	}

	/** Returns a next strips plan for problem. */
	public SequentialPlan nextPlan() {
		searcher.doSearch();
		if (searcher.foundGoalState()) {
			SequentialPlan result = new SequentialPlan(problem.getDomain());
			for (Pair<IntCostAction, SearchState> pstep : searcher.getSolutionPath())
				if (pstep.comp1 != null) result.append(((SearchAction)pstep.comp1).action);
			return result;
		} else {
			// Returns null when the search ended without reaching a goal state.
			return null;
		}
	}

	/** Main method for basic testing. */
	public static void main(String[] args) {
		String[] domains = { "I:\\work\\pddl\\dwr\\operators.pddl", "I:\\work\\pddl\\aipscomp98\\domains\\movie-strips.pddl", "I:\\work\\pddl\\aipscomp98\\domains\\gripper-strips.pddl", "I:\\work\\pddl\\aipscomp98\\domains\\logistics-strips.pddl", "I:\\work\\pddl\\aipscomp98\\domains\\mystery-strips.pddl", "I:\\work\\pddl\\aipscomp98\\domains\\mprime-strips.pddl", "I:\\work\\pddl\\aipscomp98\\domains\\grid-strips.pddl" };
		String[] problems = { "I:\\work\\pddl\\dwr\\trivial0.pddl", "I:\\work\\pddl\\dwr\\trivial1.pddl", "I:\\work\\pddl\\dwr\\trivial2.pddl", "I:\\work\\pddl\\dwr\\simple1.pddl", "I:\\work\\pddl\\dwr\\simple2.pddl", "I:\\work\\pddl\\aipscomp98\\round1\\movie\\strips\\prob01.pddl", "I:\\work\\pddl\\aipscomp98\\round1\\movie\\strips\\prob30.pddl", "I:\\work\\pddl\\aipscomp98\\round1\\gripper\\strips\\prob01.pddl", "I:\\work\\pddl\\aipscomp98\\round1\\gripper\\strips\\prob02.pddl", "I:\\work\\pddl\\aipscomp98\\round1\\gripper\\strips\\prob03.pddl" };
		if (args.length > 0) { domains = new String[] { args[0] }; problems = Arrays.copyOfRange(args, 1, args.length); }
		try {
			for (String domain : domains) {
				System.out.println("reading domain " + domain);
				try (Reader in = new FileReader(domain)) {
					PddlDomainAdaptor pda = new PddlDomainAdaptor();
					pda.read(in);
				}
			}
			for (String problem : problems) {
				System.out.println("reading problem " + problem);
				Problem p;
				try (Reader in = new FileReader(problem)) {
					PddlProblemAdaptor ppa = new PddlProblemAdaptor();
					p = ppa.read(in);
				}
				System.out.println("domain: " + p.getDomain().getName());
				System.out.println("initial state: " + p.getInitialState());
				System.out.println("goal: " + p.getGoal());
				GndFwdSearchPlanner planner = new GndFwdSearchPlanner(p);
				System.out.println("searching for a plan ...");
				SequentialPlan plan = planner.nextPlan();
				System.out.println("done: " + planner.getSearcher().getNrOfGeneratedStates() + " states generated.");
				if (plan == null) System.out.println("no plan found.");
				else {
					System.out.println("plan (" + plan.length() + " actions):");
					PddlPlanAdaptor pa = new PddlPlanAdaptor();
					OutputStreamWriter sysout = new OutputStreamWriter(System.out);
					pa.prettyPrint(1, plan, sysout);
					sysout.write('\n');
					// The writer is flushed but not closed, because closing it would also close
					// System.out for the problems that follow.
					sysout.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
