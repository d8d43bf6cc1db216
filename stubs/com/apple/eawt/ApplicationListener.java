// Stand-in for Mac OS X's com.apple.eawt.ApplicationListener, which only Mac OS X's Java holds.
package com.apple.eawt;

import java.util.EventListener;

/***********************************************************************************
 * Receives the choices of the application menu
***********************************************************************************/
public interface ApplicationListener extends EventListener {
  void handleAbout(ApplicationEvent ae);
  void handleOpenApplication(ApplicationEvent ae);
  void handleOpenFile(ApplicationEvent ae);
  void handlePreferences(ApplicationEvent ae);
  void handlePrintFile(ApplicationEvent ae);
  void handleQuit(ApplicationEvent ae);
  void handleReOpenApplication(ApplicationEvent ae);
}
