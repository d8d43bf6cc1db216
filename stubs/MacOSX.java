// Stand-in start for Mac OS X: runs DVArchive's Mac OS X path on another system.
import java.awt.GraphicsEnvironment;

/***********************************************************************************
 * Starts DVArchive as it starts on Mac OS X
***********************************************************************************/
public class MacOSX {

  /*********************************************************************************
   * Loads the fonts while os.name is still the real one, then starts as Mac OS X
   ********************************************************************************/
  public static void main(String[] args) {
    // The font set-up reads os.name and fails on other systems when it says Mac OS X.
    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    System.setProperty("os.name", "Mac OS X");
    DVArchive.main(args);
  }
}
