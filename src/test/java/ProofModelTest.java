/*
 * Checks ProofModel.checkStep against every axiom, basic rule and derived rule by building a fresh
 * model from formula and justification pairs and asking whether the last line checks. The negative
 * cases vary one detail at a time: a subformula, an agent index, the order of referenced lines, or
 * the number of referenced lines. It also checks that malformed formulas throw on construction,
 * and it captures the console output of the two demo mains through ProofWindowTest.printed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/* ProofModel.checkStep on each axiom and rule, as the window hands the lines on; and the two demo mains. */
public class ProofModelTest {

  /* pairs of formula and justification; returns the check of the last line */
  static boolean check(String... lines) {
    // A new model on each call, so no line from one assertion carries over to the next.
    ProofModel proofModel = new ProofModel();
    for (int i = 0; i < lines.length; i += 2) {
      proofModel.addFormula(new Formula(lines[i]), i / 2);
      proofModel.addJustification(new Justification(lines[i + 1]), i / 2);
    }
    // lines.length / 2 - 1 is the last index, 2 for six strings, so only the final line is
    // checked, with the earlier lines there as its premises.
    return proofModel.checkStep(lines.length / 2 - 1);
  }

  @Test
  public void axioms() {
    assertTrue(check("(p∨¬p)", "A1"));
    assertTrue(check("(Kiφ∨¬Kiφ)", "A1"));
    assertFalse(check("(Kφ→Kψ)", "A1"));
    assertFalse(check("(a∨¬Kiφ)", "A1"));
    // A correct A1 formula still fails when its justification carries a line reference.
    assertFalse(check("(p∨¬p)", "A1:1"));
    assertTrue(check("((Kφ∧K(φ→ψ))→Kψ)", "A2"));
    assertFalse(check("((Kφ∧K(φ→ψ))→Kφ)", "A2"));
    // Different agent indices i and j in one schema fail, so every K in an instance must name the
    // same agent.
    assertFalse(check("((Kiφ∧Kj(φ→ψ))→Kiψ)", "A2"));
    assertTrue(check("(K(φ→ψ)→(Kφ→Kψ))", "A2'"));
    assertFalse(check("(K(φ→ψ)→(Kψ→Kψ))", "A2'"));
    assertFalse(check("(Ki(φ→ψ)→(Kiφ→Kjψ))", "A2'"));
    assertTrue(check("(Kφ→φ)", "A3"));
    assertFalse(check("(Kφ→ψ)", "A3"));
    assertTrue(check("(Kφ→KKφ)", "A4"));
    assertFalse(check("(Kφ→Kφ)", "A4"));
    assertFalse(check("(Kiφ→KjKiφ)", "A4"));
    assertTrue(check("(¬Kφ→K¬Kφ)", "A5"));
    assertFalse(check("(¬Kφ→K¬Kψ)", "A5"));
    assertFalse(check("(¬Kiφ→Kj¬Kiφ)", "A5"));
    assertTrue(check("(Eφ↔(K1φ∧K2φ))", "A6"));
    assertFalse(check("(Eφ↔(K1φ∧K2ψ))", "A6"));
    assertTrue(check("(Cφ→φ)", "A7"));
    assertFalse(check("(Cφ→ψ)", "A7"));
    assertTrue(check("(Cφ→ECφ)", "A8"));
    assertFalse(check("(CEψ→¬EEψ)", "A8"));
    assertFalse(check("(Cφ→EEφ)", "A8"));
    assertTrue(check("((Cφ∧C(φ→ψ))→Cψ)", "A9"));
    assertFalse(check("((Cφ∧C(φ→ψ))→Cφ)", "A9"));
    assertTrue(check("(C(φ→Eφ)→(φ→Cφ))", "A10"));
    assertFalse(check("(C(φ→Eφ)→(ψ→Cφ))", "A10"));
    // The placeholder "select..." never justifies a line.
    assertFalse(check("φ", "select..."));
  }

  @Test
  public void rules() {
    assertTrue(check("φ", "premise", "(φ→ψ)", "premise", "ψ", "R1:1,2"));
    assertFalse(check("φ", "premise", "(φ→ψ)", "premise", "φ", "R1:1,2"));
    assertFalse(check("φ", "premise", "(φ→ψ)", "premise", "ψ", "R1:1"));
    assertFalse(check("φ", "premise", "(φ→ψ)", "premise", "ψ", "R1:2,1"));
    assertTrue(check("φ", "premise", "Kiφ", "R2:1"));
    // R2 gives Ki but not C, and R3 gives C but not K.
    assertFalse(check("φ", "premise", "Cφ", "R2:1"));
    assertTrue(check("φ", "premise", "Cφ", "R3:1"));
    assertFalse(check("φ", "premise", "Kφ", "R3:1"));
  }

