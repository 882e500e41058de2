/*
 * Shows the proof as a column of JInputPanel rows, one per model formula, rebuilt from scratch on
 * each update. While a goal is set and not yet reached, a trailing empty row is added for the next
 * step and focused. The index-based methods forward to the row at that zero-based position, while
 * row labels start at 1.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class JProofPanel extends JPanel {
  
  private static final long serialVersionUID = 4476701574776348986L;
  
  ProofModel proofModel;
  ProofView proofView;
  private JInputPanel [] proof;
  
  public JProofPanel(ProofView pv, ProofModel pm) {
    proofModel = pm;
    proofView = pv;
    proof = new JInputPanel[0];
    this.setBackground(Color.WHITE);
    this.setLayout(new MigLayout());
  }
  
  public void update() {
    int nFormulas = proofModel.proofSize();
    // Gives zero rows without a goal. For example, 3 formulas with the goal unreached give 4 rows,
    // and with it reached give 3.
    int nInputFields = (proofModel.getGoal() == null ? 0 : nFormulas + (proofModel.goalIsReached() ? 0 : 1));
    proof = new JInputPanel[nInputFields];
    // Old rows are removed before new ones are added, otherwise each update would append a second
    // copy of the proof.
    this.removeAll();
    for (int i = 0 ; i < nFormulas ; i++) {
      Formula formula = proofModel.getProof(i);
      Justification justification = proofModel.getJustification(i);
      proof[ i ] = new JInputPanel((i + 1) + "", proofView, proofModel);
      proof[ i ].setFormula(formula);
      boolean knownJust = proof[i].setJustification(justification);
      proof[ i ].getTextField().addFocusListener(proofView);
      proof[ i ].setPreferredSize(new Dimension(proofView.width, 20));
      this.add(proof[i], "wrap");
      // A justification the combo could not match is dropped from the model after its row is
      // built, and that row's reference field stays hidden.
      if (! knownJust) proofModel.removeJustification(i);
    }
    if (proofModel.getGoal() != null && ! proofModel.goalIsReached()){
      proof[ nInputFields - 1 ] = new JInputPanel((nFormulas + 1) + "", proofView, proofModel);
      proof[ nInputFields - 1 ].getTextField().addFocusListener(proofView);
      proof[ nInputFields - 1 ].setPreferredSize(new Dimension(proofView.width, 20));
      this.add(proof[nInputFields - 1], "wrap");
      // Focus goes to the new empty row so typing continues at the next step.
      proof[nInputFields - 1].getTextField().requestFocus();
    }
  }
  
  public JTextField getTextField(int n) {
    // Indices outside 0 to getLength()-1 throw instead of reaching the null check.
    if (proof[n] != null) return proof[n].getTextField();
    else return null;
  }

  public JComboBox getJustificationBox(int n) {
    if (proof[n] != null) return proof[n].getJustificationBox();
    else return null;
  }
  
  public JTextField getLineNrField(int i) {
    if (proof[i] != null) return proof[i].getLineNrField(i);
    else return null;
  }
  
  public Justification getJustification(int n) {
    return proof[n].getJustification();
  }

  public void setJustification(Justification just, int n) {
    proof[n].setJustification(just);
  }
  
  public JInputPanel getInputPanel(int n) {
    return proof[n];
  }
  
  public Formula getFormula(int n) {
    return proof[n].getFormula();
  }
  
  public void setFormula(Formula form, int n) {
    proof[n].setFormula(form);
  }
  
  public void setText(String newText, int lineNr) {
    proof[lineNr].getTextField().setText(newText);
  }
  
  public int getLength() {
    return proof.length;
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    if (proofView.DEBUG) {
      g.setColor(Color.GREEN);
      int w = this.getWidth()-1;
      int h = this.getHeight()-1;
      g.drawLine(0, 0, w, 0);
      g.drawLine(w, 0, w, h);
      g.drawLine(w, h, 0, h);
      g.drawLine(0, h, 0, 0);
    }
  }
  
}
