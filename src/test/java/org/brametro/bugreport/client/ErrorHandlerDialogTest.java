/*
 * Drives ErrorHandlerDialog through its ErrorHandler methods and its buttons, building and
 * pressing them on the event dispatch thread through TestWindows, with preferences kept in plain
 * fields. Problems reported before anyone acts are queued: the title counts them, the
 * "JButtonNextClose" button reads Next until the last problem, and the text pane shows title,
 * message, versions, stack trace and execution trace. The last test starts a local BugReportServer
 * on a free port. It checks that sending carries the problem and the stored user identity there,
 * and that the server's answer appears in an option pane.
 */
package org.brametro.bugreport.client;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import junit.framework.TestCase;

import org.brametro.bugreport.BugReport;
import org.brametro.bugreport.server.BugReportServer;
import org.brametro.tools.JavaInfo;

/**
 * The error handler window as an application uses it : problems come in through ErrorHandler and
 * the user goes through them with the buttons.
 */
public class ErrorHandlerDialogTest extends TestCase {

  /**
   * JUnit 3 makes a new instance for each test method, so a preference changed in one test does
   * not reach the next.
   */
  private final TestWindows.Preferences preferences = new TestWindows.Preferences();
  private ErrorHandlerDialog dialog;

  protected void setUp() throws Exception {
    TestWindows.onEdt(() -> dialog = new ErrorHandlerDialog("App", "1.0", preferences));
  }

  protected void tearDown() throws Exception {
    TestWindows.onEdt(() -> dialog.dispose());
  }

  private String shownText() {
    return ((JTextPane) TestWindows.find(dialog, "JTextPane")).getText();
  }

  private void press(final String buttonName) throws Exception {
    TestWindows.onEdt(() -> ((JButton) TestWindows.find(dialog, buttonName)).doClick());
  }

  private String buttonText(String buttonName) {
    return ((JButton) TestWindows.find(dialog, buttonName)).getText();
  }

  public void testProblemsAreQueuedAndShownOneAtATime() throws Exception {
    dialog.catchError(new IllegalStateException("first"));
    dialog.catchError(new ClassCastException("second"));
    // Waiting for an empty runnable lets any work that catchError posted to the event dispatch
    // thread run before the checks.
    TestWindows.onEdt(() -> { });

    assertTrue(dialog.isVisible());
    // With two problems queued the title reads "App : 2 errors"; after Next only one remains, so
    // the title becomes "App error" and the button turns to Close.
    assertEquals("App : 2 errors", dialog.getTitle());
    assertEquals("Next", buttonText("JButtonNextClose"));
    assertTrue(shownText().startsWith("java.lang.IllegalStateException\nfirst\n"));

    press("JButtonNextClose");
    assertEquals("App error", dialog.getTitle());
    assertEquals("Close", buttonText("JButtonNextClose"));
    assertTrue(shownText().startsWith("java.lang.ClassCastException\nsecond\n"));

    // Close on the last problem hides the dialog.
    press("JButtonNextClose");
    assertFalse(dialog.isVisible());
  }

  public void testShownTextHoldsVersionsAndExecutionTrace() throws Exception {
    dialog.catchError(new IllegalStateException("cannot save"));
    TestWindows.onEdt(() -> { });

    String text = shownText();
    // The versions block holds the name and version given to the constructor, followed by the
    // three JavaInfo strings, one per line.
    assertTrue(text.contains("Versions :\nApp 1.0\n" + JavaInfo.getJavaString() + "\n" + JavaInfo.getOSString() + "\n"
        + JavaInfo.getVirtualMachineString() + "\n"));
    assertTrue(text.contains("Stack trace :\njava.lang.IllegalStateException: cannot save\n"));
    // (?s) lets .* cross line ends; the execution trace must hold a USER-category ERROR event
    // naming catchError and the throwable's class and message.
    assertTrue(text, text.matches("(?s).*Execution trace :\n.*\\[USER\\] ERROR - catchError:java.lang.IllegalStateException: cannot save\n.*"));
  }

  public void testAssertionFailedShowsItsMessage() throws Exception {
    // The stack trace argument is shown as given, not built from a throwable.
    dialog.assertionFailed("at Some.place()", "x must be positive");
    TestWindows.onEdt(() -> { });

    assertTrue(shownText().startsWith("Assertion failed !\nx must be positive\n"));
    assertTrue(shownText().contains("Stack trace :\nat Some.place()"));
  }

  public void testSendBugReportCarriesTheProblemToTheServer() throws Exception {
    // Port 0 lets the system pick a free port, which getPort() then reads back.
    BugReportServer server = new BugReportServer(0);
    try {
      preferences.bugReportServerUrlStr = "http://localhost:" + server.getPort() + "/bugs";
      // With promptUser false, the stored name and email are what the server receives, as the
      // assertions below check.
      preferences.promptUser = false;
      dialog.catchError(new IllegalStateException("cannot save"));
      TestWindows.onEdt(() -> { });

      press("JButtonSendBugReport");
      // Sending takes the only problem off the queue, and that hides the dialog.
      assertFalse("the problem has left the queue", dialog.isVisible());

      // Waits up to 10 seconds for the posted report; if none arrives, the null fails on the next
      // line.
      BugReport received = server.takeReport(10);
      assertEquals("App", received.getApplication().getName());
      assertEquals("java.lang.IllegalStateException", received.getProblemInfos().getTitle());
      assertEquals("cannot save", received.getProblemInfos().getMessage());
      assertEquals("Stored Name", received.getVoluntaryInfos().getName());
      assertEquals("stored@mail.example", received.getVoluntaryInfos().getEmail());

      // The server's answer is shown in a message box.
      final JDialog[] answer = new JDialog[1];
      // The answer box shows up asynchronously, so every open dialog is polled for the
      // "OptionPane.label" component that holds a JOptionPane's message.
      assertTrue(TestWindows.waitFor(() -> {
        for (Window window : Window.getWindows())
          if (window.isShowing() && window instanceof JDialog
              && TestWindows.find(window, "OptionPane.label") != null)
            answer[0] = (JDialog) window;
        return answer[0] != null;
      }));
      JOptionPane optionPane = (JOptionPane) answer[0].getContentPane().getComponent(0);
      assertTrue(String.valueOf(optionPane.getMessage()).startsWith("Bug report \"java.lang.IllegalStateException\" received from Stored Name"));
      TestWindows.onEdt(() -> answer[0].dispose());
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop();
    }
  }
}
