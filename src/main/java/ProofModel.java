/*
 * Holds one Hilbert-style proof as two lists indexed by the same 0-based line number: formulas in
 * proof, and their justifications. checkStep(int) reads the rule name stored for a line and tests
 * the formula's tree against that rule's pattern. It compares subtrees with Formula.equals, and it
 * fetches any referenced lines by index from the same list. getJustificationsLong and
 * getJustificationsShort build menu entries from the selected system and the useDerivedRules flag.
 * isAxiom and requiresLineNr index into that menu. save writes toString's text, and load parses
 * that same layout back into the lists.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedList;

/**
 * Instances are mutable and hold one proof at a time, together with its goal, system name and
 * derived-rule flag.
 */
class ProofModel{
  /**
   * Static fields are set up before instance fields run, so systems is already filled here and the
   * default is "K(m)". getJustificationsLong compares this value as an exact string against each
   * name in systems.
   */
  private String system=systems[0];
  /**
   * Entry i is proof line i, counted from 0; toString prints it as line i+1.
   */
  private LinkedList<Formula> proof=new LinkedList<Formula>();
  /**
   * Runs parallel to proof, so entry i justifies formula i. Slots may hold null after
   * removeJustification, and checkStep and toString both treat a null slot as unselected.
   */
  private LinkedList<Justification> justifications=new LinkedList<Justification>();
  private Formula goal;
  /**
   * Read only by getJustificationsLong, to append the derived rules to the menu, and by toString,
   * which writes it as a header line.
   */
  boolean useDerivedRules=false;

  /**
   * Index 0 is the default system; these strings are the values getJustificationsLong tests for.
   */
  static String[] systems={"K(m)","T(m)","S4(m)","S5(m)","KEC(m)","TEC(m)","S4EC(m)","S5EC(m)"};

  /**
   * Each rule text starts with its short name in parentheses; getJustificationsShort cuts out the
   * text between the first character and the first ')', e.g. "A1", and those short names are what
   * checkStep compares against.
   */
  static String A1="(A1)  Prop. Taut.";
  static String A2="(A2)  ⊢ (Kφ ∧ K(φ → ψ)) → Kψ";
  static String A3="(A3)  ⊢ Kφ → φ";
  static String A4="(A4)  ⊢ Kφ → KKφ";
  static String A5="(A5)  ⊢ ¬Kφ → K¬Kφ";
  static String R3="(R3) φ ⊢ Cφ";
  static String A6="(A6)  ⊢ Eφ ↔ (K1φ ∧ ... ∧ Kmφ)";
  static String A7="(A7)  ⊢ Cφ → φ";
  static String A8="(A8)  ⊢ Cφ → ECφ";
  static String A9="(A9)  ⊢ (Cφ ∧ C(φ → ψ)) → Cψ";
  static String A10="(A10) ⊢ C(φ → Eφ) → (φ → Cφ)";


  /**
   * Derived rules are offered only when useDerivedRules is set. EE1 and EE2 both shorten to "EE",
   * so one checkStep branch serves both directions.
   */
  static String A2prime="(A2') ⊢ K(φ → ψ) → (Kφ → Kψ)";
  static String R1="(R1)  φ, φ → ψ ⊢ ψ";
  static String R2="(R2)  φ ⊢ Kφ";
  static String KD="(KD)  φ → ψ ⊢ Kφ → Kψ";
  static String EI="(EI)  φ → ψ, ψ → φ ⊢ ψ ↔ φ";
  static String EE1="(EE)  φ ↔ ψ ⊢ φ → ψ";
  static String EE2="(EE)  φ ↔ ψ ⊢ ψ → φ";
  static String KDbi="(KD↔) φ ↔ ψ ⊢ Kφ ↔ Kψ";
  static String HS="(HS)  φ → φ¹, ..., φⁿ → ψ ⊢ φ → ψ";
  static String HSbi="(HS↔) φ ↔ φ¹, ..., φⁿ ↔ ψ ⊢ φ ↔ ψ";
  static String LR="(LR)  φ → ψ ⊢ (φ ∧ χ) → (ψ ∧ χ)";
  static String CP="(CP)  φ → ψ ⊢ ¬ψ → ¬φ";
  static String NC="(NC)  (φ ∧ ¬ψ) → ⊥  ⊢ φ → ψ";
  static String CO="(CO)  φ¹ → ψ¹, ..., φⁿ → ψⁿ ⊢ (φ¹ ∧ ... ∧ φⁿ) → (ψ¹ ∧ ... ∧ ψⁿ)";
  static String CObi="(CO↔) φ¹ ↔ ψ¹, ..., φⁿ ↔ ψⁿ ⊢ (φ¹ ∧ ... ∧ φⁿ) ↔ (ψ¹ ∧ ... ∧ ψⁿ)";
  static String SUB="(SUB) φ¹ ↔ φ² ⊢ ψ ↔ ψ[φ¹/φ²]";

