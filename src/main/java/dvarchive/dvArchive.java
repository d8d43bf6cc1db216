/*
 * Starts the program. main takes the store file and the Java version from the arguments, builds
 * the single dvArchive held in a static field, and opens the main window. The window later calls
 * back through getDVArchive to shutdownAndExit.
 */
package dvarchive;

import java.io.File;

import dvarchive.ReplayUI.dvaMainFrame;

/***********************************************************************************
 * DVArchive application <br> <br>
 *  Reads the program arguments and opens the main window.
***********************************************************************************/
public class dvArchive {
  private static dvArchive dva = null;
  private dvaMainFrame mainFrame = null;

  /*********************************************************************************
   * Starts the application <br>
   *   --store FILE        the xml file of the preferences, else DVArchive.xml here
   *   --forcejvm VERSION  the Java version to run as, else java.version
   * @param args	program arguments
   ********************************************************************************/
  public static void main(String[] args) {
    File store = new File("DVArchive.xml");
    String jvmVersion = System.getProperty("java.version");
    // Options are read as name/value pairs. i+1<args.length stops before a last option that has no
    // value, and other arguments are skipped one at a time. For example,
    // {"~/shows","--store","s.xml"} skips the first and sets the store to s.xml.
    for (int i=0;i+1<args.length;i++) {
      if (args[i].equals("--store")) {
        store = new File(args[++i]);
      } else if (args[i].equals("--forcejvm")) {
        jvmVersion = args[++i];
      }
    }
    dva = new dvArchive();
    dva.mainFrame = new dvaMainFrame(store, jvmVersion);
  }

  /*********************************************************************************
   * @return	the running application
   ********************************************************************************/
  public static dvArchive getDVArchive() {
    return dva;
  }

  /*********************************************************************************
   * Closes the main window and ends the program
   * @param abnormal	true exits with status 1, false with 0
   ********************************************************************************/
  public void shutdownAndExit(final boolean abnormal) {
    mainFrame.dispose();
    // Only an abnormal shutdown gives status 1; the main window's close box passes false.
    System.exit(abnormal ? 1 : 0);
  }
}
