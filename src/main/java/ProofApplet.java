/*
 * Wires a model, a view on it and a controller over both when the applet starts, and disposes the
 * view when the applet stops.
 */
import java.awt.Color;

import javax.swing.JApplet;

public class ProofApplet extends JApplet {
  
  
  
  
  private static final long serialVersionUID = 7482007215671104963L;
  ProofModel proofModel;
  ProofView proofView;
  ProofController proofController;
  
  @Override
  public void init() {
    proofModel = new ProofModel();
    proofView  = new ProofView(proofModel);
    proofController = new ProofController(proofModel, proofView);
    setBackground(Color.WHITE);
  }
  
  @Override
  public void stop() {
    proofView.dispose();
  }
}
