/*
 * Drives the Swing proof window end to end on the event dispatch thread. Before each test a fresh
 * model, view and controller are built; the tests then simulate typing, key presses, combo
 * selections and menu clicks. They assert on the model's state and on the view's widgets. Helpers
 * send KeyEvents and FocusEvents straight to components, fill in whole proof lines, read combo
 * items and renderer tooltips, and capture System.out. After each test every window is disposed,
 * so window searches such as openMessage find only windows opened by the current test.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* The jobs of the window, through ProofModel, ProofView and ProofController joined as ProofController.main joins them. */
public class ProofWindowTest {

  /**
   * Lets test bodies and helpers throw checked exceptions, which Runnable cannot.
   */
  interface Job { void run() throws Exception; }

  /**
   * Replaced in start before every test and read by the tests and helpers.
   */
  ProofModel proofModel;
  ProofView proofView;

  /**
   * invokeAndWait blocks until the job has run on the event thread. The one-element array carries
   * whatever the job threw out of the lambda. It is then rethrown on the test thread, so JUnit
   * reports assertion failures and exceptions that would otherwise stay on the event thread.
   */
  static void onEdt(Job job) throws Exception {
    Throwable[] thrown = new Throwable[1];
    SwingUtilities.invokeAndWait(() -> {
      try { job.run(); } catch (Throwable t) { thrown[0] = t; }
    });
    if (thrown[0] instanceof Exception) throw (Exception) thrown[0];
    if (thrown[0] != null) throw (Error) thrown[0];
  }

  @Before
  public void start() throws Exception {
    onEdt(() -> {
      proofModel = new ProofModel();
      proofView = new ProofView(proofModel);
      // The controller is not stored; tests reach it only through the view's widgets.
      new ProofController(proofModel, proofView);
    });
  }

