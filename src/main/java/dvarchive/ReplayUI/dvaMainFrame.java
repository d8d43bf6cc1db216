/*
 * Builds the program's main window, whose File menu edits the preferences store and shows the
 * About dialog. The last window built is kept in a static field that other code reads through
 * getRootFrame. Closing the window does not dispose it here; the close goes through
 * dvArchive.shutdownAndExit, which disposes it and exits. The preferences live in an XML
 * properties file but are edited as plain name=value text: editProperties loads the XML, renders
 * it with Properties.store, parses the edited text back, and rewrites the XML only on OK.
 */
package dvarchive.ReplayUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dvarchive.dvArchive;
import dvarchive.ReplayUI.Util.UIUtils;

/***********************************************************************************
 * DVArchive main window <br> <br>
 *  Its first menu edits the preferences in the store and shows the About dialog.
***********************************************************************************/
public class dvaMainFrame extends JFrame {
  /**
   * Set only at the end of the constructor, after the window is visible, so getRootFrame gives
   * null until then; a frame built later replaces it.
   */
  private static dvaMainFrame rootFrame = null;
  private final File store;
  private final String jvmVersion;

  /*********************************************************************************
   * Opens the main window
   * @param store	the xml file of the preferences
   * @param jvmVersion	the Java version in force
   ********************************************************************************/
  public dvaMainFrame(final File store, final String jvmVersion) {
    super("DVArchive");
    this.store = store;
    this.jvmVersion = jvmVersion;
    JMenu menu = new JMenu("File");
    menu.add(new JMenuItem("DVArchive Properties ...")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editProperties();
      }
    });
    menu.add(new JMenuItem("About DVArchive")).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showAboutDialog();
      }
    });
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(menu);
    setJMenuBar(menuBar);
    // The close box does nothing by itself. The listener hands the close to the application, which
    // disposes this frame and exits with status 0. This needs dvArchive.main to have run, since
    // getDVArchive gives null before that.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dvArchive.getDVArchive().shutdownAndExit(false);
      }
    });
    setSize(480, 320);
    setLocationRelativeTo(null);
    setVisible(true);
    rootFrame = this;
  }

  /*********************************************************************************
   * @return	the main window while it is open, else null
   ********************************************************************************/
  public static dvaMainFrame getRootFrame() {
    // isDisplayable turns false once the frame is disposed, so a closed window counts as absent
    // even though the field still holds it.
    return rootFrame != null && rootFrame.isDisplayable() ? rootFrame : null;
  }

  /*********************************************************************************
   * Shows the program's name, the Java version in force and the store
   ********************************************************************************/
  public void showAboutDialog() {
    JOptionPane.showMessageDialog(this, "DVArchive\nJava version: " + jvmVersion +
                                  "\nStore: " + store.getAbsolutePath(),
                                  "About DVArchive", JOptionPane.INFORMATION_MESSAGE);
  }

  /*********************************************************************************
   * Edits the store's preferences as name=value lines; OK writes them back
   ********************************************************************************/
  private void editProperties() {
    try {
      Properties properties = new Properties();
      // A missing store is not an error: the editor opens empty, and OK creates the file.
      if (store.exists()) {
        try (InputStream in = new FileInputStream(store)) {
          properties.loadFromXML(in);
        }
      }
      StringWriter writer = new StringWriter();
      properties.store(writer, null);
      // Properties keeps no key order, so the lines come out in no fixed order, not the order of
      // the file.
      String lines = writer.toString();
      // store begins with a line of its own that holds the date
      JTextArea text = new JTextArea(lines.substring(lines.indexOf('\n') + 1), 15, 40);
      // Anything but OK, including closing the dialog, leaves the store untouched.
      if (JOptionPane.showConfirmDialog(this, new JScrollPane(text), "DVArchive Properties",
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
        return;
      }
      // A fresh Properties drops from the store any keys the user deleted from the text, rather
      // than merging them back in.
      properties = new Properties();
      properties.load(new StringReader(text.getText()));
      // getAbsoluteFile is needed because a bare name such as DVArchive.xml has no parent, so
      // getParentFile would give null. The result of mkdirs is not checked; a folder that can't be
      // made shows up as the open failing below.
      store.getAbsoluteFile().getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(store)) {
        properties.storeToXML(out, null);
      }
    } catch (IOException e) {
      // Read, parse and write failures all end here. For example, a store that holds plain text
      // such as a=1 makes loadFromXML throw, and the editor never opens.
      UIUtils.showError(this, "The store " + store.getAbsolutePath() + " cannot be used:\n" + e,
                        "DVArchive Properties");
    }
  }
}
