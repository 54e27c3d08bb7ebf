package ai.search.informed;

import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;

/**
 * Greedy best-first search: expands nodes by lowest h.
 */
public class GreedySearcherForIntCostFn<S extends SearchStateForIntCostFn> extends BestFirstSearcherForIntCostFn<S> {

	/** Returns a greedy searcher from initial that generates at most limit states. */
	public GreedySearcherForIntCostFn(S initial, IntCostHeuristic<S> heuristic, long limit, SearchEngine.GraphType gType) {
		super(initial, heuristic, limit, gType);
	}

	@Override
	protected long priority(int g, int h) {
		return h;
	}
}
