/*
 * Collects optional reporter details (name, email and a free-text comment) for a bug report in a
 * modal dialog, pre-filled from and written back to an application-preferences object. The
 * constructor stores the preferences and runs initialize, which builds the component tree through
 * lazy getters and copies any saved name and email into the fields. The three buttons share one
 * listener that dispatches on the event source. Ok saves the entries and a prompt flag, builds the
 * result object and disposes the dialog. Callers show the dialog, which blocks while it is modal,
 * then read getResult, which stays null unless Ok completed.
 */
package org.brametro.bugreport.client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.brametro.bugreport.VoluntaryInformations;
import org.brametro.tools.WindowToolbox;

public class UserInformationsDialog extends JDialog {

  private JButton jButtonClear = null;
  private JButton jButtonOk = null;
  private JButton jButtonPrivacy = null;
  private JCheckBox jCheckBoxNoMorePrompt = null;
  private JPanel jDialogContentPane = null;
  private JLabel jLabelComment = null;
  private JLabel jLabelEmail = null;
  private JLabel jLabelName = null;
  private JPanel jPanelActions = null;
  private JPanel jPanelCenter = null;
  private JScrollPane jScrollPaneComment = null;
  private JTextArea jTextAreaComment = null;
  private JTextArea jTextAreaIntro = null;
  private JTextField jTextFieldEmail = null;
  private JTextField jTextFieldName = null;

  /**
   * Stays null when the dialog is closed any way other than a successful Ok, so callers must treat
   * null as "user gave nothing".
   */
  private VoluntaryInformations result = null;

  /**
   * Supplies the pre-filled name and email and receives the values saved on Ok; it is final and
   * checked for null in the constructor.
   */
  private final ErrorHandlerDialog.ApplicationPreferences applicationPreferencesImpl;

