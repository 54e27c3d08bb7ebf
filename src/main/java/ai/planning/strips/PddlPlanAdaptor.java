package ai.planning.strips;

import ai.krr.NamedSymbol;
import ai.krr.fol.Constant;
import ai.krr.fol.Variable;

import inf.compilers.ExpressivenessException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes sequential STRIPS plans in a PDDL-like syntax, as PDDL has none:
 * <tt>(define (plan NAME) (:domain DOMAIN) (:actions (move r1 l1 l2) ...))</tt>. A plan names
 * its domain, which must have been read before by a PddlDomainAdaptor.
 */
public class PddlPlanAdaptor extends PddlAdaptor<SequentialPlan> {

	@Override
	public Class<SequentialPlan> getInternalClass() {
		return SequentialPlan.class;
	}

	@Override
	protected SequentialPlan parse() throws ExpressivenessException, ParseException, IOException {
		NamedSymbol name = header("plan");
		Domain d = domainRef();
		SequentialPlan plan = new SequentialPlan(d);
		plan.name = name;
		expect(LP);
		keyword(":actions");
		while (next(LP)) {
			NamedSymbol opName = new NamedSymbol(word());
			ActionType op = null;
			for (ActionType o : d.operators) {
				if (o.name.equals(opName)) op = o;
			}
			if (op == null) throw error("unknown operator " + opName);
			List<Constant> args = new ArrayList<Constant>();
			while (!next(RP)) args.add(new Constant(new NamedSymbol(word())));
			if (args.size() != op.params.length) throw error("wrong number of arguments of " + opName);
			plan.append(new Action(op, args, true));
		}
		expect(RP);
		expect(RP);
		return plan;
	}

	/** Writes a plan without a name as "plan". */
	@Override
	protected String print(SequentialPlan plan, String pad) {
		StringBuilder b = new StringBuilder("(define (plan ").append(plan.name == null ? "plan" : plan.name).append(')')
				.append(nl(pad, 1)).append("(:domain ").append(plan.domain.name).append(')')
				.append(nl(pad, 1)).append("(:actions");
		for (Action a : plan.actions) {
			b.append(nl(pad, 2)).append('(').append(a.actionType.name);
			for (Variable v : a.actionType.params) b.append(' ').append(a.params.getValue(v));
			b.append(')');
		}
		return b.append("))").toString();
	}
}
