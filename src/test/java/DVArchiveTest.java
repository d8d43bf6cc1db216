/*
 * Drives the program end to end through its main entry points, then inspects the live Swing
 * windows. Each test starts the program, opens a dialog on the event thread, and polls
 * Window.getWindows for the dialog by its title. Helpers find buttons and text areas by a
 * recursive search of the component tree. They click asynchronously, so a modal dialog can't block
 * the test thread, and they flatten a dialog's labels into newline-ended text. Paths that end the
 * process run in a child JVM through MacChild. After each test every window is disposed and the
 * changed system properties are restored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dvarchive.ReplayUI.dvaMainFrame;

/***********************************************************************************
 * DVArchive's jobs, started through DVArchive.main as a user starts them
***********************************************************************************/
public class DVArchiveTest {
  /**
   * Cloned once at class load, before any test changes os.name, os.version, java.version or
   * user.home, which are the only keys the in-process tests set.
   */
  private static final Properties started = (Properties)System.getProperties().clone();
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void closeWindowsAndRestoreSystem() {
    // Disposing makes getRootFrame give null, and it keeps one test's windows out of the next
    // test's searches.
    for (Window window : Window.getWindows()) {
      window.dispose();
    }
    for (String key : new String[] {"os.name", "os.version", "java.version", "user.home"}) {
      // Each key must have had a value at start, since setProperty rejects a null value.
      System.setProperty(key, started.getProperty(key));
    }
  }

  @Test
  public void otherSystemOpensMainWindowOnStore() throws Exception {
    File store = new File(folder.getRoot(), "store.xml");
    DVArchive.main(new String[] {"--store", store.getPath()});
    assertTrue(dvaMainFrame.getRootFrame().isShowing());
    // Shown through invokeLater because the modal dialog would block the test thread; dialog then
    // polls until it appears.
    EventQueue.invokeLater(() -> dvaMainFrame.getRootFrame().showAboutDialog());
    // JOptionPane puts each line of a message into a label of its own, and texts ends every label
    // with a newline, hence the trailing \n.
    assertEquals("DVArchive\nJava version: " + System.getProperty("java.version") + "\nStore: " + store + "\n",
                 texts(dialog("About DVArchive")));
  }

  @Test
  public void macStoreIsInHomeAndJava141IsForced() throws Exception {
    // The assertion expects 1.4.1 from 1.4.1_01 and a store under the home's Library/Preferences,
    // so the Mac start must trim the update part and place the store there.
    System.setProperty("user.home", folder.getRoot().getPath());
    System.setProperty("os.version", "10.2.8");
    System.setProperty("java.version", "1.4.1_01");
    MacOSX.main(new String[0]);
    EventQueue.invokeLater(() -> dvaMainFrame.getRootFrame().showAboutDialog());
    assertEquals("DVArchive\nJava version: 1.4.1\nStore: " + folder.getRoot() + "/Library/Preferences/DVArchive.xml\n",
                 texts(dialog("About DVArchive")));
  }

  @Test
  public void macKeepsUsersStoreAfterTildeArgumentAndForcesJava141WithoutUpdate() throws Exception {
    File store = new File(folder.getRoot(), "store.xml");
    System.setProperty("user.home", folder.getRoot().getPath());
    System.setProperty("os.version", "10.2.8");
    System.setProperty("java.version", "1.4.1");
    // The leading ~/shows is not an option, and it must not stop the --store that follows it from
    // setting the store.
    MacOSX.main(new String[] {"~/shows", "--store", store.getPath()});
    EventQueue.invokeLater(() -> dvaMainFrame.getRootFrame().showAboutDialog());
    assertEquals("DVArchive\nJava version: 1.4.1\nStore: " + store + "\n", texts(dialog("About DVArchive")));
  }

