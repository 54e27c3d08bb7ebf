/*
 * Tests the PDDL adaptors for domains, problems and plans: texts written compactly and
 * pretty-printed must read back and print the same again, the planner's printed plan must read
 * back and solve its problem, and bad input must fail with a ParseException or, for unsupported
 * features, an ExpressivenessException. Problems and plans name their domain, so each test reads
 * the domain file before them.
 */
package ai.planning.strips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ai.planning.strips.ssp.GndFwdSearchPlanner;

import inf.compilers.ExpressivenessException;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;

import org.junit.Test;

public class PddlAdaptorTest {

	/** Reads an example file. */
	public static <R extends SyntaxAdaptable> R readFile(SyntaxAdaptor<R> a, String file) throws Exception {
		// The path is relative to the working directory, under examples.
		try (Reader in = new FileReader("examples/" + file)) {
			return a.read(in);
		}
	}

	private static <R extends SyntaxAdaptable> R read(SyntaxAdaptor<R> a, String text) throws Exception {
		return a.read(new StringReader(text));
	}

	/** Writes obj compactly and pretty, reads each back and checks it writes the same text again. */
	private static <R extends SyntaxAdaptable> void assertRoundTrip(SyntaxAdaptor<R> a, R obj) throws Exception {
		StringWriter once = new StringWriter(), twice = new StringWriter();
		a.write(obj, once);
		// Reading the written text and writing it again must give the same characters, which
		// checks that the printer's output parses back to an equivalent object.
		a.write(read(a, once.toString()), twice);
		assertEquals(once.toString(), twice.toString());
		once = new StringWriter();
		twice = new StringWriter();
		// With a pad of 2 each written form starts with two spaces, as the check after the second
		// comparison asserts.
		a.prettyPrint(2, obj, once);
		a.prettyPrint(2, read(a, once.toString()), twice);
		assertEquals(once.toString(), twice.toString());
		assertTrue(once.toString().startsWith("  (define"));
	}

	@Test
	public void mainPrintsAPlanThatSolvesTheProblem() throws Exception {
		PrintStream sysout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures what main prints; the finally block puts back the real System.out even if main
		// throws.
		System.setOut(new PrintStream(buf, true));
		try {
			GndFwdSearchPlanner.main(new String[] { "examples/dwr-domain.pddl", "examples/dwr-problem.pddl", "examples/dwr-noplan.pddl" });
		} finally {
			System.setOut(sysout);
		}
		String out = buf.toString();
		// The output must hold a four-action plan and end with the no-plan message followed by the
		// line separator.
		assertTrue(out, out.contains("plan (4 actions):"));
		assertTrue(out, out.endsWith("no plan found." + System.lineSeparator()));
		// the plan reader stops after the plan's closing parenthesis
		SequentialPlan plan = read(new PddlPlanAdaptor(), out.substring(out.indexOf("(define (plan plan)")));
		Problem problem = readFile(new PddlProblemAdaptor(), "dwr-problem.pddl");
		assertEquals(4, plan.length());
		assertTrue(plan.solves(problem));
	}

	@Test
	public void writtenDomainsProblemsAndPlansReadBack() throws Exception {
		assertRoundTrip(new PddlDomainAdaptor(), readFile(new PddlDomainAdaptor(), "gripper-domain.pddl"));
		assertRoundTrip(new PddlProblemAdaptor(), readFile(new PddlProblemAdaptor(), "gripper-problem.pddl"));
		assertRoundTrip(new PddlDomainAdaptor(), readFile(new PddlDomainAdaptor(), "dwr-domain.pddl"));
		assertRoundTrip(new PddlProblemAdaptor(), readFile(new PddlProblemAdaptor(), "dwr-problem.pddl"));
		PddlPlanAdaptor pa = new PddlPlanAdaptor();
		// The input mixes case and carries a comment; the exact written text asserted further down
		// shows both names lower-cased, e.g. LOAD becomes load and DWR becomes dwr, and the
		// comment dropped.
		SequentialPlan plan = read(pa, "(define (plan p1) (:domain DWR) ; a comment\n (:actions (move r2 l2 l3) (LOAD r1 c1 l1)))");
		assertRoundTrip(pa, plan);
		StringWriter w = new StringWriter();
		pa.write(plan, w);
		assertEquals("(define (plan p1) (:domain dwr) (:actions (move r2 l2 l3) (load r1 c1 l1)))", w.toString());
		// The plan read from its own compact text must equal the plan read first.
		assertEquals(plan, read(pa, w.toString()));
	}

	@Test
	public void malformedInputGivesParseException() throws Exception {
		// Reads the dwr domain so that the last two texts fail on their actions rather than on the
		// domain lookup.
		readFile(new PddlDomainAdaptor(), "dwr-domain.pddl");
		String[] bad = {
				"(define (plan p) (:domain dwr) (:actions (move r2 l2 l3))", // missing parenthesis
				"(define (plan p) (:domain nosuch) (:actions))",
				"(define (plan p) (:domain dwr) (:actions (fly r2 l2 l3)))",
				"(define (plan p) (:domain dwr) (:actions (move r2 l2)))" };
		// The four texts are a missing closing parenthesis, an unknown domain, an unknown operator
		// and move with two arguments instead of three; each must raise a ParseException.
		for (String text : bad) assertThrows(text, ParseException.class, () -> read(new PddlPlanAdaptor(), text));
	}

	@Test
	public void unsupportedRequirementIsNamed() {
		ExpressivenessException e = assertThrows(ExpressivenessException.class,
				() -> read(new PddlDomainAdaptor(), "(define (domain d) (:requirements :strips :equality))"));
		// The message must name the rejected requirement.
		assertTrue(e.getMessage().contains(":equality"));
	}
}