  @Test
  public void derivedRules() {
    assertTrue(check("(φ→ψ)", "premise", "(Kφ→Kψ)", "KD:1"));
    assertFalse(check("(φ→ψ)", "premise", "(Kψ→Kφ)", "KD:1"));
    assertFalse(check("(φ→ψ)", "premise", "(Kiφ→Kjψ)", "KD:1"));
    assertTrue(check("(φ→ψ)", "premise", "(ψ→φ)", "premise", "(ψ↔φ)", "EI:1,2"));
    assertFalse(check("(φ→ψ)", "premise", "(ψ→φ)", "premise", "(φ↔ψ)", "EI:1,2"));
    // EE accepts either direction of the referenced biconditional.
    assertTrue(check("(φ↔ψ)", "premise", "(φ→ψ)", "EE:1"));
    assertTrue(check("(φ↔ψ)", "premise", "(ψ→φ)", "EE:1"));
    assertFalse(check("(φ↔ψ)", "premise", "(φ→φ)", "EE:1"));
    assertTrue(check("(φ↔ψ)", "premise", "(Kφ↔Kψ)", "KD↔:1"));
    assertFalse(check("(φ↔ψ)", "premise", "(Kφ→Kψ)", "KD↔:1"));
    assertFalse(check("(φ↔ψ)", "premise", "(K1φ↔K2ψ)", "KD↔:1"));
    assertTrue(check("(φ→χ)", "premise", "(χ→ψ)", "premise", "(φ→ψ)", "HS:1,2"));
    // HS needs its two lines in chain order, so swapping the references fails.
    assertFalse(check("(φ→χ)", "premise", "(χ→ψ)", "premise", "(φ→ψ)", "HS:2,1"));
    assertTrue(check("(φ↔χ)", "premise", "(χ↔ψ)", "premise", "(φ↔ψ)", "HS↔:1,2"));
    assertFalse(check("(φ↔χ)", "premise", "(χ↔ψ)", "premise", "(ψ↔φ)", "HS↔:1,2"));
    assertTrue(check("(φ→ψ)", "premise", "((φ∧χ)→(ψ∧χ))", "LR:1"));
    assertFalse(check("(φ→ψ)", "premise", "((φ∧χ)→(ψ∧φ))", "LR:1"));
    assertTrue(check("(φ→ψ)", "premise", "(¬ψ→¬φ)", "CP:1"));
    assertFalse(check("(φ→ψ)", "premise", "(¬φ→¬ψ)", "CP:1"));
    // NC goes from ((φ∧¬ψ)→⊥) to (φ→ψ); ⊤ in place of ⊥, ∨ in place of ∧, or ↔ in the conclusion
    // each fail.
    assertTrue(check("((φ∧¬ψ)→⊥)", "premise", "(φ→ψ)", "NC:1"));
    assertFalse(check("((φ∧¬ψ)→⊤)", "premise", "(φ→ψ)", "NC:1"));
    assertFalse(check("((φ∨¬ψ)→⊥)", "premise", "(φ→ψ)", "NC:1"));
    assertFalse(check("((φ∧¬ψ)→⊥)", "premise", "(φ↔ψ)", "NC:1"));
    assertTrue(check("(φ→ψ)", "premise", "(χ→ω)", "premise", "((φ∧χ)→(ψ∧ω))", "CO:1,2"));
    assertFalse(check("(φ→ψ)", "premise", "(χ→ω)", "premise", "((φ∧χ)→(ω∧ψ))", "CO:1,2"));
    // CO needs two referenced lines, even when both parts would come from the same implication.
    assertFalse(check("(φ→ψ)", "premise", "((φ∧φ)→(ψ∧ψ))", "CO:1"));
    assertTrue(check("(φ↔ψ)", "premise", "(χ↔ω)", "premise", "((φ∧χ)↔(ψ∧ω))", "CO↔:1,2"));
    assertFalse(check("(φ↔ψ)", "premise", "(χ↔ω)", "premise", "((φ∧χ)→(ψ∧ω))", "CO↔:1,2"));
    assertTrue(check("(φ↔ψ)", "premise", "(Kφ∧χ)", "premise", "(Kψ∧χ)", "SUB:1,2"));
    assertFalse(check("(φ↔ψ)", "premise", "(Kφ∧χ)", "premise", "(Kφ∧ψ)", "SUB:1,2"));
  }

  @Test
  public void malformedFormulasAreRefused() {
    // Mixing ∧ and ∨ without brackets, and an unknown character, both throw
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new Formula("(a∧b∨c)"));
    assertThrows(IllegalArgumentException.class, () -> new Formula("#"));
  }

  @Test
  public void formulaDemoPrintsTheTautology() throws Exception {
    // Only parts of the demo output are checked, so other printed text may change.
    String printed = ProofWindowTest.printed(() -> Formula.main(new String[0]));
    assertTrue(printed.contains("unsimplified: (((q∨Kiφ)→"));
    assertTrue(printed.contains("simplified:   (((q∨a)→(b∧((a↔¬c)∧a)))↔(¬(q∨a)∨¬(b→¬((a↔¬c)∧a))))"));
    assertTrue(printed.contains("is tautology: true"));
  }

  @Test
  public void ruleSplitDemoPrintsLhsAndRhs() throws Exception {
    String printed = ProofWindowTest.printed(() -> ProofModel.main(new String[0]));
    // The rule split demo prints empty referenced-rule and lhs lists and one rhs entry, the A2
    // schema in spaced form.
    assertTrue(printed.contains("referenced rule: []"));
    assertTrue(printed.contains("lhs: []"));
    assertTrue(printed.contains("rhs: [(Kφ ∧ K(φ → ψ)) → Kψ]"));
  }
}
