/**
 * Parses a justification such as "r:1,3" into a rule name and zero-based line indices, and prints
 * it back as "(r:1,3)" with one-based numbers.
 */
public class Justification {
  
  private String justRule;
  private int [] referencedLines; // first line is 0!
  
  /**
   * Text without a colon yields no references. A non-numeric entry makes Integer.parseInt throw
   * NumberFormatException.
   */
  public Justification(String just) {
    String [] justs = just.split(":");
    justRule = justs[0];
    String[] lineNrs = new String[]{};
    if (justs.length == 2) lineNrs = justs[1].split(",");
    referencedLines = new int[lineNrs.length];
    for (int i = 0 ; i < lineNrs.length ; i++) {
      referencedLines[i] = Integer.parseInt(lineNrs[i]) - 1;
    }
  }
  
  public String getRule() {
    return justRule;
  }
  
  public int[] getReferences() {
    return referencedLines;
  }

  public String toString() {
    String ret = "(";
    ret += justRule;
    if (referencedLines.length > 0) {
      ret += ":";
      ret += (referencedLines[0] + 1);
    }
    for (int i = 1 ; i < referencedLines.length ; i++){
      ret += "," + (referencedLines[i] + 1);
    }
    ret += ")";
    return ret;
  }
  
}
