/*
 * Parses logic formulas, written with prefix unary and modal operators and parenthesized infix
 * operators, into a tree of labeled nodes, and prints them back in the same compact syntax. The
 * parser moves through the input by the printed length of each parsed child, so toString must
 * reproduce exactly the whitespace-free text that was consumed. isTautology first calls simplify,
 * which turns each outermost E, C, I, K or M subformula into a fresh letter, then tests every
 * truth assignment of the remaining letters with evaluate. replace and simplify build new trees by
 * printing and reparsing.
 */
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

class Formula {
  
  /**
   * Operator or atom text; for K and M it also holds the index that follows, such as "Ki".
   */
  private String label;
  private LinkedList<Formula> childs = new LinkedList<Formula>();
  
  public Formula(String form) { 
    form = removeWhitespace(form);
    if (isAtom(form)) { 
      label = "" + form.charAt(0);
      form = form.substring(1);
    }
    else {
      if (form.startsWith("¬") || form.startsWith("E") || form.startsWith("C") || form.startsWith("I")) {
        label = "" + form.charAt(0);
        form = form.substring(1);
        childs.add(new Formula(form));
        form = form.substring(childs.get(0).toString().length());
      }
      else if (form.startsWith("K") || form.startsWith("M")) {
        label = "" + form.charAt(0);
        form = form.substring(1);
        // A lowercase letter is taken as the index, so "Kiφ" gives label "Ki" and child φ;
        // otherwise any digits are appended, as in "K12φ".
        if (('a' <= form.charAt(0) && form.charAt(0) <= 'z')) {
          label += "" + form.charAt(0);
          form = form.substring(1);
        }
        else {
          while ('0' <= form.charAt(0) && form.charAt(0) <= '9') {
            label += "" + form.charAt(0);
            form = form.substring(1);
          }
        }
        childs.add(new Formula(form));
        form = form.substring(childs.get(0).toString().length());
      }
      else {
        if (form.startsWith("(")) {
          form = form.substring(1);
          childs.add(new Formula(form));
          form = form.substring(childs.get(0).toString().length());
          label = "" + form.charAt(0);
          while (form.charAt(0) == label.charAt(0)) {
            form = form.substring(1);
            childs.add(new Formula(form)); 
            form = form.substring(childs.getLast().toString().length());
            // → takes exactly two operands, so "(a→b→c)" stops after b, then finds '→' instead of
            // ')' and throws.
            if (label.charAt(0) == '→') {
              break;
            }
          }
          if (form.charAt(0) != ')') throw new IllegalArgumentException("missing ) at " + form);
          form = form.substring(1); 
        }
        else throw new IllegalArgumentException("no formula at " + form);

      }
    }
  }
  
  public int getArity() {
    return childs.size();
  }
  
  public String getLabel() {
    return label;
  }
  
  public Formula getChild(int n) {
    return childs.get(n);
  }
  
  private String removeWhitespace(String form) {
    String ret = "";
    for (int i = 0 ; i < form.length() ; i++) {
      if (form.charAt(i) != ' ') ret += form.charAt(i);
    }
    return ret;
  }
  
  private boolean isAtom(String form) {
    if (('a' <= form.charAt(0) && form.charAt(0) <= 'z') || ('α' <= form.charAt(0) && form.charAt(0) <= 'ω') || ('Α' <= form.charAt(0) && form.charAt(0) <= 'Ω') || form.charAt(0) == '⊤' || form.charAt(0) == '⊥') return true;
    else return false;
  }
  
  public static boolean isTautology(Formula form) {
    form = simplify(form);
    String[] terms = form.getTerminals().toArray(new String[0]);
    // Counts i from 0 to 2^n−1, and the padded binary form of i gives terms[k] the k-th bit. With
    // terms [p,q] and i=1, the string "01" makes p false and q true.
    for (int i = 0 ; i < Math.pow(2, terms.length) ; i++) {
      String binaryShort = Integer.toBinaryString(i);
      String binary = zeros(terms.length - binaryShort.length()) + binaryShort;
      // Truth values are indexed by the character code of each letter.
      boolean[] mapping = new boolean[1000];
      for (int n = 0 ; n < terms.length ; n++) {
        mapping[terms[n].charAt(0)] = (binary.charAt(n) == '1');
      }
      if (! form.evaluate(mapping)) return false;
    }
    return true;
    
  }
  
  private boolean evaluate(boolean[] mapping) {
    if (getArity() == 0) {
      if (label.equals("⊤")) return true;
      else if (label.equals("⊥")) return false;
      else return mapping[label.charAt(0)];
    }
    else {
      if (label.equals("¬")) return ! getChild(0).evaluate(mapping);
      else if (label.equals("∧")) {
        for (Formula f : childs) {
          if (! f.evaluate(mapping)) return false;
        }
        return true;
      }
      else if (label.equals("∨")) { 
        for (Formula f : childs) {
          if (f.evaluate(mapping)) return true;
        }
        return false;
      }
      else if (label.equals("→")) {
        if (getChild(0).evaluate(mapping)) {
          if (! getChild(1).evaluate(mapping)) return false;
        }
        return true;
      }
      else if (label.equals("↔")) {
        // With more than two children, ↔ holds only when every child has the same value as the
        // first.
        boolean b = getChild(0).evaluate(mapping);
        for (Formula f : childs) {
          if (! (b == f.evaluate(mapping))) return false;
        }
        return true;
      }
      // Labels not handled above, such as K or E, end up here. This is why isTautology simplifies
      // the formula first.
      System.out.println("error during evaluation of " + this);
      return false;
    }
    
  }
  
