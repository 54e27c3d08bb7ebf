/*
 * Reads PDDL domain text into a STRIPS Domain and prints a Domain back as PDDL. parse reads the
 * header, then one parenthesised section at a time: requirements, types, predicates or actions. It
 * fills the inherited signatures field, which atom() consults while literals are read, and
 * action() replaces the inherited terms map so that only that action's parameters resolve. The
 * finished domain is stored by name in the static domains map, where problems read later look it
 * up. print derives the requirements from the domain and names predicate arguments ?x0, ?x1 and so
 * on.
 */
package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;
import ai.krr.fol.Term;
import ai.krr.fol.Variable;
import ai.planning.strips.Domain.DomainType;

import inf.compilers.ExpressivenessException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes STRIPS domains in PDDL (requirements :strips, :typing and
 * :negative-preconditions). A domain read is kept for the problems and plans that name it.
 */
public class PddlDomainAdaptor extends PddlAdaptor<Domain> {

	/** The requirements a STRIPS domain can hold. */
	protected static final Set<String> REQUIREMENTS = Set.of(":strips", ":typing", ":negative-preconditions");

	@Override
	public Class<Domain> getInternalClass() {
		return Domain.class;
	}

	@Override
	protected Domain parse() throws ExpressivenessException, ParseException, IOException {
		NamedSymbol name = header("domain");
		// "object" is the implicit root type and is never added to declared, so a domain without a
		// :types section has an empty type list and prints without :typing.
		Map<String, DomainType> types = new HashMap<String, DomainType>();
		types.put("object", new DomainType(new NamedSymbol("object"), null));
		List<DomainType> declared = new ArrayList<DomainType>();
		signatures = new LinkedHashMap<NamedSymbol, DomainType[]>();
		List<ActionType> operators = new ArrayList<ActionType>();
		// The loop ends at the first token that is not "(", which must then be the ")" closing
		// define.
		while (next(LP)) {
			String section = word();
			if (section.equals(":requirements")) {
				while (!next(RP)) {
					String r = word();
					if (!REQUIREMENTS.contains(r)) throw new ExpressivenessException("requirement " + r + " is not supported");
				}
			} else if (section.equals(":types")) {
				Map<String, String> supertypes = typedList();
				// Types are created in a first pass so that a supertype listed later can still
				// resolve. For example, "truck car - vehicle vehicle" maps truck and car to
				// vehicle and vehicle to object. All three are created first, then truck and car
				// get vehicle as supertype, and vehicle's supertype stays null.
				for (String t : supertypes.keySet()) {
					DomainType type = new DomainType(new NamedSymbol(t), null);
					types.put(t, type);
					declared.add(type);
				}
				for (Map.Entry<String, String> e : supertypes.entrySet()) {
					if (!e.getValue().equals("object")) types.get(e.getKey()).supertype = type(types, e.getValue());
				}
			} else if (section.equals(":predicates")) {
				while (next(LP)) {
					NamedSymbol p = new NamedSymbol(word());
					signatures.put(p, types(types, typedList().values()));
				}
				expect(RP);
			} else if (section.equals(":action")) {
				operators.add(action(types));
			} else {
				// Any other section, such as :constants, is refused.
				throw new ExpressivenessException(section + " is not supported");
			}
		}
		expect(RP);
		Domain d = new Domain(name, declared, signatures, operators);
		// A later domain with the same name replaces this entry for problems read afterwards.
		domains.put(name, d);
		return d;
	}

