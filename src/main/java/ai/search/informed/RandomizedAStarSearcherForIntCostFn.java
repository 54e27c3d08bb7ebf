package ai.search.informed;

import ai.search.SearchEngine;
import ai.search.SearchStateForIntCostFn;

import java.util.Random;

/**
 * A* search with ties broken at random: expands nodes by lowest g+h.
 */
public class RandomizedAStarSearcherForIntCostFn<S extends SearchStateForIntCostFn> extends BestFirstSearcherForIntCostFn<S> {

	// Static, since the superclass constructor already calls priority.
	protected static final Random random = new Random();

	/** Returns a randomized A* searcher from initial that generates at most limit states. */
	public RandomizedAStarSearcherForIntCostFn(S initial, IntCostHeuristic<S> heuristic, long limit, SearchEngine.GraphType gType) {
		super(initial, heuristic, limit, gType);
	}

	@Override
	protected long priority(int g, int h) {
		return ((long)(g + h) << 32) + random.nextInt(Integer.MAX_VALUE);
	}
}
