import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFileChooser;

/**
 * Serves as the one listener for every menu item, button, combo box and key event, telling them
 * apart by event source. The view is rebuilt often, so the new widgets have to be wired again in
 * updateView.
 */
class ProofController implements ActionListener, KeyListener, ItemListener {
	private ProofView proofView;
	private ProofModel proofModel;

	public ProofController(ProofModel pm, ProofView pv) {
		proofView = pv;
		proofModel = pm;
		
		proofView.getNewMenuItem().addActionListener(this);
		proofView.getOpenMenuItem().addActionListener(this);
		proofView.getSaveMenuItem().addActionListener(this);
		proofView.getExitMenuItem().addActionListener(this);

		for(int i = 0; i < ProofModel.systems.length; i++)
			proofView.getSystemMenuItems(i).addActionListener(this);
		proofView.getDerivedMenuItem().addItemListener(this);
		
		proofView.getAboutMenuItem().addActionListener(this);
		proofView.getHelpMenuItem().addActionListener(this);
		
		proofView.getVerifyProofButton().addActionListener(this);
		proofView.getSpecialSymbolsBox().addActionListener(this);
		proofView.getTextField(ProofView.GOAL).addKeyListener(this);
	}

	@Override 
	public void actionPerformed(ActionEvent e) {
		// Row of the field that last had focus: ProofView.GOAL (-1) for the goal field, otherwise
		// a proof row index.
		int lineNr = proofView.focus;
		
		/* The 'Verify Proof' button gives the statuslabel the proof is correctness */
		if (e.getSource() == proofView.getVerifyProofButton())
			checkProof();
		
		/* Adds a special symbol to the formula */
		if (e.getSource() == proofView.getSpecialSymbolsBox()) {
			int start = proofView.getTextField(lineNr).getSelectionStart();
			int end = proofView.getTextField(lineNr).getSelectionEnd();
			int pos = proofView.getTextField(lineNr).getCaretPosition();
			String currentText = proofView.getTextField(lineNr).getText();
			String selectedSymbol = (String) proofView.getSpecialSymbolsBox().getSelectedItem();
			String newText;
			
			// A selection exists only when start < end; with none, the symbol goes in at the caret
			// instead.
			if (start < end) /* Substitutes selected part of the formula with the symbol */
				newText = currentText.substring(0, start) + selectedSymbol + currentText.substring(end);
			else /* Adds the symbol to the position of the caret */
				newText = currentText.substring(0, pos) + selectedSymbol + currentText.substring(pos);
			
			proofView.setText(newText, lineNr);
			proofView.getSpecialSymbolsBox().setSelectedIndex(0);
			// Gives focus back to the edited field so the user can keep typing right after the
			// inserted symbol.
			proofView.getTextField(lineNr).requestFocus();
		}
		
		/* File -> New is clicked */
		if (e.getSource() == proofView.getNewMenuItem()){
			proofModel.clear();
			updateView();
			System.out.println(proofModel);
		}

		/* File -> Open is clicked */
		if (e.getSource() == proofView.getOpenMenuItem()) {
			JFileChooser fileChooser = new JFileChooser();
			
			if (fileChooser.showOpenDialog(proofView) == JFileChooser.APPROVE_OPTION) {
				// Cleared first so no lines from the previous proof stay mixed in with the loaded
				// one.
				proofModel.clear();
				proofModel.load(fileChooser.getSelectedFile());
				// Keeps the checkbox in step with the loaded setting; if this changes its state,
				// itemStateChanged also runs.
				proofView.getDerivedMenuItem().setState(proofModel.useDerivedRules);
				
				updateView();
			}
		}
		
		/* File -> Save is clicked */
		if (e.getSource() == proofView.getSaveMenuItem()) {
			JFileChooser fileChooser = new JFileChooser();
			
			if (fileChooser.showSaveDialog(proofView) == JFileChooser.APPROVE_OPTION)
				proofModel.save(fileChooser.getSelectedFile());
		}

		/* File -> Exit is clicked */
		if (e.getSource() == proofView.getExitMenuItem())
			proofView.dispose();
		
		/* Help -> About is clicked */
		if (e.getSource() == proofView.getAboutMenuItem())
			new MessagePanel("ELPC - Epistemic Logic Proof Checker\n\n" +
							 "© Jan Jansen 2011");
		
		/* Help -> Help is clicked */
		if (e.getSource() == proofView.getHelpMenuItem())
			new MessagePanel("Input: \n" +
							 "    Add symbols via the 'Insert Symbol' box.\n" +
							 "    Each symbol can be typed out, and is converted" +
							 " to their right symbol by pressing Ctrl + Space.\n" +
							 "    For the greek letters their full greek name can be used.\n" +
							 "    For the logical operators the following names are used:\n" +
							 "        true = ⊤\n" +
							 "        false = ⊥\n" +
							 "        not = ¬\n" +
							 "        and = ∧\n" +
							 "        or = ∨\n" +
							 "        implies = →\n" +
							 "        equals = ↔");
		
		/* One of the System menu items is clicked */
		for (int i = 0; i < ProofModel.systems.length; i++) {
			if (e.getSource() == proofView.getSystemMenuItems(i)) {
				proofModel.setSystem(proofView.getSystemMenuItems(i).getText());
				// updateView rebuilds the fields from the model, which would wipe text typed but
				// not yet committed with Enter, so it is saved here and put back after.
				String lastInput = proofView.getTextField(proofView.focus).getText();
				updateView();
				proofView.getTextField(proofView.focus).setText(lastInput);
			}
		}
		
		/* One of the justification boxes is clicked */
		for (int i = 0; i < proofView.getProofPanel().getLength(); i++)
			if (e.getSource() == proofView.getJustificationBox(i)) {
				// A new justification lives only in the view until updateModel copies it, so the
				// check must come after.
				updateModel();
				checkProof();
			}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int lineNr = proofView.focus;
		
		/*
		 * If the Backspace key is pressed while the textfield is empty, 
		 * the line above it is removed from the proof.
		 */
		if (e.getSource() == proofView.getTextField(lineNr)
				&& e.getKeyChar() == KeyEvent.VK_BACK_SPACE
				&& proofView.getTextField(lineNr).getText().length() == 0
				&& lineNr > 0) {
			// The line above is removed, and its formula and justification are kept so they can be
			// put back into row lineNr - 1 after the rebuild. This reopens that line for editing
			// with the caret at its end. lineNr > 0 keeps the goal (-1) and row 0 out.
			Formula oldForm = proofModel.getProof(lineNr - 1);
			Justification oldJust = proofModel.getJustification(lineNr - 1);
			
			proofModel.removeFormula(lineNr - 1);
			proofModel.removeJustification(lineNr - 1);
			updateView();
			
			proofView.setFormula(oldForm, lineNr - 1);
			proofView.setJustification(oldJust, lineNr - 1);
			proofView.getTextField(lineNr - 1).setCaretPosition(oldForm.toString().length());
			
			proofView.setStatus("Formula removed");
			System.out.println(proofModel);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		int lineNr = proofView.focus;
		
		/* The 'Enter' key adds the current formula to the proof */
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			updateModel();
			System.out.println(proofModel);
			updateView();
		} 
		/* Converts symbol names to special symbols */
		else if (e.getKeyChar() == KeyEvent.VK_SPACE && e.getModifiers() == KeyEvent.CTRL_MASK) {
			String text = proofView.getTextField(lineNr).getText();
			
			// Names are replaced in array order, so a name that also appears inside a longer name
			// has to come after that longer one.
			for(int i = 0; i < ProofModel.symbolsNames.length; i++)
				text = text.replace(ProofModel.symbolsNames[i], ProofModel.specialSymbols[i]);
			
			proofView.getTextField(lineNr).setText(text);
			return;
		}
	}

