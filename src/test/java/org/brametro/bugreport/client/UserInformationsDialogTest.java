/*
 * Shows UserInformationsDialog with no owner over the shared Preferences and checks three
 * outcomes. OK stores the raw field texts and the no-more-prompt choice in the preferences, while
 * getResult() returns trimmed name and email and the comment untouched. Clear empties all three
 * fields. Escape disposes the dialog, leaving getResult() null and the stored name unchanged.
 */
package org.brametro.bugreport.client;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;

import org.brametro.bugreport.VoluntaryInformations;

/**
 * The user information dialog shown modally, as the error handler shows it.
 */
public class UserInformationsDialogTest extends TestCase {

  private final TestWindows.Preferences preferences = new TestWindows.Preferences();
  private UserInformationsDialog dialog;

  protected void setUp() throws Exception {
    TestWindows.onEdt(() -> dialog = new UserInformationsDialog(null, preferences));
    // A modal setVisible(true) blocks until the dialog closes, so it is posted with invokeLater;
    // invokeAndWait would not return until the test closed the dialog.
    SwingUtilities.invokeLater(() -> dialog.setVisible(true));
    assertTrue(TestWindows.waitFor(() -> dialog.isShowing()));
  }

  protected void tearDown() throws Exception {
    TestWindows.onEdt(() -> dialog.dispose());
  }

  private JTextComponent field(String name) {
    return (JTextComponent) TestWindows.find(dialog, name);
  }

  public void testOkStoresPreferencesAndReturnsTheInformations() throws Exception {
    assertEquals("Stored Name", field("JTextFieldName").getText());
    TestWindows.onEdt(() -> {
      // The leading and trailing spaces show where trimming happens: preferences keep them, the
      // result trims name and email, the comment keeps them.
      field("JTextFieldName").setText("  Jane Doe ");
      field("JTextFieldEmail").setText(" jane@mail.example ");
      field("JTextAreaComment").setText("  Crashed on save \n");
      ((JCheckBox) TestWindows.find(dialog, "JCheckBoxNoMorePrompt")).setSelected(true);
      ((JButton) TestWindows.find(dialog, "JButtonOk")).doClick();
    });
    // Waiting until the dialog no longer shows also lets the modal setVisible call from setUp
    // return.
    assertTrue(TestWindows.waitFor(() -> !dialog.isShowing()));

    assertEquals("  Jane Doe ", preferences.userName);
    assertEquals(" jane@mail.example ", preferences.userEmail);
    // Ticking the no-more-prompt box stores false for promptUser.
    assertFalse(preferences.promptUser);
    VoluntaryInformations result = dialog.getResult();
    assertEquals("Jane Doe", result.getName());
    assertEquals("jane@mail.example", result.getEmail());
    assertEquals("  Crashed on save \n", result.getComment());
  }

  public void testClearEmptiesTheFields() throws Exception {
    TestWindows.onEdt(() -> {
      field("JTextAreaComment").setText("comment");
      ((JButton) TestWindows.find(dialog, "JButtonClear")).doClick();
    });
    assertEquals("", field("JTextFieldName").getText());
    assertEquals("", field("JTextFieldEmail").getText());
    assertEquals("", field("JTextAreaComment").getText());
  }

  public void testEscapeDismissesWithNoResult() throws Exception {
    TestWindows.onEdt(() -> {
      JTextField name = (JTextField) field("JTextFieldName");
      // A raw KEY_PRESSED Escape is sent to the name field, as a real key press would be, instead
      // of calling a dialog method.
      name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE,
          KeyEvent.CHAR_UNDEFINED));
    });
    // Escape disposes rather than just hides, so the wait is on isDisplayable.
    assertTrue(TestWindows.waitFor(() -> !dialog.isDisplayable()));
    assertNull(dialog.getResult());
    assertEquals("Stored Name", preferences.userName);
  }
}
