/*
 * Checks the planning graph on two worked problems. Expansion must stop as soon as the goal is
 * supported, or else run to the same fixed point as a graph built with no goal at all. The static
 * grounding in PlanningGraph must also yield the same actions as each operator's own grounding.
 */
package ai.planning.strips.graphplan;

import static ai.planning.strips.PddlAdaptorTest.readFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;
import ai.krr.fol.Constant;
import ai.krr.fol.Term;
import ai.planning.strips.Action;
import ai.planning.strips.ActionType;
import ai.planning.strips.PddlDomainAdaptor;
import ai.planning.strips.PddlProblemAdaptor;
import ai.planning.strips.Problem;
import ai.planning.strips.WorldState;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PlanningGraphTest {

	/**
	 * Builds a ground atom whose arguments are constants named by the given strings; with no
	 * strings it gives a zero-arity atom.
	 */
	private static Atom atom(String pred, String... args) {
		Term[] terms = new Term[args.length];
		for (int i = 0; i < args.length; i++) terms[i] = new Constant(new NamedSymbol(args[i]));
		return new Atom(new NamedSymbol(pred), terms);
	}

	@Test
	public void graphStopsAtGoalSupportOrAtItsFixedPoint() throws Exception {
		// The domain file is read before the problem file and its result is not kept; every test
		// here keeps that order.
		readFile(new PddlDomainAdaptor(), "dwr-domain.pddl");
		Problem solvable = readFile(new PddlProblemAdaptor(), "dwr-problem.pddl");
		PlanningGraph graph = new PlanningGraph(solvable, false);
		// layer 1: r1 moves to l2 (the relaxed graph ignores that r2 is there) and loads c1;
		// layer 2: r1 unloads c1 at l2
		assertTrue(graph.supportsGoal());
		assertEquals(2, graph.nrOfLayers());
		// firstLayer gives the index of the earliest layer that holds the atom, so atoms of the
		// initial state sit at 0.
		assertEquals(2, graph.firstLayer(atom("in", "c1", "l2")));
		assertEquals(1, graph.firstLayer(atom("loaded", "r1", "c1")));
		assertEquals(0, graph.firstLayer(atom("in", "c1", "l1")));

		Problem noPlan = readFile(new PddlProblemAdaptor(), "dwr-noplan.pddl");
		graph = new PlanningGraph(noPlan, false);
		assertFalse(graph.supportsGoal());
		// Built from the initial state and operators only, this graph has no goal to stop at, so
		// equal sizes show the goal-driven graph ran to the same fixed point.
		PlanningGraph full = new PlanningGraph(noPlan.getInitialState(), noPlan.getDomain().getOperators(), false);
		assertEquals(graph.nrOfLayers(), full.nrOfLayers());
		assertEquals(graph.getLastActionLayer(), full.getLastActionLayer());
	}

	@Test
	public void bothGroundingsAgreeAndDropComplementaryEffects() throws Exception {
		readFile(new PddlDomainAdaptor(), "gripper-domain.pddl");
		WorldState state = readFile(new PddlProblemAdaptor(), "gripper-problem.pddl").getInitialState();
		for (boolean allow : new boolean[] { false, true }) {
			for (ActionType op : state.getDomain().getOperators()) {
				// Results are compared as sets, so the two groundings may differ in order and in
				// repeats.
				Set<Action> mine = new HashSet<Action>(op.getApplicableActions(state, allow));
				assertEquals(new HashSet<Action>(PlanningGraph.getApplicableActions(op, state, allow)), mine);
			}
		}
		// either ball in either gripper
		assertEquals(4, state.getDomain().getOperators().get(1).getApplicableActions(state, false).size());
		// move from rooma to rooma adds and deletes (at-robby rooma)
		ActionType move = state.getDomain().getOperators().get(0);
		assertEquals(1, move.getApplicableActions(state, false).size());
		// Only with the flag set is that self-move kept, which raises the count from 1 to 2.
		assertEquals(2, move.getApplicableActions(state, true).size());
	}
}
