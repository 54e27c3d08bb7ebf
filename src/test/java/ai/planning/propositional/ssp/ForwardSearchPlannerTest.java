/*
 * Tests that the forward search planner finds a shortest plan in a small propositional chain
 * domain, and that it returns null when no action can reach the goal.
 */
package ai.planning.propositional.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.krr.propositions.Atom;
import ai.planning.propositional.ActionType;
import ai.planning.propositional.Domain;
import ai.planning.propositional.Goal;
import ai.planning.propositional.Problem;
import ai.planning.propositional.SequentialPlan;
import ai.planning.propositional.WorldState;

import org.junit.Test;

public class ForwardSearchPlannerTest {
	private final Atom a = new Atom("a"), b = new Atom("b"), c = new Atom("c"), d = new Atom("d");

	/** a, then b, then c; adding d leads nowhere and a also deletes d. */
	private Domain chain() {
		// One empty array serves as every empty precondition, add or delete list.
		Atom[] none = {};
		return new Domain(
				new ActionType("get-d", none, new Atom[] {d}, none),
				new ActionType("get-c", new Atom[] {b}, new Atom[] {c}, none),
				new ActionType("get-a", none, new Atom[] {a}, new Atom[] {d}),
				new ActionType("get-b", new Atom[] {a}, new Atom[] {b}, none));
	}

	@Test
	public void findsShortestPlan() {
		Problem p = new Problem(chain(), new WorldState(), new Goal(c));
		SequentialPlan plan = new ForwardSearchPlanner(p).doPlanSearch();
		assertTrue(plan.solves(p));
		// From the empty state c needs get-a, then get-b, then get-c, so a shortest plan has three
		// actions; get-d adds nothing the goal needs.
		assertEquals(3, plan.length());
	}

	@Test
	public void unreachableGoalGivesNull() {
		Problem p = new Problem(chain(), new WorldState(a), new Goal(new Atom("z")));
		// No action adds z, so the search runs out of states and returns null.
		assertNull(new ForwardSearchPlanner(p).doPlanSearch());
	}
}
