package ai.planning.propositional;

import ai.krr.propositions.Atom;

import java.util.LinkedList;
import java.util.List;

/**
 * A plan as a sequence of actions of one domain.
 */
public class SequentialPlan implements ai.planning.SequentialPlan<Atom> {
	protected Domain domain;
	protected List<Action> actions = new LinkedList<Action>();

	/** Creates an empty plan for domain. */
	public SequentialPlan(Domain domain) {
		this.domain = domain;
	}

	/** Appends act at the end of this plan. */
	public void addLast(Action act) {
		actions.add(act);
	}

	@Override
	public ai.planning.SequentialPlan<Atom> asSequentialPlan() {
		return this;
	}

	@Override
	public Domain getDomain() {
		return domain;
	}

	@Override
	public ai.planning.WorldState<Atom> applyIn(ai.planning.WorldState<Atom> state) {
		WorldState s = (WorldState) state;
		for (Action act : actions) {
			// A step that is not applicable ends the run with null.
			if (!act.isApplicableIn(s))
				return null;
			s = act.applyIn(s);
		}
		return s;
	}

	@Override
	public boolean solves(ai.planning.Problem<Atom> p) {
		return p.getGoal().satisfiedIn(applyIn(p.getInitialState()));
	}

	/** Returns the actions themselves, not a copy. */
	@Override
	@SuppressWarnings("unchecked")
	public List<ai.planning.Action<Atom>> getActionSequence() {
		return (List<ai.planning.Action<Atom>>) (List<?>) actions;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void concatenate(ai.planning.SequentialPlan<Atom> plan) {
		actions.addAll((List<Action>) (List<?>) plan.getActionSequence());
	}

	@Override
	public int length() {
		return actions.size();
	}

	@Override
	public String toString() {
		return actions.toString();
	}
}
