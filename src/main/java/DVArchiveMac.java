import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.awt.Component;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/***********************************************************************************
 * DVArchive Mac modifications <br> <br>
 *  **Declares the program as an Application.ApplicationListener
 *  **Registers Java to the Mac OS and initializes what actions to take on event
 *  Quit/ Open About/ Preferences
***********************************************************************************/
public class DVArchiveMac implements ApplicationListener {

  /**
   * These are set by registerHandlers. If a lookup fails they stay null, and the handlers then
   * fail inside their own try blocks.
   */
  static Class dvaClass;
  static Class dvaMainFrameClass = null;
  static Method getRootFrameMethod = null;
  static Application application = null;
  /**
   * This stays false for the first 15 seconds after registration and true from then on.
   */
  static boolean okToHandle = false;


  /*********************************************************************************
   * Registers Events in Mac OS Application so that it can be called upon by a user
   ********************************************************************************/

  public static void registerHandlers() {
    try {
      dvaClass = Class.forName("dvarchive.dvArchive");
      dvaMainFrameClass = Class.forName("dvarchive.ReplayUI.dvaMainFrame");
      // A null parameter array means a method with no parameters. It is invoked without a target
      // below, so it has to be static.
      getRootFrameMethod = dvaMainFrameClass.getMethod("getRootFrame",null);
    } catch (Exception e) {
    }
    DVArchiveMac listener = new DVArchiveMac();
    application = new Application();
    application.addApplicationListener(listener);
    new Thread() {
      public void run() {
        try {
          sleep(15000);
        } catch (Exception e){}
        DVArchiveMac.okToHandle = true;
        // Preferences can only be chosen after this point, which is why handlePreferences has no
        // okToHandle check.
        application.setEnabledPreferencesMenu(true);
      }
    }.start();
  }

  /*********************************************************************************
   * Quit open as a Mac Application by the user
   * @param ae	event type to handle
   ********************************************************************************/
  public void handleQuit(final ApplicationEvent ae) {
    // Until handling is enabled, the quit is allowed to go ahead as is. After that it is refused
    // here and the application's own shutdown runs instead.
    if (okToHandle) {
      ae.setHandled(false); // the system menu should not handle the quit
      try {
        // This calls shutdownAndExit(false) on the instance returned by the static getDVArchive.
        dvaClass.getMethod("shutdownAndExit",new Class[]{boolean.class})
                  .invoke(dvaClass.getMethod("getDVArchive", null)
                  .invoke(null,null),new Object[] {new Boolean(false)});
      } catch (Exception e) {
        // If the application's shutdown cannot be reached, the process exits with status 0.
        System.exit(0);
      }
    } else {
      ae.setHandled(true);
    }
  }
  /*************************************************************************************
   * To handle An Open application being opened---not implemented--
   * @param ae event to be handled
   *************************************************************************************/

  public void handleOpenApplication(final ApplicationEvent ae) {
  }
  /*************************************************************************************
   * To handle An reOpen application being ran---not implemented--
   * @param ae event to be handled
   *************************************************************************************/

  public void handleReOpenApplication(final ApplicationEvent ae) {
  }
  /*************************************************************************************
   * To handle An PrintFile  being printed ---not implemented--
   * @param ae event to be handled
   *************************************************************************************/

  public void handlePrintFile(final ApplicationEvent ae) {
  }
  /*************************************************************************************
   * To handle An File being open ---not implemented--
   * @param ae event to be handled
   *************************************************************************************/

  public void handleOpenFile(final ApplicationEvent ae) {
  }

  /*************************************************************************************
   * Shows the About dialog of the main window, if it is open
   * @param ae event to be handled
   *************************************************************************************/
  public void handleAbout(final ApplicationEvent ae) {
    if (okToHandle) {
      try {
        Object rootFrame = getRootFrameMethod.invoke(null,null);
        // isInstance(null) is false, so with no main window nothing is shown.
        if (dvaMainFrameClass.isInstance(rootFrame)) {
          // The event is marked handled before showing the dialog.
          ae.setHandled(true);
          dvaMainFrameClass.getMethod("showAboutDialog",null).invoke(rootFrame,null);
        }
      } catch (Exception e) {}
    } else {
      // Before handling is enabled, the event is left unhandled.
      ae.setHandled(false);
    }
  }

  /*************************************************************************************
   * Clicks the Properties item of the main window's first menu,
   * or shows an error when the main window is not showing
   * @param ae event to be handled
   *************************************************************************************/
  public void handlePreferences(final ApplicationEvent ae) {
    final String menuItemText = "DVArchive Properties ...";
    try {

      // A root frame that is not a JFrame throws ClassCastException here, which is caught, so
      // nothing is shown. A null frame passes the cast and leads to the error branch.
      final JFrame rootFrame = (JFrame)getRootFrameMethod.invoke(null,null);
      if (dvaMainFrameClass.isInstance(rootFrame)) {
        // Only the first menu is searched, and an item has to match the text exactly. If nothing
        // matches, nothing happens.
        Component[] menuItems = rootFrame.getJMenuBar().getMenu(0).getMenuComponents();
        for (int j=0; j<menuItems.length; j++) {
          if (menuItems[j] instanceof JMenuItem ) {
            JMenuItem menuItem = (JMenuItem)menuItems[j];
            if (menuItem.getText().equals(menuItemText)) {
              menuItem.doClick();
              return;
            }
          }
        }
      } else {
        Class uiutilsClass = Class.forName("dvarchive.ReplayUI.Util.UIUtils");
        Method method = uiutilsClass.getMethod("showError",
                        new Class[] {Class.forName("java.awt.Component"),  Class.forName("java.lang.String"),
                                                              Class.forName("java.lang.String") });
        // The error uses the root frame as its parent, which may be null.
        method.invoke(null, new Object[] {
                      rootFrame,
                      "Please open Preferences when you are at the DVArchive main window.",
                      "Preferences Error"});
      }
    } catch (Exception e) {}
  }
}