	/** Reads an action after ":action"; each parameter must have the type of its first positive precondition. */
	private ActionType action(Map<String, DomainType> types) throws ExpressivenessException, ParseException, IOException {
		NamedSymbol name = new NamedSymbol(word());
		Map<String, String> params = new LinkedHashMap<String, String>();
		List<Atom> pre = new ArrayList<Atom>(), npre = new ArrayList<Atom>(), eff = new ArrayList<Atom>(), neff = new ArrayList<Atom>();
		// Atoms read before :parameters find no variables and fail with "unknown term".
		terms = new HashMap<String, Term>();
		while (!next(RP)) {
			String key = word();
			if (key.equals(":parameters")) {
				// typedList stops at ")" but does not read the opening "(", so it is consumed
				// here.
				expect(LP);
				params = typedList();
				for (String v : params.keySet()) terms.put(v, new Variable(v));
			} else if (key.equals(":precondition")) {
				literals(pre, npre);
			} else if (key.equals(":effect")) {
				literals(eff, neff);
			} else {
				throw new ExpressivenessException(key + " is not supported");
			}
		}
		Variable[] vars = new Variable[params.size()];
		int i = 0;
		for (String v : params.keySet()) vars[i++] = (Variable) terms.get(v);
		ActionType op = new ActionType(name, vars, pre.toArray(new Atom[0]), npre.toArray(new Atom[0]),
				eff.toArray(new Atom[0]), neff.toArray(new Atom[0]));
		// The check is by identity, so subtypes don't count. A parameter declared vehicle whose
		// first positive precondition slot is truck is refused. A parameter that occurs only in
		// negative preconditions or effects gets null and is refused too. This is what lets print
		// recover every parameter type from the preconditions.
		for (Variable v : vars) {
			DomainType t = paramType(op, v, signatures);
			if (t == null || t != type(types, params.get(v.toString())))
				throw new ExpressivenessException("parameter " + v + " of " + name + " must have the type of its first positive precondition");
		}
		return op;
	}

	/** Refuses constants: an action's atoms hold only variables. */
	@Override
	protected Term term(String w) throws ExpressivenessException, ParseException {
		// Only names starting with "?" are variables. Names the word token accepts, such as l1,
		// are refused here before any lookup.
		if (!w.startsWith("?")) throw new ExpressivenessException("constant " + w + " is not supported");
		return super.term(w);
	}

	private DomainType type(Map<String, DomainType> types, String name) throws ParseException {
		DomainType t = types.get(name);
		if (t == null) throw error("unknown type " + name);
		return t;
	}

	private DomainType[] types(Map<String, DomainType> types, Collection<String> names) throws ParseException {
		DomainType[] result = new DomainType[names.size()];
		int i = 0;
		for (String n : names) result[i++] = type(types, n);
		return result;
	}

	/** Returns the signature type at v's position in the first positive precondition of op holding v, or null. */
	private static DomainType paramType(ActionType op, Variable v, Map<NamedSymbol, DomainType[]> sigs) {
		for (Atom a : op.positivePreconds) {
			Term[] args = a.getArguments();
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals(v)) return sigs.get(a.getPredicate())[i];
			}
		}
		return null;
	}

	@Override
	protected String print(Domain d, String pad) {
		boolean typed = !d.types.isEmpty(), negative = false;
		for (ActionType op : d.operators) negative |= op.negativePreconds.length > 0;
		StringBuilder b = new StringBuilder("(define (domain ").append(d.name).append(')').append(nl(pad, 1))
				.append("(:requirements :strips").append(typed ? " :typing" : "")
				.append(negative ? " :negative-preconditions)" : ")");
		if (typed) {
			b.append(nl(pad, 1)).append("(:types");
			for (DomainType t : d.types) b.append(' ').append(t).append(t.supertype == null ? "" : " - " + t.supertype);
			b.append(')');
		}
		b.append(nl(pad, 1)).append("(:predicates");
		for (Map.Entry<NamedSymbol, DomainType[]> e : d.signatures.entrySet()) {
			b.append(nl(pad, 2)).append('(').append(e.getKey());
			// Signatures keep no argument names, so arguments are printed as ?x0, ?x1 and so on.
			for (int i = 0; i < e.getValue().length; i++) b.append(" ?x").append(i).append(typed ? " - " + e.getValue()[i] : "");
			b.append(')');
		}
		b.append(')');
		for (ActionType op : d.operators) {
			b.append(nl(pad, 1)).append("(:action ").append(op.name).append(nl(pad, 2)).append(":parameters (");
			for (int i = 0; i < op.params.length; i++) {
				// paramType returns the declared type, which action() checked when the domain was
				// read.
				b.append(i > 0 ? " " : "").append(op.params[i]).append(typed ? " - " + paramType(op, op.params[i], d.signatures) : "");
			}
			b.append(')').append(nl(pad, 2)).append(":precondition ");
			conjunction(b, op.positivePreconds, op.negativePreconds);
			b.append(nl(pad, 2)).append(":effect ");
			conjunction(b, op.positiveEffects, op.negativeEffects);
			b.append(')');
		}
		return b.append(')').toString();
	}
}
