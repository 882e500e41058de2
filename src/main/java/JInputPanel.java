/*
 * Builds and serves one proof line: a correctness icon, a numbered label, a formula field, a
 * justification combo box and a hidden field for referenced line numbers. Formulas and
 * justifications are read from and written to these widgets. Combo indices line up with the
 * ProofModel's short justification list. Picking an axiom while the formula field is empty copies
 * that axiom's formula in. Each pick shows the line-number field only when the model says the rule
 * needs references, and then revalidates the ProofView.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class JInputPanel extends JPanel implements ActionListener {
  
  private static final long serialVersionUID = 7549714258316857539L;
  
  JLabel        nr;
  JTextField    input;
  JComboBox     justificationBox;
  JTextField    lineNr; // 'just' of line 4 may be "MP:2"
  JLabel        correctness;
  ImageIcon correct, wrong, blank;
  
  ProofView      proofView;
  ProofModel     proofModel;
  
  public JInputPanel(String n, ProofView pv, ProofModel pm) { // constructor
    
    // init
    this.proofView  = pv;
    this.proofModel = pm;
    
    // The label reads as the line number, the model's system and a turnstile, e.g. "3. " then the
    // system then "⊢".
    nr = new JLabel(n + ". " + proofModel.getSystem() + " \u22a2");
    input = new JTextField(40);
    // The combo lists the short justification names, so a selected index is also an index into
    // getJustificationsShort and into the model's requiresLineNr and isAxiom.
    justificationBox = new JComboBox(proofModel.getJustificationsShort());
    justificationBox.setPreferredSize(new Dimension(100, 19));
    justificationBox.setRenderer(new MyComboBoxRenderer(proofModel, 1));
    justificationBox.addActionListener(this);
    lineNr = new JTextField(3);
    correct = new ImageIcon(getClass().getResource("correct1.png"));
    wrong   = new ImageIcon(getClass().getResource("wrong1.png"  ));
    blank   = new ImageIcon(getClass().getResource("blank1.png"  ));
    correctness = new JLabel(blank);
    setLayout(new MigLayout()); //layout
    
    add(correctness);
    add(nr);
    add(input);
    add(justificationBox);
    add(lineNr);
    lineNr.setVisible(false);
    
    // contruct JInputPanel itself
    setPreferredSize(new Dimension(proofView.width - 100, 30));
    setBackground(Color.WHITE);
    
  }
  
  public JTextField getTextField() {
    return input;
  }
  
  public JComboBox getJustificationBox() {
    return justificationBox;
  }
  
  public JTextField getLineNrField(int i) {
    return lineNr;
  }
  
  public void setFormula(Formula form) {
    input.setText(form.toString());
  }
  
  public Formula getFormula() {
    String form = input.getText();
    // The parenthesised form is tried first, so text that parses once wrapped is stored wrapped.
    // Unwrapped text is the fallback. Text that parses neither way returns null.
    if (Formula.isFormula("(" + form + ")")) {
      return new Formula("(" + form + ")");
    }
    else if (Formula.isFormula(form)) {
      return new Formula(form);
    }
    else {
      System.out.println("The formula [" + form + "] is malformed");
      return null;
    }
  }
  
  public boolean setJustification(Justification justification) { // returns if justification is known
    if (justification == null) return false;
    boolean justFound = false;
    String[] justifications = proofModel.getJustificationsShort();
    for (int i = 0 ; i < justifications.length ; i++) {
      // The loop does not break, so if a rule name appears twice the later index stays selected.
      if (justifications[i].equals(justification.getRule())) {
        justificationBox.setSelectedIndex(i);
        justFound = true;
      }
    }
    if (justFound) {
      boolean useRefs = (justification.getReferences().length > 0);
      String just = justification.toString();
      // Drops the first and last character of the justification's text and keeps what follows the
      // first colon, e.g. a text of the form "xMP:2,3y" fills the field with "2,3".
      if (useRefs) lineNr.setText(just.substring(1, just.length() - 1).split(":")[1]);
      setLineNrInputBox(useRefs);
      return true;
    }
    else {
      setLineNrInputBox(false);
      return false;
    }
  }
  
  public Justification getJustification() {
    String[] justifications = proofModel.getJustificationsShort();
    String just = justifications[justificationBox.getSelectedIndex()];
    // Spaces are stripped and each comma-separated piece must parse as an int. "2, 3" with rule
    // "MP" gives "MP:2,3". Empty or non-numeric text only prints a message, so the justification
    // carries the rule alone.
    if (proofModel.requiresLineNr(justificationBox.getSelectedIndex())) {
      try {
        for (String nr : lineNr.getText().replace(" ", "").split(",")) Integer.parseInt(nr);
        just += ":" + lineNr.getText().replace(" ", "");
      }
      catch (Exception e) { System.out.println("there is something wrong with " + lineNr.getText()); }
    }
    return new Justification(just);
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    // The red outline uses width-1 and height-1 so every edge is drawn inside the panel.
    if (proofView.DEBUG) {
      g.setColor(Color.RED);
      int w = this.getWidth()-1;
      int h = this.getHeight()-1;
      g.drawLine(0, 0, w, 0);
      g.drawLine(w, 0, w, h);
      g.drawLine(w, h, 0, h);
      g.drawLine(0, h, 0, 0);
    }

  }
  
  public void setLineNrInputBox(boolean b) {
    lineNr.setVisible(b);
    // The whole view is revalidated so rows reflow when the field appears or disappears.
    proofView.validate();
  }
  
  public void setCorrectness(boolean b) {
    correctness.setIcon(b ? correct : wrong);
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == justificationBox) {
      
      int idx = justificationBox.getSelectedIndex();
      // Only entries past index 1 are filled in. A formula already typed is never overwritten.
      if (idx > 1 && input.getText().length() == 0 && proofModel.isAxiom(idx)) {
        String[] justifications = proofModel.getJustificationsLong();
        String formula = justifications[idx];
        // Keeps the text after the first ⊢ and wraps it, so "X ⊢ Y" gives "( Y)". With no ⊢,
        // indexOf gives -1 and the whole entry is wrapped.
        formula = "(" + formula.substring(formula.indexOf('⊢') + 1) + ")";
        System.out.println(formula);
        if (Formula.isFormula(formula)) this.setFormula(new Formula(formula));
      }
      
      setLineNrInputBox(proofModel.requiresLineNr(idx));
    }
  }
  
  public void clearFormula() {
    input.setText("");
  }
  
  public void clearCorrectness() {
    // The blank icon restores the neutral state set at construction.
    correctness.setIcon(blank);
  }
}
