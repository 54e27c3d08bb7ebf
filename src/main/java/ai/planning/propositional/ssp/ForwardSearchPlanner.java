/*
 * Plans a propositional problem by forward state-space search with A* over world states, each step
 * costing 1, guided by a count of unmet positive goals. The constructor wraps the initial state
 * and the domain operators in search-engine adapters, and doPlanSearch runs the search and turns
 * the solution path back into a SequentialPlan. Search states share the planner's problem and its
 * array of operator wrappers, which successor generation walks.
 */
package ai.planning.propositional.ssp;

import ai.krr.propositions.Atom;
import ai.planning.Planner;
import ai.planning.propositional.Action;
import ai.planning.propositional.ActionType;
import ai.planning.propositional.Goal;
import ai.planning.propositional.Problem;
import ai.planning.propositional.SequentialPlan;
import ai.planning.propositional.WorldState;
import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;
import ai.search.informed.AStarSearcherForIntCostFn;
import ai.search.informed.BestFirstSearcherForIntCostFn;
import ai.search.informed.IntCostHeuristic;

import inf.util.Pair;

import java.util.Iterator;
import java.util.List;

/**
 * A planner that searches forward from the initial state with A*, using
 * the number of unsatisfied positive goals as heuristic and unit action costs.
 */
public class ForwardSearchPlanner implements Planner<Atom> {
	protected final Problem problem;
	private final BestFirstSearcherForIntCostFn<FwdSearchState> searcher;
	/**
	 * One wrapper per domain operator, in the order getOperators returns them; filled in the
	 * constructor and only read afterwards.
	 */
	private final FwdSearchAction[] allSearchActions;
	
	private static class DefaultHeuristic extends IntCostHeuristic<FwdSearchState> {
		protected Goal goal;
		
		public DefaultHeuristic(Problem problem) {
			goal = problem.getGoal();
		}
		
		@Override
		public int goalDistance(FwdSearchState state) {
			WorldState s = state.state;
			int unsatisfied = 0;
			for(Atom a : goal.getPositiveGoals()) {
				if (s.falsifies(a))
					unsatisfied++;
			}
			return unsatisfied;
		}

		@Override
		public boolean isConsistent() {
			throw new AssertionError();
		}
	}
	
	private class FwdSearchState implements SearchStateForIntCostFn {
		protected WorldState state;
		
		public FwdSearchState(WorldState state) {
			this.state = state;
		}

		@Override
		public Class<? extends IntCostAction> getActionClass() {
			return FwdSearchAction.class;
		}

		@Override
		public boolean isGoalState() {
			// A state is a goal once no positive goal atom is falsified; negative goals play no
			// part here.
			for (Atom ga : problem.getGoal().getPositiveGoals()) {
				if (state.falsifies(ga))
					return false;
			}
			return true;
		}

		@Override
		public SearchStateForIntCostFn apply(IntCostAction action) {
			return new FwdSearchState(((FwdSearchAction)action).action.applyIn(state));
		}

		@Override
		public boolean isApplicable(IntCostAction action) {
			return ((FwdSearchAction)action).action.isApplicableIn(state);
		}
		
		private class SuccessorIterator implements Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> {
			/**
			 * Starts one past the last operator because hasNext pre-decrements, so operators are
			 * tried from the last to the first.
			 */
			private int actidx = allSearchActions.length;
			private Action act;
			private WorldState successor = null;
			
			@Override
			public boolean hasNext() {
				// hasNext moves to the next applicable operator and computes its successor, so
				// each call to next must follow exactly one call to hasNext that returned true.
				while (--actidx >= 0) {
					act = allSearchActions[actidx].action;
					if (act.isApplicableIn(state)) {
						successor = act.applyIn(state);
						return true;
					}
				}
				return false;
			}
			
			@Override
			public Pair<IntCostAction,SearchStateForIntCostFn> next() {
				// Pairs the operator found by the preceding hasNext with the successor state it
				// computed.
				return new Pair<IntCostAction, SearchStateForIntCostFn>(allSearchActions[actidx], new FwdSearchState(successor));
			}
			
			@Override
			public void remove() { throw new UnsupportedOperationException(); }
		}
		@Override
		public Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> successors()
		{	
			return new SuccessorIterator();
		}
		
		@Override
		public String toString() {
			return state.toString();
		}

		@Override
		public boolean equals(Object obj) {
			// States are equal when their world states are equal, which lets the GRAPH search
			// recognise states it has already reached.
			return state.equals(((FwdSearchState) obj).state);
		}

		@Override
		public int hashCode() {
			return state.hashCode();
		}
	}
	
	private static class FwdSearchAction implements IntCostAction {
		protected Action action;

		public FwdSearchAction(ActionType type) {
			action = new Action(type);
		}

		/**
		 * Unit cost, so A* returns a plan with the fewest actions.
		 */
		@Override
		public int getCost(SearchStateForIntCostFn state) {
			return 1;
		}

		@Override
		public Class<? extends SearchStateForIntCostFn> getStateClass() {
			return FwdSearchState.class;
		}
		@Override
		public String toString() {
			return action.toString();
		}
		@Override
		public boolean equals(Object obj) {
			throw new AssertionError();
		}
		@Override
		public int hashCode() {
			throw new AssertionError();
		}
	}
	
	public ForwardSearchPlanner(Problem problem) {
		assert problem != null;
		this.problem = problem;
		// The initial state and heuristic go to the searcher here; the search only runs in
		// doPlanSearch, after the operator array below is filled.
		searcher = new AStarSearcherForIntCostFn<FwdSearchState>(
				new FwdSearchState(problem.getInitialState()), 
				new DefaultHeuristic(problem), Long.MAX_VALUE, SearchEngine.GraphType.GRAPH);
		List<ActionType> ops = problem.getDomain().getOperators();
		allSearchActions = new FwdSearchAction[ops.size()];
		int aidx = 0;
		for (ActionType type : ops) {
			allSearchActions[aidx++] = new FwdSearchAction(type);
		}
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	@Override
	public SequentialPlan doPlanSearch() {
		// Returns null when the search ends without reaching a goal state.
		searcher.doSearch();
		if (!searcher.foundGoalState())
			return null;
		List<Pair<IntCostAction,FwdSearchState>> path = searcher.getSolutionPath();
		SequentialPlan plan = new SequentialPlan(problem.getDomain());
		for (Pair<IntCostAction,FwdSearchState> step : path) {
			// Steps without an action, such as the entry for the start state, are skipped.
			if (step.comp1 != null) {
				// Adds a new Action built from the operator's type, so the plan does not hold the
				// search wrapper's own Action objects.
				plan.addLast(new Action(((FwdSearchAction)step.comp1).action.getActionType()));
			}
		}
		return plan;
	}

	public BestFirstSearcherForIntCostFn getSearchEngine() { return searcher; }

	@Override
	public int hashCode() {
		return problem.hashCode();
	}
}
