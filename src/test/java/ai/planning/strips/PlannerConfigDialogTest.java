/*
 * Tests the planner configuration dialog without showing it: its Swing components are found by
 * type in the content pane and set directly, then the dialog's getters are checked. Each searcher
 * choice must give a planner that solves the dwr example, and the tree choice and a non-numeric
 * limit must be read back as asserted.
 */
package ai.planning.strips;

import static ai.planning.strips.PddlAdaptorTest.readFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.planning.strips.ssp.GndFwdSearchPlanner;
import ai.search.SearchEngine;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/** Needs an X display: the README's test command runs under Xvfb. */
public class PlannerConfigDialogTest {
	private final PlannerConfigDialog dialog = new PlannerConfigDialog(new JFrame());

	/** Returns the components of the given type in the dialog, in the order they were added. */
	private <T extends Component> List<T> find(Class<T> type) {
		List<T> result = new ArrayList<T>();
		collect(dialog.getContentPane(), type, result);
		return result;
	}

	/**
	 * Walks the tree depth-first, adding a match before its children, so results follow the order
	 * components were added.
	 */
	private static <T extends Component> void collect(Container c, Class<T> type, List<T> result) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) result.add(type.cast(child));
			if (child instanceof Container) collect((Container) child, type, result);
		}
	}

	@Test
	public void eachSearcherChoicePlansAnExample() throws Exception {
		readFile(new PddlDomainAdaptor(), "dwr-domain.pddl");
		Problem problem = readFile(new PddlProblemAdaptor(), "dwr-problem.pddl");
		// The first combo box is taken as the searcher choice, which must offer three entries.
		JComboBox<?> searchers = find(JComboBox.class).get(0);
		assertEquals(3, searchers.getItemCount());
		for (int i = 0; i < searchers.getItemCount(); i++) {
			searchers.setSelectedIndex(i);
			// Builds the planner only from the dialog's getters, so each selection is what drives
			// the search.
			GndFwdSearchPlanner planner = new GndFwdSearchPlanner(problem, dialog.getSearcherClass(),
					dialog.getHeuristicClass(), dialog.getGraphType(), dialog.getSearchLimit());
			// On failure the message names the selected searcher.
			assertTrue(searchers.getSelectedItem().toString(), planner.nextPlan().solves(problem));
		}
	}

	@Test
	public void treeChoiceAndABadLimitAreRead() {
		for (AbstractButton b : find(AbstractButton.class)) {
			// Selects whichever button is labeled Tree.
			if (b.getText().equals("Tree")) b.setSelected(true);
		}
		assertEquals(SearchEngine.GraphType.TREE, dialog.getGraphType());
		JTextField limit = find(JTextField.class).get(0);
		limit.setText("ten");
		// A limit that is not a number makes getSearchLimit give 1000000 and write that value back
		// into the field.
		assertEquals(1000000, dialog.getSearchLimit());
		assertEquals("1000000", limit.getText());
	}
}