  @Test
  public void macTooOldJavaShowsErrorAndExits1() throws Exception {
    // Class version 47.0 with no wait; the child prints each dialog it closes, so the
    // incompatibility text shows up in its output.
    String out = child(1, "47.0", "0");
    assertTrue(out, out.contains("Java Version Incompatiblity: DVArchive needs to be running on Java V1.4 or later.\n"));
  }

  @Test
  public void macQuitEndsAtOnceThenThroughProgramAfter15Seconds() throws Exception {
    // Quit with no wait finds Preferences still disabled and the main window still open at
    // shutdown. After 15.5 seconds Preferences is enabled and the window is already closed. Both
    // runs must exit 0, so the child's own exit(2) is never reached.
    String early = child(0, "49.0", "0");
    assertTrue(early, early.contains("preferences enabled: false\nmain window open: true"));
    String late = child(0, "49.0", "15500");
    assertTrue(late, late.contains("preferences enabled: true\nmain window open: false"));
  }

  @Test
  public void macAboutShowsMainWindowsAbout() throws Exception {
    File store = new File(folder.getRoot(), "store.xml");
    MacOSX.main(new String[] {"--store", store.getPath()});
    DVArchiveMac.okToHandle = true;
    click(button("About"));
    assertTrue(texts(dialog("About DVArchive")).endsWith("\nStore: " + store + "\n"));
  }

  @Test
  public void macPreferencesEditStoreOnlyFromMainWindow() throws Exception {
    final File store = new File(folder.getRoot(), "Preferences/DVArchive.xml");
    MacOSX.main(new String[] {"--store", store.getPath()});
    // Enabled here because the application menu starts with Preferences disabled.
    DVArchiveMac.application.setEnabledPreferencesMenu(true);
    click(button("Preferences\u2026"));
    JDialog editor = dialog("DVArchive Properties");
    ((JTextArea)find(editor, JTextArea.class, null)).setText("archive.dir=/tmp/shows\nreplay.port=80");
    click((AbstractButton)find(editor, AbstractButton.class, "OK"));
    // The write happens on the event thread after the click, so the store is polled. A missing or
    // half-written file throws, and await tries again.
    Properties saved = await(() -> {
      Properties properties = new Properties();
      try (InputStream in = new FileInputStream(store)) {
        properties.loadFromXML(in);
      }
      return properties;
    });
    assertEquals("/tmp/shows", saved.getProperty("archive.dir"));
    assertEquals("80", saved.getProperty("replay.port"));

    // Once the main window is disposed, Preferences must show an error instead of the editor.
    dvaMainFrame.getRootFrame().dispose();
    click(button("Preferences\u2026"));
    assertEquals("Please open Preferences when you are at the DVArchive main window.\n",
                 texts(dialog("Preferences Error")));
  }

  @Test
  public void propertiesCancelKeepsStoreAndBadStoreIsReported() throws Exception {
    File store = folder.newFile("store.xml");
    Properties stored = new Properties();
    stored.setProperty("a", "1");
    try (OutputStream out = new FileOutputStream(store)) {
      stored.storeToXML(out, null);
    }
    DVArchive.main(new String[] {"--store", store.getPath()});
    AbstractButton properties = dvaMainFrame.getRootFrame().getJMenuBar().getMenu(0).getItem(0);
    // Runs twice to show that Cancel writes nothing: the second round still reads a=1, not the b=2
    // typed in the first.
    for (int i=0;i<2;i++) {
      click(properties);
      JDialog editor = dialog("DVArchive Properties");
      JTextArea text = (JTextArea)find(editor, JTextArea.class, null);
      assertEquals("a=1\n", text.getText());
      text.setText("b=2");
      click((AbstractButton)find(editor, AbstractButton.class, "Cancel"));
      // Waits for the editor to close, so the next round's dialog call can't find the old one.
      await(() -> editor.isShowing() ? null : editor);
    }
    // Plain text is not valid XML, so loadFromXML throws, and the error dialog reuses the editor's
    // title.
    Files.write(store.toPath(), "a=1".getBytes());
    click(properties);
    assertTrue(texts(dialog("DVArchive Properties")).startsWith("The store " + store + " cannot be used:\n"));
  }

