package org.brametro.bugreport.client;

import java.awt.Component;
import java.awt.Container;
import java.util.function.BooleanSupplier;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * What the client tests share : preferences kept in fields, as an application keeps them, and
 * access to the components of a window by the names the dialogs give them.
 */
class TestWindows {

  static class Preferences implements ErrorHandlerDialog.ApplicationPreferences {
    String bugReportServerUrlStr = "http://localhost:9/bugs";
    boolean promptUser = true;
    String userName = "Stored Name";
    String userEmail = "stored@mail.example";

    public ImageIcon getApplicationIcon() {
      return null;
    }

    public String getBugReportServerUrlStr() {
      return bugReportServerUrlStr;
    }

    public boolean retrievePromptUser() {
      return promptUser;
    }

    public void storePromptUser(boolean b) {
      promptUser = b;
    }

    public String retrieveUserName() {
      return userName;
    }

    public void storeUserName(String userName) {
      this.userName = userName;
    }

    public String retrieveUserEmail() {
      return userEmail;
    }

    public void storeUserEmail(String userEmail) {
      this.userEmail = userEmail;
    }
  }

  /**
   * @return the component of that name in the container, or null
   */
  static Component find(Container container, String name) {
    for (Component child : container.getComponents()) {
      if (name.equals(child.getName()))
        return child;
      if (child instanceof Container) {
        Component found = find((Container) child, name);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Run on the event dispatch thread and wait for it, so that what was queued before has run too.
   */
  static void onEdt(Runnable runnable) throws Exception {
    SwingUtilities.invokeAndWait(runnable);
  }

  /**
   * Wait up to 10 s for the condition, checked on the event dispatch thread.
   */
  static boolean waitFor(final BooleanSupplier condition) throws Exception {
    final boolean[] met = new boolean[1];
    for (int i = 0; i < 100 && !met[0]; i++) {
      onEdt(() -> met[0] = condition.getAsBoolean());
      if (!met[0])
        Thread.sleep(100);
    }
    return met[0];
  }
}