  /**
   * One listener is shared by the three buttons, since each button getter registers this same
   * instance, so it must tell the buttons apart by source.
   */
  private class EventHandler implements ActionListener {
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
       // Sources are compared by identity with the cached buttons; once built, each getter returns
       // the existing instance, so no new button is created here.
       if (e.getSource() == UserInformationsDialog.this.getJButtonPrivacy())
         onButtonPrivacy();
       if (e.getSource() == UserInformationsDialog.this.getJButtonOk())
         onButtonOk();
       if (e.getSource() == UserInformationsDialog.this.getJButtonClear())
         onButtonClear();
    }
  }

  /**
   * Field initializers run before the constructor body, so this handler already exists when
   * initialize attaches it to the buttons.
   */
  private final EventHandler eventHandler = new EventHandler();

  /**
   * The owner may be null, as main shows; application-modal means a setVisible(true) call on this
   * dialog blocks until it is hidden or disposed.
   */
  public UserInformationsDialog(Frame owner, ErrorHandlerDialog.ApplicationPreferences applicationPreferencesImpl) {
    super(owner, Dialog.ModalityType.APPLICATION_MODAL);

    // Checked before initialize, which reads the saved name and email from this object; the
    // exception is thrown outside any catch, so it reaches the caller.
    if (applicationPreferencesImpl == null)
      throw new IllegalArgumentException("applicationPreferencesImpl can't be null");

    this.applicationPreferencesImpl = applicationPreferencesImpl;

    initialize();
  }

  /**
   * Meaningful only after the dialog has been shown and closed; returns null if Ok never
   * completed.
   */
  public VoluntaryInformations getResult() {
    return result;
  }

  /**
   * Only the three text inputs are emptied; the checkbox and any earlier result are left as they
   * are.
   */
  private void onButtonClear() {
    try {
      getJTextFieldName().setText("");
      getJTextFieldEmail().setText("");
      getJTextAreaComment().setText("");
    } catch (Throwable t) {
      handleException(t);
    }
  }

  /**
   * Preferences receive the raw field text, while the result gets the name and email trimmed, so "
   * abc " is saved as typed but reported as "abc"; the comment is taken as typed.
   */
  private void onButtonOk() {
    try {
      applicationPreferencesImpl.storeUserName(getJTextFieldName().getText());
      applicationPreferencesImpl.storeUserEmail(getJTextFieldEmail().getText());
      // The checkbox asks not to be prompted again, so its value is inverted: ticked stores false
      // and unticked stores true.
      applicationPreferencesImpl.storePromptUser(!getJCheckBoxNoMorePrompt().isSelected());

      // A new object is built on every successful Ok, replacing any earlier one.
      result = new VoluntaryInformations();
      result.setName(getJTextFieldName().getText().trim());
      result.setEmail(getJTextFieldEmail().getText().trim());
      result.setComment(getJTextAreaComment().getText());

      // Disposing ends the caller's modal wait. If an earlier step throws, the exception is logged
      // and the dialog stays open, so this line runs only when all stores and setters succeeded.
      dispose();
    } catch (Throwable t) {
      handleException(t);
    }
  }

  private void onButtonPrivacy() {
    try {
      final String message =
              "You can provide more information on you and problem you encounter.\n\n" +
              "These informations allow Acme to contact you if the problem which you found is not\n" +
              "easily reproducible or to inform you when a version correcting it will be available.\n\n" +
              "These informations will not be employed for another thing,\n" +
              "in particular your email will not be inserted in a Web page.";

      // Parented to this dialog so the message box is modal over it and uses the same title;
      // nothing is stored.
      JOptionPane.showMessageDialog(
              this,
              message,
              getTitle(),
              JOptionPane.INFORMATION_MESSAGE
              );
    } catch (Throwable t) {
      handleException(t);
    }
  }

  /**
   * Any failure during set-up is caught and logged, which can leave a partly built dialog instead
   * of failing construction.
   */
  private void initialize() {
    try {
      setName("UserInformationsDialog");
      setTitle("Bug report"); // NOI18N
      // Closing from the window frame disposes without touching result, so getResult returns null
      // afterwards.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(519, 302);
      setContentPane(getJDialogContentPane());

      WindowToolbox.centerWindowOnScreen(this);
      WindowToolbox.addESCHandler(this);

      // Reads the field directly rather than through getJButtonOk. It is already set because
      // setContentPane above built the action panel, so pressing Enter in a text field triggers
      // Ok.
      getRootPane().setDefaultButton(jButtonOk);

      // Saved values are copied only when non-null; a null leaves the field empty.
      final String userName = applicationPreferencesImpl.retrieveUserName();
      if (userName != null)
        getJTextFieldName().setText(userName);

      final String userEmail = applicationPreferencesImpl.retrieveUserEmail();
      if (userEmail != null)
        getJTextFieldEmail().setText(userEmail);

    } catch (Throwable t) {
      handleException(t);
    }
  }

  /**
   * Every catch block in this class ends here: the exception is printed to standard output and
   * swallowed, so callers never see it.
   */
  private void handleException(Throwable exception) {
    System.out.println("--------- UNCAUGHT EXCEPTION ---------");
    exception.printStackTrace(System.out);
  }

  /**
   * Each component getter follows the same pattern: it builds and configures the component once
   * while the field is null, then returns the cached instance.
   */
  private JPanel getJDialogContentPane() {
    if (jDialogContentPane == null) {
      try {
        jDialogContentPane = new JPanel();
        jDialogContentPane.setName("JDialogContentPane");
        jDialogContentPane.setLayout(new BorderLayout());

        // The field was assigned above, so these self-calls return the same panel instead of
        // recursing.
        getJDialogContentPane().add(getJPanelCenter(), BorderLayout.CENTER);
        getJDialogContentPane().add(getJPanelActions(), BorderLayout.SOUTH);
      } catch (Throwable t) {
        handleException(t);
      }
    }

    return jDialogContentPane;
  }

  /**
   * Lays out a three-column grid. Row 0 holds the intro text over columns 0 and 1 plus the privacy
   * button in column 2. Rows 1 and 2 pair a label in column 0 with a field spanning columns 1 and
   * 2. Rows 3 and 4 span all three columns for the comment label and its scroll pane.
   */
  private JPanel getJPanelCenter() {
    if (jPanelCenter == null) {
      try {
        jPanelCenter = new JPanel(new GridBagLayout());
        jPanelCenter.setName("JPanelCenter");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJTextAreaIntro(), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJButtonPrivacy(), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJLabelName(), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJTextFieldName(), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJLabelEmail(), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJTextFieldEmail(), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJLabelComment(), gbc);

        // Only this cell has a vertical weight, so when the dialog is resized all extra height
        // goes to the comment area while the other rows keep their preferred height.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(4, 4, 4, 4);
        getJPanelCenter().add(getJScrollPaneComment(), gbc);
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jPanelCenter;
  }

  /**
   * Read-only and transparent so it reads as a two-line label while still honouring the embedded
   * line break.
   */
  private JTextArea getJTextAreaIntro() {
    if (jTextAreaIntro == null) {
      try {
        jTextAreaIntro = new JTextArea();
        jTextAreaIntro.setName("JTextAreaIntro");
        jTextAreaIntro.setOpaque(false);
        jTextAreaIntro.setText(
            "All these informations are optional, \n" +
            "leaves field blanks if you wish.");
        jTextAreaIntro.setEditable(false);
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jTextAreaIntro;
  }

  private JButton getJButtonPrivacy() {
    if (jButtonPrivacy == null) {
      try {
        jButtonPrivacy = new JButton();
        jButtonPrivacy.setName("JButtonPrivacy");
        jButtonPrivacy.setText("About privacy...");
        jButtonPrivacy.addActionListener(eventHandler);
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jButtonPrivacy;
  }

  private JLabel getJLabelName() {
    if (jLabelName == null) {
      try {
        jLabelName = new JLabel();
        jLabelName.setName("JLabelName");
        jLabelName.setText("Your name :");
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jLabelName;
  }

  private JTextField getJTextFieldName() {
    if (jTextFieldName == null) {
      try {
        jTextFieldName = new JTextField();
        jTextFieldName.setName("JTextFieldName");
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jTextFieldName;
  }

  private JLabel getJLabelEmail() {
    if (jLabelEmail == null) {
      try {
        jLabelEmail = new JLabel();
        jLabelEmail.setName("JLabelEmail");
        jLabelEmail.setText("Your email :");
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jLabelEmail;
  }

  private JTextField getJTextFieldEmail() {
    if (jTextFieldEmail == null) {
      try {
        jTextFieldEmail = new JTextField();
        jTextFieldEmail.setName("JTextFieldEmail");
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jTextFieldEmail;
  }

  private JLabel getJLabelComment() {
    if (jLabelComment == null) {
      try {
        jLabelComment = new JLabel();
        jLabelComment.setName("JLabelComment");
        jLabelComment.setText("Additional comment (free text)");
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jLabelComment;
  }

  /**
   * The comment text area becomes the viewport view, so long comments scroll instead of stretching
   * the layout.
   */
  private JScrollPane getJScrollPaneComment() {
    if (jScrollPaneComment == null) {
      try {
        jScrollPaneComment = new JScrollPane();
        jScrollPaneComment.setName("JScrollPaneComment");
        jScrollPaneComment.setViewportView(getJTextAreaComment());
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jScrollPaneComment;
  }

  private JTextArea getJTextAreaComment() {
    if (jTextAreaComment == null) {
      try {
        jTextAreaComment = new JTextArea();
        jTextAreaComment.setName("JTextAreaComment");
        jTextAreaComment.setBounds(0, 0, 418, 79);
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jTextAreaComment;
  }

  /**
   * FlowLayout keeps the checkbox, Clear and Ok in that order, centred along the bottom edge.
   */
  private JPanel getJPanelActions() {
    if (jPanelActions == null) {
      try {
        jPanelActions = new JPanel();
        jPanelActions.setName("JPanelActions");

        jPanelActions.setLayout(new FlowLayout());

        jPanelActions.add(getJCheckBoxNoMorePrompt());
        jPanelActions.add(getJButtonClear());
        jPanelActions.add(getJButtonOk());
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jPanelActions;
  }

  private JCheckBox getJCheckBoxNoMorePrompt() {
    if (jCheckBoxNoMorePrompt == null) {
      try {
        jCheckBoxNoMorePrompt = new JCheckBox();
        jCheckBoxNoMorePrompt.setName("JCheckBoxNoMorePrompt");
        jCheckBoxNoMorePrompt.setText("don't prompt again");
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jCheckBoxNoMorePrompt;
  }

  private JButton getJButtonClear() {
    if (jButtonClear == null) {
      try {
        jButtonClear = new JButton();
        jButtonClear.setName("JButtonClear");
        jButtonClear.setText("Clear");
        jButtonClear.addActionListener(eventHandler);
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jButtonClear;
  }

  private JButton getJButtonOk() {
    if (jButtonOk == null) {
      try {
        jButtonOk = new JButton();
        jButtonOk.setName("JButtonOk");
        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(eventHandler);
      } catch (Throwable t) {
        handleException(t);
      }
    }
    return jButtonOk;
  }

  /**
   * Runs the dialog on its own with a preferences stub that returns fixed values and ignores every
   * store, so the fields open pre-filled and nothing is saved.
   */
  public static void main(String[] args) {
    try {
      final ErrorHandlerDialog.ApplicationPreferences emptyAppPrefImpl = new ErrorHandlerDialog.ApplicationPreferences() {
        public ImageIcon getApplicationIcon() {
          return null;
        }
        public String getBugReportServerUrlStr() {
          return "http://reports.example/bugreport";
        }
        public boolean retrievePromptUser() {
          return true;
        }
        public void storePromptUser(boolean promptUser) {
        }
        public String retrieveUserName() {
          return "Me";
        }
        public void storeUserName(String userName) {
        }
        public String retrieveUserEmail() {
          return "me@mail.example";
        }
        public void storeUserEmail(String email) {
        }
      };

    UserInformationsDialog aUserInformationsDialog = new UserInformationsDialog(
      null, emptyAppPrefImpl);
      aUserInformationsDialog.setModal(true);
      // Ends the process when the frame's close button is used; this listener runs alongside the
      // dispose-on-close behaviour set in initialize.
      aUserInformationsDialog.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          System.exit(0);
        }
      });
      // Grows the window by its border so the content area gets the full earlier size; for
      // example, insets of 30 at the top and 8 on the other sides turn 519 by 302 into 535 by 340.
      Insets insets = aUserInformationsDialog.getInsets();
      aUserInformationsDialog.setSize(aUserInformationsDialog.getWidth() + insets.left + insets.right, aUserInformationsDialog.getHeight() + insets.top + insets.bottom);
      aUserInformationsDialog.setVisible(true);
    } catch (Throwable exception) {
      System.err.println("Exception occurred in main() of javax.swing.JDialog");
      exception.printStackTrace(System.out);
    }
  }
}