	/* Is used to (un)check Settings -> use derived rules */
	@Override
	public void itemStateChanged(ItemEvent e) {
		proofModel.useDerivedRules = proofView.getDerivedMenuItem().getState();
		String lastInput = proofView.getTextField(proofView.focus).getText();
		updateView();
		proofView.getTextField(proofView.focus).setText(lastInput);
	}

	/*
	 * Takes all the proof input from the View and copies it to the Model
	 */
	private void updateModel() {
		// Starts at GOAL so the goal is stored first. It stops at the first malformed formula:
		// rows before it are already in the model, rows after it are not.
		for (int lineNr = ProofView.GOAL; lineNr < proofView.getProofPanel().getLength(); lineNr++) {
			Formula form = proofView.getFormula(lineNr);
			Justification just = proofView.getJustification(lineNr);
			
			if (form == null) {
				proofView.setStatus("The formula [" 
									+ proofView.getTextField(lineNr).getText() 
									+ "] is malformed");
				return;
			}
			
			if (lineNr == ProofView.GOAL)
				proofModel.setGoal(form);
			else {
				proofModel.addFormula(form, lineNr);
				proofModel.addJustification(just, lineNr);
			}
		}
	}

	/*
	 * Takes input from the Model and puts it in the View.
	 * This is used for initializing the View, for example when loading an file
	 */
	private void updateView() {
		proofView.update();
		
		// Only rows 0..proofSize-1 have a justification box and a line-number field.
		for (int i = 0; i < proofModel.proofSize(); i++) {
			proofView.getTextField(i).addKeyListener(this);
			proofView.getJustificationBox(i).addActionListener(this);
			proofView.getLineNrField(i).addKeyListener(this);
		}
		
		// The open input row at index proofSize exists only while a goal is set and not yet
		// reached.
		if (proofModel.getGoal() != null
				&& !proofModel.goalIsReached())
			proofView.getTextField(proofModel.proofSize()).addKeyListener(this);

		// Runs last, so its verdict replaces the status text set by proofView.update().
		checkProof();
	}

	/*
	 * Checks every step of the proof and uses the result to update the View
	 */
	private void checkProof() {
		// Starts from goalIsReached, so the proof counts as correct only if the goal is reached
		// and every step checks. With no steps, it is correct only when the goal is reached.
		boolean allCorrect = proofModel.goalIsReached();
		
		for (int i = 0; i < proofModel.proofSize(); i++) {
			boolean correct = proofModel.checkStep(i);
			allCorrect = allCorrect && correct;
			proofView.getInputPanel(i).setCorrectness(correct);
		}
		
		proofView.getInputPanel(ProofView.GOAL).setCorrectness(allCorrect);
		
		proofView.getStatusLabel().setText(allCorrect ? "Proof Is Correct!" : "Proof Is Not Correct...");
	}

	/*
	 * Create Model, View and Controller
	 */
	public static void main(String[] args) {
		// The view reads the model while building its menu and symbol box, and the controller
		// wires widgets that only exist once the view is built, hence this order.
		ProofModel proofModel = new ProofModel();
		ProofView proofView = new ProofView(proofModel);
		new ProofController(proofModel, proofView);
	}

}
