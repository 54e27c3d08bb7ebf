package ai.search.informed;

import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;

import inf.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Best-first search from an initial state to a goal state, with integer action costs.
 * Subclasses give only the order in which nodes are expanded.
 */
public abstract class BestFirstSearcherForIntCostFn<S extends SearchStateForIntCostFn> implements SearchEngine {

	/** A search node: a state, the action and node it was reached by, and its path cost. */
	protected static class Node<S> {
		protected S state;
		protected IntCostAction action;
		protected Node<S> parent;
		protected int g;
		/** Nodes with a smaller priority are expanded first. */
		protected long priority;
	}

	protected IntCostHeuristic<S> heuristic;

	/** Nodes not yet expanded. */
	protected PriorityQueue<Node<S>> open = new PriorityQueue<Node<S>>((a, b) -> Long.compare(a.priority, b.priority));

	/** GRAPH search: the lowest path cost found for each reached state. TREE search: null. */
	protected Map<S, Integer> reached;

	/** Maximum number of states generated. */
	protected long limit;

	/** Number of states generated, the initial state included. */
	protected long generated = 1;

	/** The goal node found by the last doSearch, or null. */
	protected Node<S> goal;

	protected BestFirstSearcherForIntCostFn(S initial, IntCostHeuristic<S> heuristic, long limit, SearchEngine.GraphType gType) {
		this.heuristic = heuristic;
		this.limit = limit;
		if (gType == GraphType.GRAPH) reached = new HashMap<S, Integer>();
		add(null, null, initial, 0);
	}

	/** Returns the priority of a node with path cost g and heuristic value h. */
	protected abstract long priority(int g, int h);

	/** Queues a node, unless GRAPH search reached its state before at no larger cost. */
	private void add(Node<S> parent, IntCostAction action, S state, int g) {
		if (reached != null) {
			Integer old = reached.get(state);
			if (old != null && old <= g) return;
			reached.put(state, g);
		}
		Node<S> node = new Node<S>();
		node.state = state;
		node.action = action;
		node.parent = parent;
		node.g = g;
		node.priority = priority(g, heuristic.goalDistance(state));
		open.add(node);
	}

	/**
	 * Searches until a goal state is found, the search space is spent or the limit is hit. A
	 * further call goes on from where the last one stopped (goal nodes are not expanded).
	 */
	@SuppressWarnings("unchecked")
	public void doSearch() {
		goal = null;
		while (!open.isEmpty()) {
			Node<S> node = open.poll();
			// Stale entry: its state was reached more cheaply since it was queued.
			if (reached != null && node.g > reached.get(node.state)) continue;
			if (node.state.isGoalState()) {
				goal = node;
				return;
			}
			Iterator<Pair<IntCostAction, SearchStateForIntCostFn>> it = node.state.successors();
			while (it.hasNext()) {
				if (generated >= limit) {
					open.clear(); // the limit ends the search for good
					return;
				}
				Pair<IntCostAction, SearchStateForIntCostFn> step = it.next();
				generated++;
				add(node, step.comp1, (S)step.comp2, node.g + step.comp1.getCost(node.state));
			}
		}
	}

	/** Returns true if the last doSearch found a goal state. */
	public boolean foundGoalState() {
		return goal != null;
	}

	/**
	 * Returns the path to the goal state found: the initial state with a null action first, then
	 * one (action, state) pair per step.
	 */
	public List<Pair<IntCostAction, S>> getSolutionPath() {
		List<Pair<IntCostAction, S>> path = new ArrayList<Pair<IntCostAction, S>>();
		for (Node<S> node = goal; node != null; node = node.parent)
			path.add(new Pair<IntCostAction, S>(node.action, node.state));
		Collections.reverse(path);
		return path;
	}

	/** Returns the number of states generated so far, the initial state included. */
	public long getNrOfGeneratedStates() {
		return generated;
	}
}
