// Stand-in for Mac OS X's com.apple.eawt.Application, which only Mac OS X's Java holds: a small
// window stands for the Mac's application menu.
package com.apple.eawt;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

/***********************************************************************************
 * The application menu: About, Preferences… and Quit
***********************************************************************************/
public class Application {
  private static final int ABOUT = 0, PREFERENCES = 1, QUIT = 2;
  private final Vector listeners = new Vector();
  private final JButton preferences = new JButton("Preferences\u2026");

  /*********************************************************************************
   * Shows the menu window, with Preferences… disabled
   ********************************************************************************/
  public Application() {
    JFrame menu = new JFrame("Application menu");
    menu.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    menu.getContentPane().setLayout(new FlowLayout());
    addEntry(menu, new JButton("About"), ABOUT);
    addEntry(menu, preferences, PREFERENCES);
    addEntry(menu, new JButton("Quit"), QUIT);
    preferences.setEnabled(false);
    menu.pack();
    menu.setVisible(true);
  }

  private void addEntry(final JFrame menu, final JButton button, final int entry) {
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        choose(entry);
      }
    });
    menu.getContentPane().add(button);
  }

  /*********************************************************************************
   * Hands a chosen entry to each listener; a Quit marked handled ends the process
   ********************************************************************************/
  private void choose(final int entry) {
    ApplicationEvent event = new ApplicationEvent(this);
    for (int i = 0; i < listeners.size(); i++) {
      ApplicationListener listener = (ApplicationListener)listeners.get(i);
      if (entry == ABOUT) {
        listener.handleAbout(event);
      } else if (entry == PREFERENCES) {
        listener.handlePreferences(event);
      } else {
        listener.handleQuit(event);
      }
    }
    // Only Quit reads the handled flag; an unhandled About shows nothing in this stub, unlike
    // Apple's class, which then shows its default About box.
    if (entry == QUIT && event.isHandled()) {
      System.exit(0);
    }
  }

  public void addApplicationListener(final ApplicationListener listener) {
    listeners.add(listener);
  }

  public void setEnabledPreferencesMenu(final boolean enabled) {
    preferences.setEnabled(enabled);
  }
}