  private Set<String> getTerminals() { 
    if (getArity() == 0) { 
      // The TreeSet keeps the letters sorted and unique, which fixes the bit order that
      // isTautology uses.
      Set<String> terminals = new TreeSet<String>();
      if (! label.equals("⊤") && ! label.equals("⊥")) {
        terminals.add(this.toString());
      }
      return terminals;
    }
    else if (getArity() == 1) return childs.get(0).getTerminals();
    else {
      Set<String> terminals = childs.get(0).getTerminals();
      for (int i = 1 ; i < childs.size() ; i++) {
        terminals.addAll(childs.get(i).getTerminals());
      }
      return terminals;
    }
  }
  
  public boolean equals(Formula other) {
    return toString().equals(other.toString());
  }
  
  public static Formula simplify(Formula form) {
    LinkedList<String> subForms = new LinkedList<String>();
    LinkedList<Formula> queue = new LinkedList<Formula>();
    queue.add(form);
    // A breadth-first walk records each distinct outermost E, C, I, K or M subformula by its text
    // and does not look inside it. Equal texts are recorded once, so they share one letter.
    while (queue.size() > 0) {
      Formula current = queue.pop();
      if (! subForms.contains(current.toString())) {
        char labelStart = current.getLabel().charAt(0);
        if (labelStart == 'E' || labelStart == 'C' || labelStart == 'I' || labelStart == 'K' || labelStart == 'M') {
          subForms.add(current.toString());
        }
        else {
          for (int i = 0 ; i < current.childs.size() ; i++) {
            queue.add(current.childs.get(i));
          }
        }
      }
    }
    // Letters already present anywhere in the original text, modal indices included, are skipped.
    // For "(q∨Kiφ)", "Kiφ" becomes "a_", giving "(q∨a_)" and finally "(q∨a)".
    char currentChar = 'a';
    String newForm = form.toString();
    for (int i = 0 ; i < subForms.size() ; i++) {
      while (form.toString().indexOf(currentChar) >= 0) currentChar++;
      newForm = newForm.replace(subForms.get(i), currentChar + "_");
      for (int j = i + 1 ; j < subForms.size() ; j++) {
        // Later recorded texts are rewritten the same way, so they still match newForm after this
        // replacement.
        subForms.set(j, subForms.get(j).replace(subForms.get(i), currentChar + "_"));
      }
      currentChar++;
    }
    // The "_" after each inserted letter is removed only after every replacement is done.
    newForm = newForm.replace("_", "");
    return new Formula(newForm);
  }
  
  @Override
  public String toString() {
    if (getArity() == 0) return label;
    else if (getArity() == 1) return label + childs.get(0).toString();
    else if (getArity() >= 2) {
      // Two or more children print as "(" child label child … ")", the same shape the constructor
      // reads back.
      String ret = "(" + childs.get(0).toString();
      for (int i = 1 ; i < childs.size() ; i++) {
        ret += label + childs.get(i).toString();
      }
      ret += ")";
      return ret;
    }
    return "error";
  }
  
  static String zeros(int n) {
    String ret = "";
    for (int i = 0 ; i < n ; i++) {
      ret += "0";
    }
    return ret;
  }
  
  public static boolean isFormula(String form) {
    try {
      Formula f = new Formula(form);
      // The constructor ignores trailing text, so comparing the reprint with the whitespace-free
      // input rejects extra characters. Parse failures, such as running out of characters, land in
      // the catch.
      return f.toString().equals(f.removeWhitespace(form));
    }
    catch(Exception e) {
      return false;
    }
  }
  
  /**
   * Substitutes modal formulas for a, b and c, then prints the result, its simplified form and
   * whether it is a tautology.
   */
  public static void main(String[] arg) {
    Formula form   = new Formula("((a→(b∧c))↔(¬a ∨ ¬(b → ¬c))))");
    form = form.replace(new Formula("a"), new Formula("(q ∨ Kiφ)"));
    form = form.replace(new Formula("b"), new Formula("E(Kiφ↔¬Mi¬φ)"));
    form = form.replace(new Formula("c"), new Formula("((Kiφ↔¬Mi¬φ)∧Kiφ)"));
    System.out.println("unsimplified: " + form);
    System.out.println("simplified:   " + Formula.simplify(form));
    System.out.println("is tautology: " + isTautology(form));
  }
  
  public Formula replace(Formula phi1, Formula phi2) {
    // Reparsing the printed form gives a new tree, so this formula is left unchanged. A match at
    // the root returns phi2 itself, not a copy.
    Formula copy = new Formula(this.toString());
    if (copy.equals(phi1)) return phi2;
    for (int i = 0 ; i < copy.childs.size() ; i++) {
      copy.childs.set(i, copy.childs.get(i).replace(phi1, phi2));
    }
    return copy;
  }

}