  @After
  public void disposeWindows() throws Exception {
    // Disposes every window in the JVM, including message windows and extra views opened inside a
    // test.
    onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  /**
   * Dispatching to the field itself runs its key listeners without the field needing real keyboard
   * focus.
   */
  static void key(JTextField field, int id, int modifiers, int code, char c) {
    field.dispatchEvent(new KeyEvent(field, id, System.currentTimeMillis(), modifiers, code, c));
  }

  /**
   * A typed newline acts as Enter; sent to the GOAL field it sets the goal.
   */
  static void enter(JTextField field, String text) {
    field.setText(text);
    key(field, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\n');
  }

  /**
   * A synthetic FOCUS_GAINED, which the symbol-insertion and backspace tests use to make line n
   * the current one.
   */
  void focus(int n) {
    JTextField field = proofView.getTextField(n);
    field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
  }

  void line(int n, String formula, String justification, String lines) {
    proofView.getTextField(n).setText(formula);
    proofView.getJustificationBox(n).setSelectedItem(justification);
    proofView.getLineNrField(n).setText(lines);
    key(proofView.getTextField(n), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\n');
  }

  void proveModusPonens() {
    enter(proofView.getTextField(ProofView.GOAL), "ψ");
    line(0, "φ", "premise", "");
    line(1, "φ → ψ", "premise", "");
    line(2, "ψ", "R1", "1,2");
  }

  /**
   * Compares icon identity, so a wrong mark and no mark both give false.
   */
  boolean markedRight(int n) {
    JInputPanel panel = proofView.getInputPanel(n);
    return panel.correctness.getIcon() == panel.correct;
  }

  static List<String> items(JComboBox box) {
    List<String> items = new ArrayList<String>();
    for (int i = 0; i < box.getItemCount(); i++) items.add(box.getItemAt(i).toString());
    return items;
  }

  /**
   * Renders item into a throwaway JList and reads the tooltip the renderer put on that list.
   */
  static String tooltip(JComboBox box, Object item) {
    JList list = new JList();
    box.getRenderer().getListCellRendererComponent(list, item, items(box).indexOf(item), true, false);
    return list.getToolTipText();
  }

  /**
   * System.out is swapped for a UTF-8 buffer and restored in finally, even when the job throws.
   * Encoding both ways in UTF-8 keeps symbols such as → intact.
   */
  static String printed(Job job) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try { job.run(); } finally { System.setOut(out); }
    return bytes.toString("UTF-8");
  }

  @Test
  public void startShowsTheWindow() throws Exception {
    onEdt(() -> {
      assertEquals("ELPC - Epistemic Logic Proof Checker", proofView.getTitle());
      assertTrue(proofView.isVisible());
      assertEquals("File", proofView.getJMenuBar().getMenu(0).getText());
      assertEquals("Settings", proofView.getJMenuBar().getMenu(1).getText());
      assertEquals("Help", proofView.getJMenuBar().getMenu(2).getText());
      assertEquals("Verify Proof", proofView.getVerifyProofButton().getText());
      assertEquals("Insert Symbol", proofView.getSpecialSymbolsBox().getSelectedItem());
      // The goal label names the current system, K(m) at start.
      assertEquals("Goal. K(m) ⊢", proofView.getInputPanel(ProofView.GOAL).nr.getText());
      assertEquals("Add Goal First", proofView.getStatusLabel().getText());
    });
  }

  @Test
  public void appletInitShowsTheWindowAndStopClosesIt() throws Exception {
    onEdt(() -> {
      ProofApplet applet = new ProofApplet();
      applet.init();
      assertTrue(applet.proofView.isVisible());
      assertEquals("ELPC - Epistemic Logic Proof Checker", applet.proofView.getTitle());
      enter(applet.proofView.getTextField(ProofView.GOAL), "ψ");
      assertEquals("ψ", applet.proofModel.getGoal().toString());
      // stop disposes the applet's window.
      applet.stop();
      assertFalse(applet.proofView.isDisplayable());
    });
  }

  @Test
  public void goalIsSetAndAMalformedGoalRefused() throws Exception {
    onEdt(() -> {
      // A malformed goal is reported on the console rather than thrown; the goal stays null and no
      // proof line opens.
      String console = printed(() -> enter(proofView.getTextField(ProofView.GOAL), "(φ →"));
      assertTrue(console.contains("The formula [(φ →] is malformed"));
      assertNull(proofModel.getGoal());
      assertEquals(0, proofView.getProofPanel().getLength());
      enter(proofView.getTextField(ProofView.GOAL), "a ∧ b ∨ c");
      assertNull(proofModel.getGoal());
      enter(proofView.getTextField(ProofView.GOAL), "ψ");
      assertEquals("ψ", proofModel.getGoal().toString());
      // A valid goal opens the first proof line.
      assertEquals(1, proofView.getProofPanel().getLength());
    });
  }

  @Test
  public void linesAreMarkedUntilTheGoalIsReached() throws Exception {
    onEdt(() -> {
      enter(proofView.getTextField(ProofView.GOAL), "ψ");
      line(0, "φ", "premise", "");
      assertTrue(markedRight(0));
      // Each accepted line opens an empty line after it, so the length is the lines entered plus
      // one.
      assertEquals(2, proofView.getProofPanel().getLength());
      assertEquals("", proofView.getTextField(1).getText());
      line(1, "φ → χ", "R1", "1");
      assertFalse(markedRight(1));
      line(1, "φ → ψ", "premise", "");
      line(2, "ψ", "R1", "1,2");
      assertTrue(markedRight(1));
      assertTrue(markedRight(2));
      assertTrue(proofModel.goalIsReached());
      // Reaching the goal adds no empty line, so the length stays 3 and the status changes.
      assertEquals(3, proofView.getProofPanel().getLength());
      assertEquals("Proof Is Correct!", proofView.getStatusLabel().getText());
    });
  }

  @Test
  public void verifyProofMarksEveryLineAgain() throws Exception {
    onEdt(() -> {
      proveModusPonens();
      // Marks and status are cleared first, so the assertions below pass only if Verify Proof sets
      // them again.
      for (int n = ProofView.GOAL; n < 3; n++) proofView.getInputPanel(n).clearCorrectness();
      proofView.setStatus("");
      proofView.getVerifyProofButton().doClick();
      for (int n = ProofView.GOAL; n < 3; n++) assertTrue(markedRight(n));
      assertEquals("Proof Is Correct!", proofView.getStatusLabel().getText());
    });
  }

  @Test
  public void pickingAJustificationWritesItsSchema() throws Exception {
    onEdt(() -> {
      enter(proofView.getTextField(ProofView.GOAL), "ψ");
      JComboBox box = proofView.getJustificationBox(0);
      // Picking an axiom writes its schema into the empty formula field, and the tooltip shows the
      // schema in spaced form.
      box.setSelectedItem("A2");
      assertEquals("((Kφ∧K(φ→ψ))→Kψ)", proofView.getTextField(0).getText());
      assertEquals("(A2)  ⊢ (Kφ ∧ K(φ → ψ)) → Kψ", tooltip(box, "A2"));
      // Choosing a rule shows the line-number field; choosing A1 then leaves the emptied field
      // empty and hides it again.
      box.setSelectedItem("R1");
      assertTrue(proofView.getLineNrField(0).isVisible());
      proofView.getTextField(0).setText("");
      box.setSelectedItem("A1");
      assertEquals("", proofView.getTextField(0).getText());
      assertFalse(proofView.getLineNrField(0).isVisible());

      // After system item 4 is chosen, picking A6 writes nothing into the field.
      proofView.getSystemMenuItems(4).doClick();
      proofView.getJustificationBox(0).setSelectedItem("A6");
      assertEquals("", proofView.getTextField(0).getText());

      // "select..." leaves the line unmarked, and picking premise marks it right without another
      // Enter.
      line(0, "φ", "select...", "");
      assertFalse(markedRight(0));
      proofView.getJustificationBox(0).setSelectedItem("premise");
      assertTrue(markedRight(0));
    });
  }

  @Test
  public void symbolIsInsertedInTheLineLastFocused() throws Exception {
    onEdt(() -> {
      enter(proofView.getTextField(ProofView.GOAL), "ψ");
      focus(0);
      proofView.getTextField(0).setText("φ ψ");
      // With the caret at 1 the symbol goes in after φ, and the box goes back to its prompt after
      // each pick.
      proofView.getTextField(0).setCaretPosition(1);
      JComboBox box = proofView.getSpecialSymbolsBox();
      box.setSelectedItem("∧");
      assertEquals("φ∧ ψ", proofView.getTextField(0).getText());
      assertEquals("Insert Symbol", box.getSelectedItem());
      assertEquals("and", tooltip(box, "∧"));
    });
  }

  @Test
  public void ctrlSpaceTurnsSymbolNamesIntoSymbols() throws Exception {
    onEdt(() -> {
      JTextField goal = proofView.getTextField(ProofView.GOAL);
      goal.setText("phi and not psi implies chi");
      // Ctrl with a typed space replaces symbol names with symbols, turning "phi and not psi
      // implies chi" into "φ ∧ ¬ ψ → χ".
      key(goal, KeyEvent.KEY_TYPED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, ' ');
      assertEquals("φ ∧ ¬ ψ → χ", goal.getText());
    });
  }

  @Test
  public void backspaceInTheEmptyLastLineTakesBackTheLineAbove() throws Exception {
    onEdt(() -> {
      enter(proofView.getTextField(ProofView.GOAL), "ψ");
      line(0, "φ", "premise", "");
      line(1, "φ → χ", "R1", "1");
      focus(2);
      key(proofView.getTextField(2), KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_BACK_SPACE, '\b');
      assertEquals(1, proofModel.proofSize());
      assertEquals(2, proofView.getProofPanel().getLength());
      // The formula comes back in the model's bracketed form, not as it was typed.
      assertEquals("(φ→χ)", proofView.getTextField(1).getText());
      assertEquals("R1", proofView.getJustificationBox(1).getSelectedItem());
      assertEquals("1", proofView.getLineNrField(1).getText());
      assertEquals("Formula removed", proofView.getStatusLabel().getText());
    });
  }

  @Test
  public void newClearsTheProof() throws Exception {
    onEdt(() -> {
      proveModusPonens();
      proofView.getNewMenuItem().doClick();
      assertNull(proofModel.getGoal());
      assertEquals(0, proofModel.proofSize());
      assertEquals("", proofView.getTextField(ProofView.GOAL).getText());
      assertEquals(0, proofView.getProofPanel().getLength());
    });
  }

  @Test
  public void savedProofOpensAgain() throws Exception {
    File file = File.createTempFile("proof", ".txt");
    file.deleteOnExit();
    onEdt(() -> {
      proveModusPonens();
      proofModel.save(file);
      List<String> saved = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
      // The first three lines hold goal, system and the derived-rules flag, and index 5 is the
      // third proof line, with its justification in brackets.
      assertEquals("Goal: ψ", saved.get(0));
      assertEquals("System: K(m)", saved.get(1));
      assertEquals("using derived rules: false", saved.get(2));
      assertEquals("3. K(m) ⊢ ψ\t(R1:1,2)", saved.get(5));

      ProofModel opened = new ProofModel();
      opened.load(file);
      ProofView openedView = new ProofView(opened);
      new ProofController(opened, openedView);
      // update copies the loaded model into the new view's fields.
      openedView.update();
      assertEquals("ψ", openedView.getTextField(ProofView.GOAL).getText());
      assertEquals("(φ→ψ)", openedView.getTextField(1).getText());
      assertEquals("R1", openedView.getJustificationBox(2).getSelectedItem());
      assertEquals("1,2", openedView.getLineNrField(2).getText());
      assertTrue(opened.checkStep(2));

      // A3 is entered under system 1, then the system goes back to 0, which does not offer A3, so
      // the line is saved with "select...".
      proofView.getSystemMenuItems(1).doClick();
      line(0, "Kφ → φ", "A3", "");
      proofView.getSystemMenuItems(0).doClick();
      proofModel.save(file);
      assertEquals("1. K(m) ⊢ (Kφ→φ)\t(select...)", Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(3));
    });
  }

  @Test
  public void exitClosesTheWindow() throws Exception {
    onEdt(() -> {
      proofView.getExitMenuItem().doClick();
      assertFalse(proofView.isDisplayable());
    });
  }

  @Test
  public void systemSetsLabelsAndAxioms() throws Exception {
    onEdt(() -> {
      enter(proofView.getTextField(ProofView.GOAL), "ψ");
      // The default system lacks A3; system item 1 adds it and relabels every panel T(m).
      assertFalse(items(proofView.getJustificationBox(0)).contains("A3"));
      proofView.getSystemMenuItems(1).doClick();
      assertEquals("1. T(m) ⊢", proofView.getInputPanel(0).nr.getText());
      assertEquals("Goal. T(m) ⊢", proofView.getInputPanel(ProofView.GOAL).nr.getText());
      assertTrue(items(proofView.getJustificationBox(0)).contains("A3"));
      proofView.getSystemMenuItems(4).doClick();
      // The exact items of system 4, in order.
      assertEquals(List.of("select...", "premise", "A1", "A2", "R1", "R2", "A6", "A7", "A8", "A9", "A10", "R3"),
          items(proofView.getJustificationBox(0)));
    });
  }

  @Test
  public void derivedRulesJoinTheLists() throws Exception {
    onEdt(() -> {
      enter(proofView.getTextField(ProofView.GOAL), "ψ");
      // The derived-rules item sets the model flag and adds the derived rules; EE appears twice in
      // the list.
      proofView.getDerivedMenuItem().doClick();
      assertTrue(proofModel.useDerivedRules);
      assertEquals(List.of("A2'", "KD", "EI", "EE", "EE", "KD↔", "HS", "HS↔", "LR", "CP", "NC", "CO", "CO↔", "SUB"),
          items(proofView.getJustificationBox(0)).subList(6, 20));
    });
  }

  /**
   * Buttons give their own text; every other component is read as a container whose children are
   * all JLabels.
   */
  static List<String> texts(Window window) {
    List<String> texts = new ArrayList<String>();
    for (Component c : ((MessagePanel) window).getContentPane().getComponents())
      if (c instanceof JButton) texts.add(((JButton) c).getText());
      else for (Component label : ((java.awt.Container) c).getComponents()) texts.add(((JLabel) label).getText());
    return texts;
  }

  /**
   * Returns the first displayable MessagePanel, or null if none is open.
   */
  static MessagePanel openMessage() {
    for (Window w : Window.getWindows()) if (w instanceof MessagePanel && w.isDisplayable()) return (MessagePanel) w;
    return null;
  }

  @Test
  public void helpAndAboutShowTheirTextUntilOk() throws Exception {
    onEdt(() -> {
      proofView.getAboutMenuItem().doClick();
      MessagePanel about = openMessage();
      assertEquals(List.of("ELPC - Epistemic Logic Proof Checker", "", "© Jan Jansen 2011", "OK"), texts(about));
      ((JButton) about.getContentPane().getComponent(1)).doClick();
      // The OK button, component 1 of the content pane, disposes the About window.
      assertFalse(about.isDisplayable());
      proofView.getHelpMenuItem().doClick();
      MessagePanel help = openMessage();
      assertTrue(texts(help).contains("        implies = →"));
      // Closing Help with WINDOW_CLOSING disposes it and leaves the main view open.
      help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING));
      assertFalse(help.isDisplayable());
      assertTrue(proofView.isDisplayable());
    });
  }
}
