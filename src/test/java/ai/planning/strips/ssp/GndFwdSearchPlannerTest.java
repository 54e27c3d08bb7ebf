/*
 * Runs forward state-space search on the DWR problem with each best-first searcher, as graph
 * search and as tree search. The tests check that plans are valid and shortest where required, how
 * a limit on generated states acts, and what a second call to nextPlan returns.
 */
package ai.planning.strips.ssp;

import static ai.planning.strips.PddlAdaptorTest.readFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.planning.strips.PddlDomainAdaptor;
import ai.planning.strips.PddlProblemAdaptor;
import ai.planning.strips.Problem;
import ai.planning.strips.SequentialPlan;
import ai.search.SearchEngine.GraphType;
import ai.search.informed.BestFirstSearcherForIntCostFn;

import org.junit.Before;
import org.junit.Test;

public class GndFwdSearchPlannerTest {
	private Problem problem;

	/**
	 * Runs before every test, so each planner starts from a freshly read problem.
	 */
	@Before
	public void readProblem() throws Exception {
		readFile(new PddlDomainAdaptor(), "dwr-domain.pddl");
		problem = readFile(new PddlProblemAdaptor(), "dwr-problem.pddl");
	}

	/** Builds the planner as a caller of the dialog does, from the searcher's class name. */
	@SuppressWarnings("unchecked")
	private GndFwdSearchPlanner planner(String searcher, GraphType g, long limit) throws Exception {
		// The unchecked cast is needed because Class.forName returns an unbounded class; a name
		// not found in ai.search.informed throws ClassNotFoundException.
		return new GndFwdSearchPlanner(problem, (Class<? extends BestFirstSearcherForIntCostFn>) Class.forName("ai.search.informed." + searcher),
				GndFwdSearchPlanner.DefaultHeuristic.class, g, limit);
	}

	@Test
	public void eachSearcherFindsAPlanAndAStarAShortestOne() throws Exception {
		assertEquals(4, new GndFwdSearchPlanner(problem).nextPlan().length());
		for (String s : new String[] { "GreedySearcherForIntCostFn", "AStarSearcherForIntCostFn", "RandomizedAStarSearcherForIntCostFn" }) {
			SequentialPlan plan = planner(s, GraphType.GRAPH, Long.MAX_VALUE).nextPlan();
			assertTrue(s, plan.solves(problem));
			// Greedy search is only required to find a valid plan, not a shortest one.
			if (!s.startsWith("Greedy")) assertEquals(s, 4, plan.length());
		}
	}

	@Test
	public void treeSearchFindsAPlanAsShortAsGraphSearch() throws Exception {
		assertEquals(4, planner("AStarSearcherForIntCostFn", GraphType.TREE, Long.MAX_VALUE).nextPlan().length());
	}

	@Test
	public void tooSmallALimitGivesNoPlan() throws Exception {
		GndFwdSearchPlanner planner = planner("AStarSearcherForIntCostFn", GraphType.GRAPH, 5);
		assertNull(planner.nextPlan());
		// The limit caps the number of generated states, and the count stops exactly at it: 5 of 5
		// here.
		assertEquals(5, planner.getSearcher().getNrOfGeneratedStates());
	}

	@Test
	public void nextPlanGoesOnWhereTheSearchStopped() throws Exception {
		GndFwdSearchPlanner graph = new GndFwdSearchPlanner(problem);
		assertNotNull(graph.nextPlan());
		// the one goal state of this problem is not searched again
		assertNull(graph.nextPlan());
		// Tree search can reach the goal state again by another path, so a second plan exists;
		// 100000 bounds the work.
		GndFwdSearchPlanner tree = planner("AStarSearcherForIntCostFn", GraphType.TREE, 100000);
		SequentialPlan first = tree.nextPlan(), second = tree.nextPlan();
		assertTrue(second.solves(problem));
		assertNotEquals(first, second);
	}
}
