/*
 * Runs the Mac start in a process of its own, so a System.exit inside it can't end the test JVM. A
 * daemon thread prints and closes every showing dialog every 100 ms. A shutdown hook reports
 * whether the main window is still open, and main reports whether Preferences is enabled before it
 * clicks Quit.
 */
import java.awt.Window;

import javax.swing.JDialog;

import dvarchive.ReplayUI.dvaMainFrame;

/***********************************************************************************
 * A Mac OS X start in a JVM of its own, for the paths that end the process. <br>
 *  Arguments: the java.class.version to run as, and the milliseconds to wait before
 *  choosing Quit. Prints each dialog, then closes it.
***********************************************************************************/
public class MacChild {

  public static void main(String[] args) throws Exception {
    Thread dialogs = new Thread(() -> {
      for (;;) {
        for (Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing()) {
            System.out.println(((JDialog)window).getTitle() + ": " + DVArchiveTest.texts((JDialog)window));
            window.dispose();
          }
        }
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {}
      }
    });
    dialogs.setDaemon(true);
    dialogs.start();
    Runtime.getRuntime().addShutdownHook(new Thread(() ->
        System.out.println("main window open: " + (dvaMainFrame.getRootFrame() != null))));
    System.setProperty("java.class.version", args[0]);
    MacOSX.main(new String[0]);
    Thread.sleep(Long.parseLong(args[1]));
    System.out.println("preferences enabled: " + DVArchiveTest.button("Preferences\u2026").isEnabled());
    DVArchiveTest.button("Quit").doClick();
    // If Quit has not ended the process within 3 seconds, status 2 tells the test so.
    Thread.sleep(3000);
    System.exit(2);
  }
}
