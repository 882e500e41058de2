public class Justification {
  
  private String justRule;
  private int [] referencedLines; // first line is 0!
  
  public Justification(String just) {
    String [] justs = just.split(":");
    justRule = justs[0];
    String[] ol = new String[]{};
    if (justs.length == 2) ol = justs[1].split(",");
    referencedLines = new int[ol.length];
    for (int i = 0 ; i < ol.length ; i++) {
      referencedLines[i] = Integer.parseInt(ol[i]) - 1;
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