  /*********************************************************************************
   * Runs MacChild in a JVM of its own; asserts its exit status and returns its output
   ********************************************************************************/
  private String child(final int status, final String classVersion, final String waitMillis) throws Exception {
    File out = folder.newFile();
    // Starts the same java and class path with the temporary folder as user.home. Error output is
    // merged into the output, and both go to a file, so the child can't stall on a full pipe.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Duser.home=" + folder.getRoot(), "-cp", System.getProperty("java.class.path"),
        "MacChild", classVersion, waitMillis).redirectErrorStream(true).redirectOutput(out).start();
    process.waitFor();
    String output = new String(Files.readAllBytes(out.toPath()));
    // The output serves as the assertion message, so a wrong status shows what the child printed.
    assertEquals(output, status, process.exitValue());
    return output;
  }

  /*********************************************************************************
   * Calls until it gives a value without throwing, for 5 seconds at most
   ********************************************************************************/
  static <T> T await(final Callable<T> call) throws Exception {
    // 50 tries 100 ms apart make the 5 seconds; a null result and an exception both count as not
    // yet.
    for (int i=0;i<50;i++) {
      try {
        T value = call.call();
        if (value != null) {
          return value;
        }
      } catch (Exception e) {}
      Thread.sleep(100);
    }
    throw new AssertionError("nothing came in 5 seconds");
  }

  /**
   * Takes the first showing JDialog with exactly this title, in the order Window.getWindows gives.
   */
  static JDialog dialog(final String title) throws Exception {
    return await(() -> {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing() && ((JDialog)window).getTitle().equals(title)) {
          return (JDialog)window;
        }
      }
      return null;
    });
  }

  /**
   * Searches every showing window, so when two windows have a button with the same text, whichever
   * comes first wins.
   */
  static AbstractButton button(final String text) throws Exception {
    return await(() -> {
      for (Window window : Window.getWindows()) {
        Component button = window.isShowing() ? find(window, AbstractButton.class, text) : null;
        if (button != null) {
          return (AbstractButton)button;
        }
      }
      return null;
    });
  }

  /*********************************************************************************
   * Clicks on the event thread, where a dialog it opens may wait
   ********************************************************************************/
  static void click(final AbstractButton button) {
    EventQueue.invokeLater(() -> button.doClick());
  }

  /*********************************************************************************
   * @return	the first component of the type in the container, with the text unless it is null
   ********************************************************************************/
  static Component find(final Container container, final Class type, final String text) {
    Component[] parts = container.getComponents();
    for (int i=0;i<parts.length;i++) {
      // A text matches only buttons, so with a text given a JTextArea never matches. The search is
      // depth first, and a component is checked before its children.
      if (type.isInstance(parts[i])
          && (text == null || parts[i] instanceof AbstractButton && text.equals(((AbstractButton)parts[i]).getText()))) {
        return parts[i];
      }
      Component part = parts[i] instanceof Container ? find((Container)parts[i], type, text) : null;
      if (part != null) {
        return part;
      }
    }
    return null;
  }

  /*********************************************************************************
   * @return	the texts of the labels in the container, each ending a line
   ********************************************************************************/
  static String texts(final Container container) {
    String texts = "";
    Component[] parts = container.getComponents();
    for (int i=0;i<parts.length;i++) {
      // A label with text ends the descent there; anything else with children is searched, in
      // component order.
      String text = parts[i] instanceof JLabel ? ((JLabel)parts[i]).getText() : null;
      if (text != null && !text.isEmpty()) {
        texts += text + "\n";
      } else if (parts[i] instanceof Container) {
        texts += texts((Container)parts[i]);
      }
    }
    return texts;
  }
}
