/*
 * A Swing dialog that collects the settings for a forward-search planner: which searcher class to
 * use, graph or tree search, heuristic and weight, depth-first or breadth-first ordering bias, and
 * a search limit. The constructor calls initGUI, which stacks five panels in a single-column grid.
 * Some widgets are built inline, and the rest come from lazy getters that create each widget on
 * first call and cache it in its field. The public accessors read the live widget state each time
 * they are called, so they return whatever the user has selected at that moment.
 */
package ai.planning.strips;

import ai.planning.strips.ssp.GndFwdSearchPlanner;
import ai.search.SearchEngine;
import ai.search.informed.BestFirstSearcherForIntCostFn;
import ai.search.informed.IntCostHeuristic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PlannerConfigDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel searchEnginePanel;
	private JComboBox seComboBox;
	private JPanel graphTypePanel;
	private JComboBox weightComboBox;
	private JLabel weightLabel;
	private JComboBox heuristicComboBox;
	private JLabel heuristicLabel;
	private JPanel heuristicPanel;
	private JPanel sLimitPanel;
	private JTextField sLimitTextField;
	private JLabel sLimitLabel;
	private JRadioButton bfRadioButton;
	private JRadioButton dfRadioButton;
	private ButtonGroup biasButtonGroup;
	private JLabel biasLabel;
	private JPanel biasPanel;
	private JRadioButton treeRadioButton;
	private JRadioButton graphRadioButton;
	private ButtonGroup gTypeButtonGroup;
	private JLabel gTypeLabel;
	private JLabel seLabel;

	/**
	* Main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Creates and shows the dialog on the Swing event dispatch thread, where Swing components
		// are meant to be built.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PlannerConfigDialog inst = new PlannerConfigDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PlannerConfigDialog(JFrame frame) {
		super(frame);
		initGUI();
		setLocationRelativeTo(frame);
	}
	
	private void initGUI() {
		try {
			{
				// Five rows, one per panel, in the order the add calls below run: engine, graph
				// type, heuristic, bias, then limit.
				GridLayout thisLayout = new GridLayout(5, 1);
				thisLayout.setColumns(1);
				thisLayout.setHgap(5);
				thisLayout.setVgap(5);
				thisLayout.setRows(5);
				getContentPane().setLayout(thisLayout);
			}
			{
				searchEnginePanel = new JPanel();
				BorderLayout searchEnginePanelLayout = new BorderLayout();
				searchEnginePanel.setLayout(searchEnginePanelLayout);
				getContentPane().add(searchEnginePanel);
				{
					seLabel = new JLabel();
					searchEnginePanel.add(seLabel, BorderLayout.WEST);
					seLabel.setText("Search Engine Type: ");
				}
				{
					// The entries are fully qualified class names, because getSearcherClass loads
					// the selected entry with Class.forName.
					ComboBoxModel seComboBoxModel = 
						new DefaultComboBoxModel(
								new String[] { "ai.search.informed.GreedySearcherForIntCostFn", 
												"ai.search.informed.AStarSearcherForIntCostFn",
												"ai.search.informed.RandomizedAStarSearcherForIntCostFn" });
					seComboBox = new JComboBox();
					searchEnginePanel.add(seComboBox, BorderLayout.CENTER);
					seComboBox.setModel(seComboBoxModel);
				}
			}
			{
				graphTypePanel = new JPanel();
				getContentPane().add(graphTypePanel);
				// Calling these getters here fixes the row order, and it also creates the bias,
				// limit, heuristic and weight widgets that the public accessors later read.
				getContentPane().add(getHeuristicPanel());
				getContentPane().add(getBiasPanel());
				getContentPane().add(getSLimitPanel());
				{
					gTypeLabel = new JLabel();
					graphTypePanel.add(gTypeLabel);
					gTypeLabel.setText("Graph Type: ");
				}
				{
					graphRadioButton = new JRadioButton();
					graphTypePanel.add(graphRadioButton);
					graphRadioButton.setText("Graph");
					getGTypeButtonGroup().add(graphRadioButton);
					// Both buttons share one group, so only one can be selected at a time. Graph
					// starts selected, and getGraphType returns TREE only when Tree is chosen.
					graphRadioButton.setSelected(true);
				}
				{
					treeRadioButton = new JRadioButton();
					graphTypePanel.add(treeRadioButton);
					treeRadioButton.setText("Tree");
					getGTypeButtonGroup().add(treeRadioButton);
				}
			}
			this.setSize(450, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ButtonGroup getGTypeButtonGroup() {
		if(gTypeButtonGroup == null) {
			gTypeButtonGroup = new ButtonGroup();
		}
		return gTypeButtonGroup;
	}
	
	public Class<? extends BestFirstSearcherForIntCostFn> getSearcherClass() {
		try {
			// The cast is unchecked, so the type bound is not verified when the class is loaded.
			// If the name cannot be found, the stack trace is printed and null is returned.
			return (Class<? extends BestFirstSearcherForIntCostFn>) 
						Class.forName((String) seComboBox.getSelectedItem());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public SearchEngine.GraphType getGraphType() {
		return (graphRadioButton.isSelected())? 
					SearchEngine.GraphType.GRAPH
					: SearchEngine.GraphType.TREE;
	}
	
	public boolean hasDepthFirstBias() {
		// The result is true by default, because the Depth-First button starts selected.
		return dfRadioButton.isSelected();
	}
	
	private JPanel getBiasPanel() {
		if(biasPanel == null) {
			biasPanel = new JPanel();
			biasPanel.add(getBiasLabel());
			biasPanel.add(getDfRadioButton());
			biasPanel.add(getBfRadioButton());
		}
		return biasPanel;
	}
	
	private JLabel getBiasLabel() {
		if(biasLabel == null) {
			biasLabel = new JLabel();
			biasLabel.setText("Ordering Bias: ");
		}
		return biasLabel;
	}
	
	private ButtonGroup getBiasButtonGroup() {
		if(biasButtonGroup == null) {
			biasButtonGroup = new ButtonGroup();
		}
		return biasButtonGroup;
	}
	
	private JRadioButton getDfRadioButton() {
		if(dfRadioButton == null) {
			dfRadioButton = new JRadioButton();
			dfRadioButton.setText("Depth-First");
			getBiasButtonGroup().add(dfRadioButton);
			// Selecting this button inside the group makes Depth-First the initial bias, so one of
			// the two options is always selected.
			dfRadioButton.setSelected(true);
		}
		return dfRadioButton;
	}
	
	private JRadioButton getBfRadioButton() {
		if(bfRadioButton == null) {
			bfRadioButton = new JRadioButton();
			bfRadioButton.setText("Breadth-First");
			getBiasButtonGroup().add(bfRadioButton);
		}
		return bfRadioButton;
	}
	
	private JPanel getSLimitPanel() {
		if(sLimitPanel == null) {
			sLimitPanel = new JPanel();
			sLimitPanel.add(getSLimitLabel());
			sLimitPanel.add(getSLimitTextField());
		}
		return sLimitPanel;
	}
	
	private JLabel getSLimitLabel() {
		if(sLimitLabel == null) {
			sLimitLabel = new JLabel();
			sLimitLabel.setText("Search Limit: ");
		}
		return sLimitLabel;
	}
	
	private JTextField getSLimitTextField() {
		if(sLimitTextField == null) {
			sLimitTextField = new JTextField();
			// This default matches the fallback that getSearchLimit uses when the field text does
			// not parse.
			sLimitTextField.setText("1000000");
			sLimitTextField.setSize(100, 21);
			// A JPanel's default flow layout sizes children by their preferred size, so this call
			// sets the width the field is actually shown at.
			sLimitTextField.setPreferredSize(new Dimension(100, 21));
		}
		return sLimitTextField;
	}
	
	public long getSearchLimit() {
		try {
			// Any text that Long.parseLong accepts is returned as is, including negative values.
			// For example, "1e6" throws an exception, so the field is reset to "1000000" and
			// 1000000 is returned.
			return Long.parseLong(sLimitTextField.getText());
		} catch (NumberFormatException e) {
			sLimitTextField.setText("1000000");
			return 1000000;
		}
	}
	
	private JPanel getHeuristicPanel() {
		if(heuristicPanel == null) {
			heuristicPanel = new JPanel();
			heuristicPanel.add(getHeuristicLabel());
			heuristicPanel.add(getHeuristicComboBox());
			heuristicPanel.add(getWeightLabel());
			heuristicPanel.add(getWeightComboBox());
		}
		return heuristicPanel;
	}
	
	private JLabel getHeuristicLabel() {
		if(heuristicLabel == null) {
			heuristicLabel = new JLabel();
			heuristicLabel.setText("Heuristic: ");
		}
		return heuristicLabel;
	}
	
	private JComboBox getHeuristicComboBox() {
		if(heuristicComboBox == null) {
			// The list has the single entry "default". getHeuristicClass does not read this
			// selection.
			ComboBoxModel heuristicComboBoxModel = 
				new DefaultComboBoxModel(
						new String[] {"default"});
			heuristicComboBox = new JComboBox();
			heuristicComboBox.setModel(heuristicComboBoxModel);
		}
		return heuristicComboBox;
	}
	
	private JLabel getWeightLabel() {
		if(weightLabel == null) {
			weightLabel = new JLabel();
			weightLabel.setText("Weight: ");
		}
		return weightLabel;
	}
	
	private JComboBox getWeightComboBox() {
		if(weightComboBox == null) {
			ComboBoxModel weightComboBoxModel = 
				new DefaultComboBoxModel(
						new String[] { "1", "2", "3", "5", "7", "10" });
			weightComboBox = new JComboBox();
			weightComboBox.setModel(weightComboBoxModel);
		}
		return weightComboBox;
	}
	
	public Class<? extends IntCostHeuristic> getHeuristicClass() {
		// Returns this class whatever the heuristic combo box shows.
		return GndFwdSearchPlanner.DefaultHeuristic.class;
	}
	
	public int getHWeight() {
		// The weights are stored as strings and parsed when read. Each listed entry is a valid
		// integer; for example, choosing "5" returns 5, and the first entry, "1", is selected by
		// default.
		return Integer.parseInt((String) weightComboBox.getSelectedItem());
	}

}