  /**
   * Parallel to symbolsNames; both hold 31 entries, and entry i of one names entry i of the other,
   * e.g. "¬" and "not".
   */
  static String[] specialSymbols={"⊤","⊥","¬","∧","∨","→","↔","α","β","γ","δ","ε","ζ","θ","η","ι","κ","λ","μ","ν","ξ","ο","π","ρ","σ","τ","υ","φ","χ","ψ","ω"};
  static String[] symbolsNames={"true","false","not","and","or","implies","equals","alpha","beta","gamma","delta","epsilon","zeta","theta","eta","iota","kappa","lambda","mu","nu","xi","omicron","pi","rho","sigma","tau","upsilon","phi","chi","psi","omega"};

  public ProofModel(){
  }

  public void setGoal(Formula form){
    goal=form;
  }

  /**
   * An index below the current size overwrites that line. Any other index appends, so with 3
   * lines, lineNr 7 stores the formula at index 3, not 7. A negative index reaches set and throws
   * IndexOutOfBoundsException.
   */
  public void addFormula(Formula form, int lineNr){
    if (lineNr<proof.size()){
      proof.set(lineNr,form);
    }
    else{
      proof.add(form);
    }
  }
  
  /**
   * Later formulas shift down one index; the justifications list is not touched here, so callers
   * change it separately to keep both lists aligned.
   */
  public void removeFormula(int lineNr){
    proof.remove(lineNr);
  }
  
  public void addJustification(Justification justification, int lineNr){
    if (lineNr<justifications.size()){
      justifications.set(lineNr,justification);
    }
    else{
      justifications.add(justification);
    }
  }
  
  /**
   * The slot is kept as null rather than removed, so the two lists keep the same length and later
   * lines keep their indices.
   */
  public void removeJustification(int lineNr){
    justifications.set(lineNr,null);
  }

  /**
   * Splits a rule text at "⊢ " into the premises and the conclusion, then splits the premises at
   * commas and prints the parts. For main's call "⊢ (Kφ ∧ K(φ → ψ)) → Kψ", lhs is the empty string
   * and referencedRules holds one empty entry. Text without "⊢ " leaves rules with one element,
   * and reading rules[1] then throws ArrayIndexOutOfBoundsException.
   */
  public boolean checkStep(int n, String rule){
    String[] rules=rule.split("⊢ ");
    String lhs=rules[0];
    String rhs=rules[1];
    String[] referencedRules=lhs.split(",");

    System.out.println("referenced rules length = "+referencedRules.length);
    for (int i=0; i<referencedRules.length; i++){
      System.out.println("referenced rule: ["+referencedRules[i]+"]");
    }
    System.out.println("lhs: ["+lhs+"]");
    System.out.println("rhs: ["+rhs+"]");
    return false;
  }

