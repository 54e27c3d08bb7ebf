/*
 * Converts STRIPS problems between PDDL text and Problem objects. parse reads the header and the
 * domain reference, then takes the :objects, :init and :goal sections in any order and builds a
 * Problem from the initial state and the goal literals. print writes the objects from the
 * problem's object type system, then the initial atoms, then the goal, sorting objects and atoms
 * by name so that the same problem always gives the same text.
 */
package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;
import ai.krr.fol.Constant;
import ai.krr.fol.Term;
import ai.planning.strips.Domain.DomainType;

import inf.compilers.ExpressivenessException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Reads and writes STRIPS problems in PDDL. A problem names its domain, which must have been
 * read before by a PddlDomainAdaptor.
 */
public class PddlProblemAdaptor extends PddlAdaptor<Problem> {

	@Override
	public Class<Problem> getInternalClass() {
		return Problem.class;
	}

	@Override
	protected Problem parse() throws ExpressivenessException, ParseException, IOException {
		NamedSymbol name = header("problem");
		Domain d = domainRef();
		WorldState init = new WorldState(d);
		List<Atom> pos = new ArrayList<Atom>(), neg = new ArrayList<Atom>();
		// The map is replaced on each parse, so objects from a problem read earlier are not kept;
		// :objects then fills it with one constant per object name.
		terms = new HashMap<String, Term>();
		while (next(LP)) {
			String section = word();
			if (section.equals(":objects")) {
				// Only the names of the typed list are kept and their declared types are dropped.
				for (String o : typedList().keySet()) terms.put(o, new Constant(new NamedSymbol(o)));
			} else if (section.equals(":init")) {
				while (next(LP)) init.add(atom(word()));
				expect(RP);
			} else if (section.equals(":goal")) {
				// Splits the goal into positive and negated atoms, which become the two arrays of
				// the Goal.
				literals(pos, neg);
				expect(RP);
			} else {
				// Any other section, such as :metric, stops the read with an
				// ExpressivenessException instead of a ParseException.
				throw new ExpressivenessException(section + " is not supported");
			}
		}
		// Closes the define form that header opened.
		expect(RP);
		Problem p = new Problem(d, init, new Goal(pos.toArray(new Atom[0]), neg.toArray(new Atom[0])));
		p.name = name;
		return p;
	}

	/** Writes the objects typed as the initial state implies, and objects and atoms sorted by name. */
	@Override
	protected String print(Problem p, String pad) {
		Domain d = p.domain;
		StringBuilder b = new StringBuilder("(define (problem ").append(p.name).append(')')
				.append(nl(pad, 1)).append("(:domain ").append(d.name).append(')')
				.append(nl(pad, 1)).append("(:objects");
		// A TreeMap keyed by the printed name gives name order whatever the order of objToType,
		// which keeps repeated writes identical.
		Map<String, DomainType> objects = new TreeMap<String, DomainType>();
		for (Map.Entry<NamedSymbol, DomainType> e : p.getObjectTypeSystem().objToType.entrySet()) {
			objects.put(e.getKey().toString(), e.getValue());
		}
		for (Map.Entry<String, DomainType> e : objects.entrySet()) {
			// The " - type" suffix is written only when the domain declares types.
			b.append(' ').append(e.getKey()).append(d.types.isEmpty() ? "" : " - " + e.getValue());
		}
		b.append(')').append(nl(pad, 1)).append("(:init");
		TreeSet<String> atoms = new TreeSet<String>();
		// Collects atoms only for predicates with a signature in the domain; the TreeSet sorts
		// them by their text and drops any duplicates.
		for (NamedSymbol pred : d.signatures.keySet()) {
			for (Iterator<Atom> i = p.initialState.iterator(pred); i.hasNext();) atoms.add(i.next().toString());
		}
		for (String a : atoms) b.append(nl(pad, 2)).append(a);
		b.append(')').append(nl(pad, 1)).append("(:goal ");
		conjunction(b, p.goal.positiveGoals, p.goal.negativeGoals);
		return b.append("))").toString();
	}
}
