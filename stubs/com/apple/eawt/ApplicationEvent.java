// Stand-in for Mac OS X's com.apple.eawt.ApplicationEvent, which only Mac OS X's Java holds.
package com.apple.eawt;

import java.util.EventObject;

/***********************************************************************************
 * One choice of the application menu, which a listener may mark handled
***********************************************************************************/
public class ApplicationEvent extends EventObject {
  private boolean handled = false;

  public ApplicationEvent(final Object source) {
    super(source);
  }

  public boolean isHandled() {
    return handled;
  }

  public void setHandled(final boolean handled) {
    this.handled = handled;
  }
}
