/*
 * Shows an error in a modal JOptionPane dialog with the error icon. The call blocks until the user
 * closes it, and a null parent puts the dialog in the middle of the screen.
 */
package dvarchive.ReplayUI.Util;

import java.awt.Component;

import javax.swing.JOptionPane;

/***********************************************************************************
 * DVArchive dialogs
***********************************************************************************/
public class UIUtils {

  /*********************************************************************************
   * Shows a modal error message
   * @param parent	the window it shows over, or null
   * @param message	the error
   * @param title	the dialog's title
   ********************************************************************************/
  public static void showError(final Component parent, final String message, final String title) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }
}
