/*
 * Tests the STRIPS model on the dwr example: plans are applied step by step and checked against
 * the goal, plans are built with append, prepend and concatenate, and the domain's argument types
 * are filled with the objects that appear in those places.
 */
package ai.planning.strips;

import static ai.planning.strips.PddlAdaptorTest.readFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.krr.NamedSymbol;

import java.io.StringReader;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class StripsModelTest {
	private Problem problem;

	@Before
	public void readProblem() throws Exception {
		// The domain is read first so that the problem and the plans can name dwr.
		readFile(new PddlDomainAdaptor(), "dwr-domain.pddl");
		problem = readFile(new PddlProblemAdaptor(), "dwr-problem.pddl");
	}

	private static SequentialPlan plan(String actions) throws Exception {
		// Wraps the given actions in a plan for the dwr domain.
		return new PddlPlanAdaptor().read(new StringReader("(define (plan p) (:domain dwr) (:actions " + actions + "))"));
	}

	@Test
	public void plansAreCheckedStepByStep() throws Exception {
		SequentialPlan full = plan("(move r2 l2 l3) (load r1 c1 l1) (move r1 l1 l2) (unload r1 c1 l2)");
		assertTrue(full.solves(problem));
		// r2 still blocks l2
		SequentialPlan blocked = plan("(load r1 c1 l1) (move r1 l1 l2) (unload r1 c1 l2)");
		// applyIn gives null once an action is not applicable; here the move fails because r2 is
		// still at l2.
		assertNull(blocked.applyIn(problem.getInitialState()));
		assertFalse(blocked.solves(problem));
		// the goal also asks that r1 does not hold c1
		assertFalse(plan("(move r2 l2 l3) (load r1 c1 l1) (move r1 l1 l2)").solves(problem));

		// Cast through List<?> because getActionSequence returns a list of another element type.
		@SuppressWarnings("unchecked")
		List<Action> steps = (List<Action>) (List<?>) full.getActionSequence();
		SequentialPlan built = new SequentialPlan(problem.getDomain()), rest = new SequentialPlan(problem.getDomain());
		built.append(steps.get(1));
		// append and then prepend give steps 0 and 1 in order; concatenating rest adds steps 2 and
		// 3, so the result must equal the full plan.
		built.prepend(steps.get(0));
		rest.append(steps.get(2));
		rest.append(steps.get(3));
		built.concatenate(rest);
		assertEquals(full, built);
		assertTrue(built.solves(problem));
	}

	@Test
	public void instancesAreTypedByTheRelationsTheyAppearIn() {
		Domain d = problem.getDomain();
		Domain.DomainType[] at = d.getSignature(new NamedSymbol("at")), in = d.getSignature(new NamedSymbol("in"));
		// The first argument of at holds robots r1 and r2, its second the locations, and the first
		// of in the container c1.
		assertEquals(Set.of(new NamedSymbol("r1"), new NamedSymbol("r2")), problem.getInstances(at[0]));
		assertEquals(Set.of(new NamedSymbol("l1"), new NamedSymbol("l2"), new NamedSymbol("l3")), problem.getInstances(at[1]));
		assertEquals(Set.of(new NamedSymbol("c1")), problem.getInstances(in[0]));
	}
}
