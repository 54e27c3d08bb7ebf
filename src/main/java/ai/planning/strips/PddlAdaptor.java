package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Atom;
import ai.krr.fol.Term;
import ai.planning.strips.Domain.DomainType;

import inf.compilers.ExpressivenessException;
import inf.compilers.LexicalAnalyzer;
import inf.compilers.LexicalAnalyzer.TokenType;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;
import inf.compilers.SyntaxAdaptorRegistry;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * What the PDDL adaptors share: the tokens, the reading of names, typed lists and literals, and
 * the writing of conjunctions.
 */
abstract class PddlAdaptor<R extends SyntaxAdaptable> implements SyntaxAdaptor<R> {

	/** The domains read so far, by name; problems and plans refer to them. */
	protected static final Map<NamedSymbol, Domain> domains = new HashMap<NamedSymbol, Domain>();

	/** Formula keywords that STRIPS cannot hold. */
	protected static final Set<String> UNSUPPORTED = Set.of("or", "imply", "exists", "forall", "when");

	protected static final TokenType LP = LexicalAnalyzer.createTokenType("("),
			RP = LexicalAnalyzer.createTokenType(")"), DASH = LexicalAnalyzer.createTokenType("-");

	/** White space, or a comment up to the end of its line. */
	protected static final TokenType SPACE;

	/** A name, variable or keyword. */
	protected static final TokenType WORD;

	static {
		try {
			SPACE = LexicalAnalyzer.createTokenType("space",
					"[\\u0009\\u000a\\u000d\\u0020]+|\\;[\\u0009\\u000d\\u0020-\\uffff]*");
			WORD = LexicalAnalyzer.createTokenType("name", "[\\:\\?a-zA-Z][a-zA-Z0-9\\-\\_]*");
		} catch (ParseException e) {
			throw new ExceptionInInitializerError(e);
		}
		SPACE.setWhiteSpace(true);
	}

	/** Holds up to the longest token: a comment line or a run of white space. */
	protected LexicalAnalyzer lex = new LexicalAnalyzer(4096);

	protected Properties props = new Properties();

	protected SyntaxAdaptorRegistry registry;

	/** The signatures of the predicates of the atoms being read. */
	protected Map<NamedSymbol, DomainType[]> signatures;

	/** The terms of the atoms being read by name: an action's variables or a problem's objects. */
	protected Map<String, Term> terms;

	/** Returns "PDDL". */
	@Override
	public String getSyntaxName() {
		return "PDDL";
	}

	@Override
	public String getProperty(String propName) {
		return props.getProperty(propName);
	}

	@Override
	public void setProperty(String propName, String propValue) {
		props.setProperty(propName, propValue);
	}

	@Override
	public void setSyntaxAdaptors(SyntaxAdaptorRegistry registry) {
		this.registry = registry;
	}

	/** Writes obj on one line. */
	@Override
	public void write(R obj, Writer out) throws ExpressivenessException, IOException {
		out.write(print(obj, null));
	}

	@Override
	public void prettyPrint(int pad, R obj, Writer out) throws ExpressivenessException, IOException {
		String p = " ".repeat(pad);
		out.write(p + print(obj, p));
	}

	@Override
	public R read(Reader in) throws ExpressivenessException, ParseException, IOException {
		lex.setInput(in);
		try {
			return parse();
		} finally {
			lex.close();
		}
	}

	/** Returns obj in PDDL: on one line if pad is null, else each line after the first indented by pad. */
	protected abstract String print(R obj, String pad);

	/** Reads an R from lex. */
	protected abstract R parse() throws ExpressivenessException, ParseException, IOException;

	/** Returns a space if pad is null, else a line break, pad and depth indents. */
	protected static String nl(String pad, int depth) {
		return pad == null ? " " : "\n" + pad + "  ".repeat(depth);
	}

