/*
 * Builds the proof checker's main window, with a menu bar, a row holding the verify button and the
 * symbol box, a scrollable proof panel with the goal row below it, and a status label. Getters
 * expose each widget so another class can attach listeners. Row accessors take a line index and
 * send GOAL to the goal panel and every other index to the proof panel. The field focus records
 * which row's text field last gained focus, and update() redraws everything from the shared
 * ProofModel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

class ProofView extends JFrame implements FocusListener {
	private static final long serialVersionUID = -5731936643849099109L;
	/**
	 * Proof rows are indexed from 0, so -1 can never collide with a real row; every row accessor
	 * below branches on this value.
	 */
	public static final int GOAL = -1; /* position of the goal: -1 */
	boolean DEBUG = false;
	
	private ProofModel proofModel;
	
	int width;
	int height;
	
	private JMenuItem newItem;
	private JMenuItem openItem;
	private JMenuItem saveItem;
	private JMenuItem exitItem;
	
	private JMenuItem aboutItem;
	private JMenuItem helpItem;
	
	private JMenuItem[] systemItems;
	private JCheckBoxMenuItem derivedItem;

	private JPanel buttonsPanel;
	private JPanel mainPanel;
	
	private JProofPanel proofPanel;
	private JLabel statusLabel;
	
	private JInputPanel goal;
	
	private JButton verifyProof;
	private JComboBox specialSymbolsBox;
	
	JScrollPane scrollPane;

	/**
	 * Row index of the text field that last gained focus, GOAL for the goal field; it is written
	 * only by focusGained and by the constructor.
	 */
	int focus;
	
	public ProofView(ProofModel pm) {
		super("ELPC - Epistemic Logic Proof Checker");
		proofModel = pm;
		this.width = 800;
		this.height = 600;
		
		this.setSize(width, height);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Set-up window content
		this.getContentPane().setLayout(new BorderLayout());
		// createStatus runs here before any call to update(), which writes to statusLabel and
		// would fail if the label were still null.
		this.getContentPane().add(createButtons(), BorderLayout.NORTH);
		this.getContentPane().add(createMain(), BorderLayout.CENTER);
		this.getContentPane().add(createStatus(), BorderLayout.SOUTH);
		
		this.setJMenuBar(createMenu());
		
		this.setVisible(true);
		
		focus = GOAL;
	}
	
	private JMenuBar createMenu() {
		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
			newItem = new JMenuItem("New", KeyEvent.VK_N);
			openItem = new JMenuItem("Open", KeyEvent.VK_O);
			saveItem = new JMenuItem("Save", KeyEvent.VK_S);
			exitItem = new JMenuItem("Exit", KeyEvent.VK_E);
			
			newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
			openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
			saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
			
			fileMenu.add(newItem);
			fileMenu.addSeparator();
			fileMenu.add(openItem);
			fileMenu.add(saveItem);
			fileMenu.addSeparator();
			fileMenu.add(exitItem);
		
		JMenu settingsMenu = new JMenu("Settings");
			JMenu subMenu = new JMenu("System");
			
			// Items are built in the same order as ProofModel.systems, so getSystemMenuItems(i)
			// always pairs with systems[i].
			systemItems = new JMenuItem[ProofModel.systems.length];
			
			for (int i = 0; i < systemItems.length; i++) {
				systemItems[i] = new JMenuItem(ProofModel.systems[i]);
				subMenu.add(systemItems[i]);
			}
			
			derivedItem = new JCheckBoxMenuItem("Enable Derived Rules");
			// The checkbox starts in step with the model's flag instead of a fixed default.
			derivedItem.setState(proofModel.useDerivedRules);
			
			settingsMenu.add(subMenu);
			settingsMenu.add(derivedItem);
		
		JMenu helpMenu = new JMenu("Help");
			aboutItem = new JMenuItem("About");
			helpItem = new JMenuItem("Help");
		
			helpMenu.add(helpItem);
			helpMenu.addSeparator();
			helpMenu.add(aboutItem);
		
		menuBar.add(fileMenu);
		menuBar.add(settingsMenu);
		menuBar.add(helpMenu);
		
		return menuBar;
	}
	
	private JPanel createButtons() {
		buttonsPanel = new JPanel();
		
		verifyProof = new JButton("Verify Proof");
		specialSymbolsBox = new JComboBox<String>(proofModel.getSymbolsShort());
		specialSymbolsBox.setRenderer(new MyComboBoxRenderer(proofModel, 2));
		
		buttonsPanel.add(verifyProof);
		buttonsPanel.add(specialSymbolsBox);
		
		return buttonsPanel;
	}

	private JPanel createMain() {
		scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
									 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		proofPanel = new JProofPanel(this, proofModel);
		scrollPane.setViewportView(proofPanel);
		// The view leaves 170 pixels of the 600-pixel frame for the buttons, goal row and status
		// line, which makes the scroll pane 430 pixels tall.
		scrollPane.setPreferredSize(new Dimension(width, height - 170));
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new MigLayout());
		// "wrap" ends the MigLayout row, so the goal panel added below sits under the scroll pane
		// rather than beside it.
		mainPanel.add(scrollPane, "wrap");
		
		goal = new JInputPanel("Goal", this, proofModel);
		// The goal row needs no justification, so its box is hidden, and the getters below return
		// null for GOAL.
		goal.justificationBox.setVisible(false);
		goal.setBackground(new Color(0xEE, 0xEE, 0xEE));
		// Registering this view as a focus listener lets focusGained set focus to GOAL when the
		// user clicks into the goal.
		goal.getTextField().addFocusListener(this);
		goal.getTextField().requestFocus();

		mainPanel.add(goal);
		
		return mainPanel;
	}
	
	/**
	 * Redraws the goal row first and clears the old correctness marks and status text, so that the
	 * proof panel and the status line can then be refilled from the model.
	 */
	public void update() {
		// Set the goal
		goal.nr.setText("Goal. " + proofModel.getSystem() + " ⊢");
		if (proofModel.getGoal() == null)
			goal.clearFormula();
		else
			goal.setFormula(proofModel.getGoal());
		goal.clearCorrectness();
		statusLabel.setText("");
				
		proofPanel.update();
		
		// This runs after the status line was cleared, so "Goal reached!" is the only status shown
		// once the goal is reached.
		if (proofModel.goalIsReached())
			statusLabel.setText("Goal reached!");
		
		// The viewport is set to the proof panel again, so the scroll pane shows the panel's
		// freshly updated contents.
		scrollPane.setViewportView(proofPanel);
		
		// A reached goal means no empty input row is left, so focus goes back to the goal field.
		if (proofModel.goalIsReached())
			goal.getTextField().requestFocus();
			
		// Scrolling to the maximum keeps the newest proof line in view after each update.
		scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
	}
	
	private JPanel createStatus() {
		JPanel statusPanel = new JPanel();
		
		statusLabel = new JLabel("Add Goal First");

		statusPanel.add(statusLabel);
		
		return statusPanel;
	}
	
	public JComboBox getJustificationBox(int n) {
		if (n == GOAL)
			return null;
		else
			return proofPanel.getJustificationBox(n);
	}
	
	public JTextField getTextField(int n) {
		if (n == GOAL)
			return goal.getTextField();
		else
			return proofPanel.getTextField(n);
	}
	
	public JTextField getLineNrField(int i) {
		if (i == GOAL)
			return null;
		else
			return proofPanel.getLineNrField(i);
	}
	
	public Justification getJustification(int n) {
		if (n == GOAL)
			return null;
		else
			return proofPanel.getJustification(n);
	}
	
	/**
	 * The goal has no justification, so a GOAL index is silently ignored.
	 */
	public void setJustification(Justification just, int n) {
		if (n == GOAL)
			return;
		else
			proofPanel.setJustification(just, n);
	}
	
	public JInputPanel getInputPanel(int n) {
		if (n == GOAL)
			return goal;
		else
			return proofPanel.getInputPanel(n);
	}
	
	public Formula getFormula(int n) {
		if (n == GOAL)
			return goal.getFormula();
		else
			return proofPanel.getFormula(n);
	}
	
	public void setFormula(Formula form, int n) {
		if (n == GOAL)
			goal.setFormula(form);
		else
			proofPanel.setFormula(form, n);
	}
	
	public JButton getVerifyProofButton() {
		return verifyProof;
	}
	
	public JLabel getStatusLabel() {
		return statusLabel;
	}
	
	public JComboBox getSpecialSymbolsBox() {
		return specialSymbolsBox;
	}
	
	public JProofPanel getProofPanel() {
		return proofPanel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Real steps occupy rows 0 to proofSize()-1, and while the goal is unreached there is one
		// more empty row at index proofSize(). For example, with 3 steps and the goal open,
		// focusing that blank row sets focus to 3.
		if (e.getSource() != goal.getTextField()) {
			for (int n = 0; n < proofModel.proofSize(); n++) 
				if (e.getSource() == proofPanel.getTextField(n))
					focus = n;
			if (!proofModel.goalIsReached() && e.getSource() == proofPanel.getTextField(proofModel.proofSize()))
				focus = proofModel.proofSize();
		} else
			focus = GOAL;
	}

	@Override
	public void focusLost(FocusEvent e) {
		
	}
	
	public void setStatus(String string) {
		statusLabel.setText(string);
	}
	
	public JMenuItem getNewMenuItem() {
		return newItem;
	}
	
	public JMenuItem getOpenMenuItem() {
		return openItem;
	}
	
	public JMenuItem getSaveMenuItem() {
		return saveItem;
	}
	
	public JMenuItem getExitMenuItem() {
		return exitItem;
	}
	
	public JMenuItem getSystemMenuItems(int n) {
		return systemItems[n];
	}
	
	public JCheckBoxMenuItem getDerivedMenuItem() {
		return derivedItem;
	}
	
	public JMenuItem getAboutMenuItem() {
		return aboutItem;
	}
	
	public JMenuItem getHelpMenuItem() {
		return helpItem;
	}

	/**
	 * Writes raw text without parsing it, so a formula that is not yet well formed can still be
	 * shown.
	 */
	public void setText(String newText, int lineNr) {
		if (lineNr == GOAL)
			goal.getTextField().setText(newText);
		else
			proofPanel.setText(newText, lineNr);
	}
}
