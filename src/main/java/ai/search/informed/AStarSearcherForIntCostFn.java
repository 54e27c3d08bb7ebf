package ai.search.informed;

import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;

/**
 * A* search: expands nodes by lowest g+h, ties by lowest h.
 */
public class AStarSearcherForIntCostFn<S extends SearchStateForIntCostFn> extends BestFirstSearcherForIntCostFn<S> {

	/** Returns an A* searcher from initial that generates at most limit states. */
	public AStarSearcherForIntCostFn(S initial, IntCostHeuristic<S> heuristic, long limit, SearchEngine.GraphType gType) {
		super(initial, heuristic, limit, gType);
	}

	@Override
	protected long priority(int g, int h) {
		return ((long)(g + h) << 32) + h;
	}
}