  /**
   * Each branch first checks how many referenced lines the justification lists, then walks the
   * formula's tree by label and child position. Any mismatch returns false at once. Labels tested
   * with contains("K") accept any agent-indexed box such as "K1". Where the pattern repeats a box,
   * the code requires the identical label string, so the same agent must appear throughout.
   */
  public boolean checkStep(int n){
    // returns true if formula n is correctly justified by justifications

    //first case: no justification or "select..."
    if (justifications.get(n)==null){return false;}
    // "select..." is the menu placeholder, so a line still showing it counts as unjustified.
    if (justifications.get(n).getRule().equals("select...")){return false;}

    //second case: premise
    if (justifications.get(n).getRule().equals("premise")){
      // Premises are accepted as they stand, whatever references the justification lists.
      return true;
    }

    //check axioms
    if (justifications.get(n).getRule().equals("A1")){
      // Axiom instances cite no other lines, so any reference rejects the step.
      if (justifications.get(n).getReferences().length!=0){return false;}
      // A1 has no structural pattern; the whole formula is handed to Formula.isTautology.
      return Formula.isTautology(proof.get(n));
    }
    else if (justifications.get(n).getRule().equals("A2")){
      if (justifications.get(n).getReferences().length!=0){return false;}
      //check for correct structure: (Kφ ∧ K(φ → ψ)) → Kψ
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("∧")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).getLabel().contains("K")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0).getChild(0);
      // The second conjunct's box must carry exactly the same label as the first, so K1p paired
      // with K2(p → q) is rejected.
      if (!proof.get(n).getChild(0).getChild(1).getLabel().equals(proof.get(n).getChild(0).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(0).getChild(1).getChild(0).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getChild(1).getChild(0).getChild(0).equals(phi)){return false;}
      Formula psi=proof.get(n).getChild(0).getChild(1).getChild(0).getChild(1);
      if (!proof.get(n).getChild(1).getLabel().equals(proof.get(n).getChild(0).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("A2'")){
      if (justifications.get(n).getReferences().length!=0){return false;}
      //check for correct structure: K(φ → ψ) → (Kφ → Kψ)
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().contains("K")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).getLabel().equals("→")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0).getChild(0);
      Formula psi=proof.get(n).getChild(0).getChild(0).getChild(1);
      if (!proof.get(n).getChild(1).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getLabel().equals(proof.get(n).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).getChild(1).getLabel().equals(proof.get(n).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(1).getChild(0).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("A3")){
      if (justifications.get(n).getReferences().length!=0){return false;}
      //check for correct structure: Kφ → φ
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().contains("K")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0);
      if (!proof.get(n).getChild(1).equals(phi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("A4")){

      //check for correct structure: Kφ → KKφ
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().contains("K")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0);
      if (!proof.get(n).getChild(1).getLabel().equals(proof.get(n).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getLabel().equals(proof.get(n).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getChild(0).equals(phi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("A5")){
      if (justifications.get(n).getReferences().length!=0){return false;}

      //check for correct structure: ¬Kφ → K¬Kφ
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("¬")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).getLabel().contains("K")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0).getChild(0);
      if (!proof.get(n).getChild(1).getLabel().equals(proof.get(n).getChild(0).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getLabel().equals("¬")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getChild(0).getLabel().equals(proof.get(n).getChild(0).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getChild(0).getChild(0).equals(phi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("A6")){
      if (justifications.get(n).getReferences().length!=0){return false;}

      //check for correct structure: Eφ ↔ (K1φ ∧ ... ∧ Kmφ)
      if (!proof.get(n).getLabel().equals("↔")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("E")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0);
      if (!proof.get(n).getChild(1).getLabel().equals("∧")){return false;}

      // Every conjunct of the right side must be a box over the same φ. The number of conjuncts is
      // not compared to anything, so Ep ↔ (K1p ∧ K2p) passes.
      for (int i=0; i<proof.get(n).getChild(1).getArity(); i++){
        if (!proof.get(n).getChild(1).getChild(i).getLabel().contains("K")){return false;}
        if (!proof.get(n).getChild(1).getChild(i).getChild(0).equals(phi)){return false;}          
      }

      return true;
    }
   else if (justifications.get(n).getRule().equals("A7")){
      if (justifications.get(n).getReferences().length!=0){return false;}

      //check for correct structure: Cφ → φ
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("C")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0);
      if (!proof.get(n).getChild(1).equals(phi)){return false;}

      return true;
    }
   else if (justifications.get(n).getRule().equals("A8")){
      if (justifications.get(n).getReferences().length!=0){return false;}

      //check for correct structure: Cφ → ECφ
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("C")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0);
      if (!proof.get(n).getChild(1).getLabel().equals("E")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getLabel().equals("C")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).getChild(0).equals(phi)){return false;}

      return true;
    }
   else if (justifications.get(n).getRule().equals("A9")){
      if (justifications.get(n).getReferences().length!=0){return false;}

      //check for correct structure: (Cφ ∧ C(φ → ψ)) → Cψ
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("∧")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).getLabel().equals("C")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0).getChild(0);
      if (!proof.get(n).getChild(0).getChild(1).getLabel().equals("C")){return false;}
      if (!proof.get(n).getChild(0).getChild(1).getChild(0).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getChild(1).getChild(0).getChild(0).equals(phi)){return false;}
      Formula psi=proof.get(n).getChild(0).getChild(1).getChild(0).getChild(1);
      if (!proof.get(n).getChild(1).getLabel().equals("C")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).equals(psi)){return false;}

      return true;
    }
   else if (justifications.get(n).getRule().equals("A10")){
      if (justifications.get(n).getReferences().length!=0){return false;}

      //check for correct structure: C(φ → Eφ) → (φ → Cφ)
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("C")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).getLabel().equals("→")){return false;}
      Formula phi=proof.get(n).getChild(0).getChild(0).getChild(0);
      if (!proof.get(n).getChild(0).getChild(0).getChild(1).getLabel().equals("E")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).getChild(1).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).getChild(1).getLabel().equals("C")){return false;}
      if (!proof.get(n).getChild(1).getChild(1).getChild(0).equals(phi)){return false;}
      
      return true;
    }

    //check rules
    if (justifications.get(n).getRule().equals("R1")){
      if (justifications.get(n).getReferences().length!=2){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]);
      if (!proof.get(justifications.get(n).getReferences()[1]).getLabel().equals("→")){return false;}
      if (!proof.get(justifications.get(n).getReferences()[1]).getChild(0).equals(phi)){return false;}
      Formula psi=proof.get(justifications.get(n).getReferences()[1]).getChild(1);
      if (!proof.get(n).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("R2")){
      if (justifications.get(n).getReferences().length!=1){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]);
      if (!proof.get(n).getLabel().contains("K")){return false;}
      if (!proof.get(n).getChild(0).equals(phi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("R3")){
      // Like R2, but the box label must be exactly "C".
      if (justifications.get(n).getReferences().length!=1){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]);
      if (!proof.get(n).getLabel().equals("C")){return false;}
      if (!proof.get(n).getChild(0).equals(phi)){return false;}

      return true;
    }
    
    //check derived rules
    else if (justifications.get(n).getRule().equals("KD")){
      // From a referenced φ → ψ, the line must be Kφ → Kψ with the same agent label on both sides.
      if (justifications.get(n).getReferences().length!=1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("→")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().contains("K")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).getLabel().equals(proof.get(n).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("EI")){
      // references[0] supplies φ → ψ, and references[1] must be the reverse implication ψ → φ. The
      // conclusion is written ψ ↔ φ, with ψ on the left.
      if (justifications.get(n).getReferences().length!=2){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("→")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);
      if (!proof.get(justifications.get(n).getReferences()[1]).getLabel().equals("→")){return false;}
      if (!proof.get(justifications.get(n).getReferences()[1]).getChild(0).equals(psi)){return false;}
      if (!proof.get(justifications.get(n).getReferences()[1]).getChild(1).equals(phi)){return false;}

      if (!proof.get(n).getLabel().equals("↔")){return false;}
      if (!proof.get(n).getChild(0).equals(psi)){return false;}
      if (!proof.get(n).getChild(1).equals(phi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("EE")){
      // Both EE directions go through here. Given p ↔ q, the line p → q passes through the check
      // at 325, and q → p passes through the check at 326.
      if (justifications.get(n).getReferences().length!=1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("↔")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      if (!proof.get(n).getLabel().equals("→")){return false;}
      // Rejects the line unless its antecedent is one of the two sides of the biconditional.
      if (!proof.get(n).getChild(0).equals(phi)&&!proof.get(n).getChild(0).equals(psi)){return false;}
      if (proof.get(n).getChild(0).equals(phi)&&!proof.get(n).getChild(1).equals(psi)){return false;}
      if (proof.get(n).getChild(0).equals(psi)&&!proof.get(n).getChild(1).equals(phi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("KD↔")){
      // From φ ↔ ψ, the line must be Kφ ↔ Kψ with matching agent labels.
      if (justifications.get(n).getReferences().length!=1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("↔")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      if (!proof.get(n).getLabel().equals("↔")){return false;}
      if (!proof.get(n).getChild(0).getLabel().contains("K")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).getLabel().equals(proof.get(n).getChild(0).getLabel())){return false;}
      if (!proof.get(n).getChild(1).getChild(0).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("HS")){
      // Chains any number of implications in the order they are listed, as long as there is at
      // least one.
      if (justifications.get(n).getReferences().length<1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("→")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      // Each further reference must start where the previous one ended; psi moves to its
      // consequent. Example: p → q, q → r, r → s leaves psi = s, so the line must be p → s. A
      // single reference requires the line to equal that implication.
      for (int i=1; i<justifications.get(n).getReferences().length; i++){
	if (!proof.get(justifications.get(n).getReferences()[i]).getLabel().equals("→")){return false;}
	if (!proof.get(justifications.get(n).getReferences()[i]).getChild(0).equals(psi)){return false;}
	psi=proof.get(justifications.get(n).getReferences()[i]).getChild(1);
      }

      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("HS↔")){
      // Same chaining as HS but over biconditionals, and each link must be oriented left to right;
      // a link written backwards is not flipped.
      if (justifications.get(n).getReferences().length<1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("↔")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      for (int i=1; i<justifications.get(n).getReferences().length; i++){
	if (!proof.get(justifications.get(n).getReferences()[i]).getLabel().equals("↔")){return false;}
	if (!proof.get(justifications.get(n).getReferences()[i]).getChild(0).equals(psi)){return false;}
	psi=proof.get(justifications.get(n).getReferences()[i]).getChild(1);
      }

      if (!proof.get(n).getLabel().equals("↔")){return false;}
      if (!proof.get(n).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("LR")){
      // The conclusion must be (φ ∧ χ) → (ψ ∧ χ) for the referenced φ → ψ. χ is read from the
      // line's own left conjunction and must reappear unchanged on the right.
      if (justifications.get(n).getReferences().length!=1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("→")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("∧")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).equals(phi)){return false;}
      Formula chi=proof.get(n).getChild(0).getChild(1);

      if (!proof.get(n).getChild(1).getLabel().equals("∧")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).equals(psi)){return false;}
      if (!proof.get(n).getChild(1).getChild(1).equals(chi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("CP")){
      // From φ → ψ, the line must be ¬ψ → ¬φ, with the negations swapped in order.
      if (justifications.get(n).getReferences().length!=1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("→")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("¬")){return false;}
      if (!proof.get(n).getChild(0).getChild(0).equals(psi)){return false;}

      if (!proof.get(n).getChild(1).getLabel().equals("¬")){return false;}
      if (!proof.get(n).getChild(1).getChild(0).equals(phi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("NC")){
      // The reference must be (φ ∧ ¬ψ) → ⊥, a binary conjunction whose second conjunct is negated.
      // The line must then be φ → ψ.
      if (justifications.get(n).getReferences().length!=1){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("→")){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getChild(0).getLabel().equals("∧")){return false;}
      Formula phi=proof.get(justifications.get(n).getReferences()[0]).getChild(0).getChild(0);
      if (!proof.get(justifications.get(n).getReferences()[0]).getChild(0).getChild(1).getLabel().equals("¬")){return false;}
      Formula psi=proof.get(justifications.get(n).getReferences()[0]).getChild(0).getChild(1).getChild(0);
      if (!proof.get(justifications.get(n).getReferences()[0]).getChild(1).getLabel().equals("⊥")){return false;}
      
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).equals(phi)){return false;}
      if (!proof.get(n).getChild(1).equals(psi)){return false;}

      return true;
    }
    else if (justifications.get(n).getRule().equals("CO")){
      // Needs at least two references. Each side's conjunction must have exactly one conjunct per
      // reference, taken in the order the references are listed.
      if (justifications.get(n).getReferences().length<=1){return false;}
      if (!proof.get(n).getLabel().equals("→")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("∧")){return false;}
      if (!proof.get(n).getChild(1).getLabel().equals("∧")){return false;}

      if (proof.get(n).getChild(0).getArity()!=justifications.get(n).getReferences().length){return false;}
      if (proof.get(n).getChild(1).getArity()!=justifications.get(n).getReferences().length){return false;}

      // Reference i supplies the i-th conjunct on both sides. Example: p → q and r → s give (p ∧
      // r) → (q ∧ s). Listing the references in the other order instead requires (r ∧ p) → (s ∧
      // q).
      for (int i=0; i<justifications.get(n).getReferences().length; i++){
	if (!proof.get(justifications.get(n).getReferences()[i]).getLabel().equals("→")){return false;}
	if (proof.get(justifications.get(n).getReferences()[i]).getArity()!=2){return false;}
	Formula phi=proof.get(justifications.get(n).getReferences()[i]).getChild(0);
	Formula psi=proof.get(justifications.get(n).getReferences()[i]).getChild(1);
	if (!proof.get(n).getChild(0).getChild(i).equals(phi)){return false;}
	if (!proof.get(n).getChild(1).getChild(i).equals(psi)){return false;}
      }

      return true;
    }
    else if (justifications.get(n).getRule().equals("CO↔")){
      // Same as CO, but with biconditionals in the references and the conclusion.
      if (justifications.get(n).getReferences().length<=1){return false;}
      if (!proof.get(n).getLabel().equals("↔")){return false;}
      if (!proof.get(n).getChild(0).getLabel().equals("∧")){return false;}
      if (!proof.get(n).getChild(1).getLabel().equals("∧")){return false;}

      if (proof.get(n).getChild(0).getArity()!=justifications.get(n).getReferences().length){return false;}
      if (proof.get(n).getChild(1).getArity()!=justifications.get(n).getReferences().length){return false;}

      for (int i=0; i<justifications.get(n).getReferences().length; i++){
	if (!proof.get(justifications.get(n).getReferences()[i]).getLabel().equals("↔")){return false;}
	if (proof.get(justifications.get(n).getReferences()[i]).getArity()!=2){return false;}
	Formula phi=proof.get(justifications.get(n).getReferences()[i]).getChild(0);
	Formula psi=proof.get(justifications.get(n).getReferences()[i]).getChild(1);
	if (!proof.get(n).getChild(0).getChild(i).equals(phi)){return false;}
	if (!proof.get(n).getChild(1).getChild(i).equals(psi)){return false;}
      }

      return true;
    }
    else if (justifications.get(n).getRule().equals("SUB")){
      // references[0] holds φ1 ↔ φ2, and references[1] holds the formula ψ that is rewritten.
      if (justifications.get(n).getReferences().length!=2){return false;}
      if (!proof.get(justifications.get(n).getReferences()[0]).getLabel().equals("↔")){return false;}
      Formula phi1=proof.get(justifications.get(n).getReferences()[0]).getChild(0);
      Formula phi2=proof.get(justifications.get(n).getReferences()[0]).getChild(1);

      Formula psi=proof.get(justifications.get(n).getReferences()[1]);
      // The line is accepted if it equals the result of Formula.replace in either direction. The
      // line itself is compared, not a biconditional built from ψ.
      if (!proof.get(n).equals(psi.replace(phi1,phi2))&&!proof.get(n).equals(psi.replace(phi2,phi1))){return false;}

      return true;
    }

    // Reached only when the stored rule name matches no branch, such as a name that no branch
    // handles; the step is then rejected.
    System.out.println("error during checkStep("+n+") in model "+this);
    return false;
  }

  @Override
  public String toString(){
    // The layout is what load parses: three "label: value" header lines, then one line per step as
    // "number. system ⊢ formula", a tab, and the justification text. A null justification is
    // written as "(select...)".
    String ret="";
    ret=ret+"Goal: "+goal+"\n";
    ret=ret+"System: "+system+"\n";
    ret=ret+"using derived rules: "+useDerivedRules+"\n";
    for (int i=0; i<proof.size(); i++){
      // The " ⊢ " and the tab are the separators that load splits on.
      ret=ret+(i+1)+". "+system+" ⊢ ";
      ret=ret+proof.get(i);
      ret=ret+"\t";
      ret=ret+(justifications.get(i)==null?"(select...)":justifications.get(i).toString());
      ret=ret+"\n";
    }
    return ret;
  }

  /**
   * Rule menus build on each other. K holds A1, A2, R1 and R2, and T adds A3 to that list.
   */
  private LinkedList<String> getJustificationsK(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.add(A1);
    justifications.add(A2);
    justifications.add(R1);
    justifications.add(R2);
    return justifications;
  }

  private LinkedList<String> getJustificationsT(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.addAll(getJustificationsK());
    justifications.add(A3);
    return justifications;
  }

  /**
   * S4 is the T list plus A4.
   */
  private LinkedList<String> getJustificationsS4(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.addAll(getJustificationsT());
    justifications.add(A4);
    return justifications;
  }

  /**
   * S5 is built from the T list plus A5, so it does not include A4.
   */
  private LinkedList<String> getJustificationsS5(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.addAll(getJustificationsT());
    justifications.add(A5);
    return justifications;
  }

  /**
   * Each EC system takes its base list and appends A6 to A10 and then R3, in the same order every
   * time.
   */
  private LinkedList<String> getJustificationsKEC(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.addAll(getJustificationsK());
    justifications.add(A6);
    justifications.add(A7);
    justifications.add(A8);
    justifications.add(A9);
    justifications.add(A10);
    justifications.add(R3);
    return justifications;
  }

  private LinkedList<String> getJustificationsTEC(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.addAll(getJustificationsT());
    justifications.add(A6);
    justifications.add(A7);
    justifications.add(A8);
    justifications.add(A9);
    justifications.add(A10);
    justifications.add(R3);
    return justifications;
  }

  private LinkedList<String> getJustificationsS4EC(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.addAll(getJustificationsS4());
    justifications.add(A6);
    justifications.add(A7);
    justifications.add(A8);
    justifications.add(A9);
    justifications.add(A10);
    justifications.add(R3);
    return justifications;
  }

  private LinkedList<String> getJustificationsS5EC(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.addAll(getJustificationsS5());
    justifications.add(A6);
    justifications.add(A7);
    justifications.add(A8);
    justifications.add(A9);
    justifications.add(A10);
    justifications.add(R3);
    return justifications;
  }

  /**
   * These fourteen entries are appended after the system's own rules, so their menu positions
   * depend on the system's list length.
   */
  private LinkedList<String> getDerivedJustifications(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.add(A2prime);
    justifications.add(KD);
    justifications.add(EI);
    justifications.add(EE1);
    justifications.add(EE2);
    justifications.add(KDbi);
    justifications.add(HS);
    justifications.add(HSbi);
    justifications.add(LR);
    justifications.add(CP);
    justifications.add(NC);
    justifications.add(CO);
    justifications.add(CObi);
    justifications.add(SUB);
    return justifications;
  }

  /**
   * Indices 0 and 1 always hold "select..." and "premise", followed by the system's rules.
   * Examples: K(m) gives 6 entries (20 with derived rules), and KEC(m) gives 12. A system string
   * not in systems matches no test and leaves only the two fixed entries.
   */
  public String[] getJustificationsLong(){
    LinkedList<String> justifications=new LinkedList<String>();
    justifications.add("select...");
    justifications.add("premise");
    if (system.equals("K(m)")){
      justifications.addAll(getJustificationsK());
    }
    if (system.equals("T(m)")){
      justifications.addAll(getJustificationsT());
    }
    if (system.equals("S4(m)")){
      justifications.addAll(getJustificationsS4());
    }
    if (system.equals("S5(m)")){
      justifications.addAll(getJustificationsS5());
    }
    if (system.equals("KEC(m)")){
      justifications.addAll(getJustificationsKEC());
    }
    if (system.equals("TEC(m)")){
      justifications.addAll(getJustificationsTEC());
    }
    if (system.equals("S4EC(m)")){
      justifications.addAll(getJustificationsS4EC());
    }
    if (system.equals("S5EC(m)")){
      justifications.addAll(getJustificationsS5EC());
    }
    if (useDerivedRules){
      justifications.addAll(getDerivedJustifications());
    }

    return justifications.toArray(new String[0]);
  }

  public String[] getJustificationsShort(){
    String[] longJust=getJustificationsLong();
    String[] shortJust=new String[longJust.length];

    // first two are "select..." and "premise"
    shortJust[0]=longJust[0];
    shortJust[1]=longJust[1];
    for (int i=2; i<shortJust.length; i++){
      // Example: "(KD↔) φ ↔ ψ ⊢ Kφ ↔ Kψ" becomes "KD↔", and "(A2') ⊢ ..." becomes "A2'".
      shortJust[i]=longJust[i].substring(1,longJust[i].indexOf(')'));
    }
    return shortJust;
  }

  /**
   * n is a menu index, not a proof line. Indices 0 to 2 are "select...", "premise" and A1, the
   * first rule of every list. Example for K(m): index 3 (A2) gives false and index 4 (R1) gives
   * true.
   */
  public boolean requiresLineNr(int n){
    if (n>2&&!isAxiom(n)){
      return true;
    }
    else{
      return false;
    }
  }

  public boolean isAxiom(int n){
    // Rebuilds the whole menu on each call and checks for a leading 'A' in the short name. An
    // index outside the menu throws ArrayIndexOutOfBoundsException.
    if (getJustificationsShort()[n].charAt(0)=='A'){
      return true;
    }
    else{
      return false;
    }
  }

  public boolean goalIsReached(){
    // Only the last line is compared with the goal; whether the steps pass checkStep is not
    // consulted. An empty proof or a null goal gives false.
    if (goal!=null&&proof.size()>0&&proof.getLast().equals(goal)){
      return true;
    }
    else{
      return false;
    }
  }

  public void save(File file){
    // Any exception while writing is caught and reported on standard output; nothing is thrown to
    // the caller.
    try{
      FileWriter fo=new FileWriter(file);
      fo.write(this.toString());
      fo.flush();
      fo.close();
    }
    catch(Exception e){
      System.out.println("error writing to file "+file.getPath());
    }
  }

  public void load(File file){
    try{
      // Reads the layout produced by toString. Each header keeps only the text after ": ", and the
      // derived-rule flag is true only for the exact text "true".
      BufferedReader fi=new BufferedReader(new FileReader(file));
      setGoal(new Formula(fi.readLine().split(": ")[1]));
      system=fi.readLine().split(": ")[1];
      useDerivedRules=fi.readLine().split(": ")[1].equals("true");
      String line=fi.readLine();
      // Steps are appended to whatever the lists already hold, so a caller that wants only the
      // file's proof calls clear first. A parse error partway through leaves the lines read so far
      // in place.
      while (line!=null){
	// After " ⊢ ", the text before the tab is the formula. The justification has its first and
	// last characters stripped, so "(select...)" becomes "select...".
	String proofLine=line.split(" ⊢ ")[1];
	proof.add(new Formula(proofLine.split("\t")[0]));
	String just=proofLine.split("\t")[1];
	justifications.add(new Justification(just.substring(1,just.length()-1)));
	line=fi.readLine();
      }
      fi.close();
    }
    catch(Exception e){
      System.out.println("error reading from file "+file.getPath());
    }
  }

  /**
   * Resets the proof and the goal only; the system and useDerivedRules keep their values.
   */
  public void clear(){
    proof.clear();
    justifications.clear();
    goal=null;
  }

  public int proofSize(){
    return proof.size();
  }

  /**
   * The value is expected to be one of systems, since getJustificationsLong compares it by exact
   * string.
   */
  public void setSystem(String s){
    system=s;
  }

  public Formula getProof(int i){
    return proof.get(i);
  }

  public Justification getJustification(int i){
    return justifications.get(i);
  }

  public Formula getGoal(){
    return goal;
  }

  public String getSystem(){
    return system;
  }

  /**
   * Builds a one-line proof using A2 and calls the string-based checkStep, whose rule text has an
   * empty premise part.
   */
  public static void main(String[] arg){
    ProofModel pm=new ProofModel();
    pm.addFormula(new Formula("(Kφ ∧ K(φ → ψ)) → Kψ"),0);
    pm.addJustification(new Justification("A2"),0);
    pm.checkStep(0,"⊢ (Kφ ∧ K(φ → ψ)) → Kψ");
  }

  public String[] getSymbolsLong(){
    // Slot 0 is a header, so menu entry i is name i-1. This keeps the same indices as
    // getSymbolsShort, and a selection in one can be looked up in the other.
    String[] symbols=new String[symbolsNames.length+1];
    symbols[0]="Insert Symbol";
    for (int i=1; i<symbols.length; i++){
      symbols[i]=symbolsNames[i-1];
    }
    return symbols;
  }

  public String[] getSymbolsShort(){
    // Shifted by one for the header, exactly like getSymbolsLong, so index i in both arrays refers
    // to the same symbol.
    String[] symbols=new String[specialSymbols.length+1];
    symbols[0]="Insert Symbol";
    for (int i=1; i<symbols.length; i++){
      symbols[i]=specialSymbols[i-1];
    }
    return symbols;
  }

  
}
