import java.lang.reflect.Method;

import javax.swing.JFrame;

/***********************************************************************************
 * DVArchive Main <br> <br>
 *  Launches the program, with a JVM version check and
 *  argument setup for Mac OS X.
***********************************************************************************/
public class DVArchive {

  /*********************************************************************************
   * Launches the program <br>
   *	*Checks for MacOS running application and if it is the correct JVM version <br>
   *   -- Adds a xml store and its filepath path if there is
   *      no path passed into the program.
   *   -- Adds the java VM version if it is not found in the
   *      program arguments for Java 1.4.1_?? to the program arguments.
   *    *registers if it is Mac OSX , then runs the correct application.
   *
   ********************************************************************************/
  public static void main(String[] args) {
    // Only Mac OS X gets the version check, argument changes and menu handlers; other systems pass
    // the arguments straight to the application.
    if (System.getProperty("os.name").equals("Mac OS X")) {
      // 44.0 is the fallback class file version when the property is missing or cannot be parsed,
      // and it is below the 48.0 limit, so an unreadable version is treated as too old.
      double jvmVersionNumber = 44.0;
      try {
        String jvmVersionString = System.getProperty("java.class.version", "44.0");
        jvmVersionNumber = (Float.valueOf(jvmVersionString)).doubleValue();
      } catch (Exception e) {}
      // Class file version 48.0 is Java 1.4.
      if (jvmVersionNumber < 48.0) {
        String errString = "DVArchive needs to be running on Java V1.4 or later." +
                           "\nYour Mac is using Java " + System.getProperty("java.version") +
                           ".\nPlease read \"Mac OS X READ ME FIRST\" for help.";
       try {
         // The dialog class is looked up by name, so this launcher needs no compile-time link to
         // the application. If the lookup or the call fails, no message is shown, but the exit
         // below still happens.
         Class uiutilsClass = Class.forName("dvarchive.ReplayUI.Util.UIUtils");
         Method method = uiutilsClass.getMethod("showError",
                         new Class[] {Class.forName("java.awt.Component"),  Class.forName("java.lang.String"),
                                                              Class.forName("java.lang.String") });
         method.invoke(null, new Object[] {new JFrame(), errString, "Java Version Incompatiblity"});
       }
       catch (Exception e){}
       System.exit(1);
     }
      // The Java version check runs first, so the store check sees its result. When both add
      // arguments, "--forcejvm 1.4.1" comes before "--store path".
      args = checkStore(checkJavaVersion(args));
      // Handlers are registered before the application's main starts.
      DVArchiveMac.registerHandlers();
    }

    try {
      Class dvaClass = Class.forName("dvarchive.dvArchive");
      Method method = dvaClass.getMethod("main",
                      new Class[] {Class.forName("[Ljava.lang.String;") });
      // Any failure to load or run the application, including an exception thrown by its main, is
      // printed.
      method.invoke(null, new Object[] { args });
    }
    catch (Exception e){ e.printStackTrace(); }
  }

  /*********************************************************************************
   * Checks to see if the program arguments name a xml file for DVArchive preferences
   * &  if not it adds the default MacOSX path to the program arguments.
   * A leading '~' in an argument is expanded to the user's home directory.
   * @param args	program arguments
   * @return		program arguments 
   *********************************************************************************/
  private static String[] checkStore(final String[] args) {
    boolean storePresent = false;
    for (int i=0;i<args.length;i++) {
      if (args[i].equals("--store")) {
        storePresent = true;
      } else if (args[i].indexOf('~') == 0) {
        // This writes into the passed array. With user.home "/Users/a", "~/Library" becomes
        // "/Users/a/Library".
        args[i] = System.getProperty("user.home") + args[i].substring(1);
      }
    }
    if (!storePresent) {
      String storePath = "~/Library/Preferences/DVArchive.xml";

      // addArgs puts the pair at the end. The recursive call then finds "--store", so it only
      // expands the '~' of the path in newargs.
      String[] newargs = addArgs(args,new String[] { "--store", storePath });

      // expands the '~' of the added path in place
      checkStore(newargs);
      return newargs;
    } else {
      return args;
    }
  }
  /*********************************************************************************
   * Adds "--forcejvm 1.4.1" to the arguments when Java 1.4.1 runs on Mac OS X 10.2
   * @param args	program arguments
   * @return		program arguments 
   *********************************************************************************/

  private static String[] checkJavaVersion(final String[] args) {
    boolean forceVersionPresent = false;
    for (int i=0;i<args.length;i++) {
      if (args[i].equals("--forcejvm")) {
        forceVersionPresent = true;
        break;
      }
    }
    if (!forceVersionPresent) {
      final String jvmVersion = System.getProperty("java.version");
      final String osXVersion = System.getProperty("os.version");
      // This drops the last dotted part, so "10.2.8" gives "10.2".
      final String strippedOSVersion = osXVersion.substring(0,osXVersion.lastIndexOf("."));
      // Because of &&, the Java version string is only cut when the OS matches; "1.4.1_01" and
      // "1.4.1" give "1.4.1".
      if (strippedOSVersion.equals("10.2")
          && jvmVersion.split("_")[0].equals("1.4.1")) {
        String[] newargs = addArgs(args,new String[] { "--forcejvm", "1.4.1" });
        // The recursive call finds "--forcejvm" and returns at once, so its result can be ignored.
        checkJavaVersion(newargs);
        return newargs;
      }
    }
    return args;
  }
  /*********************************************************************************
   * Appends the parsed in String[] to the parsed in String[] program arguments 
   * @param args	program arguments
   * @param s		strings to append
   * @return		program arguments 
   *********************************************************************************/

  private static String[] addArgs(final String[] args, final String[] s) {
    String[] newargs = new String[args.length + s.length];
    System.arraycopy(args, 0, newargs, 0, args.length);
    for (int j=0;j<s.length;j++) {
      newargs[args.length+j] = s[j];
    }
    return newargs;
  }

}
