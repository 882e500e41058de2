/*
 * Stands in for the applet host (an applet viewer or a browser's Java plug-in), which Java 17 no longer has.
 * It does the host's part and no more: creates the ProofApplet, calls init() and start(),
 * and when Enter is pressed on the console, stop() and destroy().
 */
public class ProofAppletHost {
  
  public static void main(String[] args) throws Exception {
    ProofApplet applet = new ProofApplet();
    applet.init();
    applet.start();
    System.out.println("ELPC applet started; press Enter to stop it.");
    System.in.read();
    applet.stop();
    applet.destroy();
  }
}