	/** Appends "(and a ... (not b) ...)". */
	protected static void conjunction(StringBuilder b, Atom[] pos, Atom[] neg) {
		b.append("(and");
		for (Atom a : pos) b.append(' ').append(a);
		for (Atom a : neg) b.append(" (not ").append(a).append(')');
		b.append(')');
	}

	protected ParseException error(String msg) {
		return new ParseException(msg, lex.getLineNr());
	}

	/** Skips white space and comments. */
	protected void skip() throws IOException {
		while (lex.ignoreToken(SPACE) != null);
	}

	/** Skips white space and comments, then consumes a token of type t if one comes. */
	protected boolean next(TokenType t) throws IOException {
		skip();
		return lex.ignoreToken(t) != null;
	}

	protected void expect(TokenType t) throws ParseException, IOException {
		if (!next(t)) throw error("expecting " + t.name);
	}

	/** Reads a name, lower-cased. */
	protected String word() throws ParseException, IOException {
		skip();
		return lex.parseToken(WORD, "").toLowerCase();
	}

	protected void keyword(String kw) throws ParseException, IOException {
		if (!word().equals(kw)) throw error("expecting " + kw);
	}

	/** Reads "(define (kind NAME)" and returns NAME. */
	protected NamedSymbol header(String kind) throws ParseException, IOException {
		expect(LP);
		keyword("define");
		expect(LP);
		keyword(kind);
		NamedSymbol name = new NamedSymbol(word());
		expect(RP);
		return name;
	}

	/** Reads "(:domain NAME)" and returns the domain of that name read before. */
	protected Domain domainRef() throws ParseException, IOException {
		expect(LP);
		keyword(":domain");
		String name = word();
		Domain d = domains.get(new NamedSymbol(name));
		if (d == null) throw error("unknown domain " + name);
		expect(RP);
		signatures = d.signatures;
		return d;
	}

	/** Reads names up to ")", each optionally typed by a following "- type"; maps them to their types, "object" if none. */
	protected Map<String, String> typedList() throws ParseException, IOException {
		Map<String, String> result = new LinkedHashMap<String, String>();
		List<String> untyped = new ArrayList<String>();
		while (!next(RP)) {
			if (next(DASH)) {
				String type = word();
				for (String n : untyped) result.put(n, type);
				untyped.clear();
			} else {
				untyped.add(word());
			}
		}
		for (String n : untyped) result.put(n, "object");
		return result;
	}

	/** Reads a literal or a conjunction "(and ...)" of literals into pos, and those under "not" into neg. */
	protected void literals(List<Atom> pos, List<Atom> neg) throws ExpressivenessException, ParseException, IOException {
		expect(LP);
		String w = word();
		if (!w.equals("and")) {
			literal(w, pos, neg);
			return;
		}
		while (next(LP)) literal(word(), pos, neg);
		expect(RP);
	}

	/** Reads the rest of a literal after its "(" and first word w. */
	private void literal(String w, List<Atom> pos, List<Atom> neg) throws ExpressivenessException, ParseException, IOException {
		if (w.equals("not")) {
			expect(LP);
			neg.add(atom(word()));
			expect(RP);
		} else {
			pos.add(atom(w));
		}
	}

	/** Reads the arguments and the ")" of an atom of predicate pred. */
	protected Atom atom(String pred) throws ExpressivenessException, ParseException, IOException {
		if (UNSUPPORTED.contains(pred)) throw new ExpressivenessException(pred + " is not supported");
		NamedSymbol p = new NamedSymbol(pred);
		DomainType[] sig = signatures.get(p);
		if (sig == null) throw error("unknown predicate " + pred);
		List<Term> args = new ArrayList<Term>();
		while (!next(RP)) args.add(term(word()));
		if (args.size() != sig.length) throw error("wrong number of arguments of " + pred);
		return new Atom(p, args.toArray(new Term[0]));
	}

	/** Returns the term named w. */
	protected Term term(String w) throws ExpressivenessException, ParseException {
		Term t = terms.get(w);
		if (t == null) throw error("unknown term " + w);
		return t;
	}
}
