package org.brametro.tools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Helpers for top level windows.
 */
public class WindowToolbox {

  private static final String ESC_ACTION = "WindowToolbox.ESC";

  private WindowToolbox() {
  }

  /**
   * Center the window on the screen, keeping its size.
   */
  public static void centerWindowOnScreen(Window window) {
    window.setLocationRelativeTo(null);
  }

  /**
   * ESC closes the window (a JFrame or a JDialog) the way its close box does : the window gets a
   * WINDOW_CLOSING event, so its default close operation and its listeners act.
   */
  public static void addESCHandler(final Window window) {
    JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESC_ACTION);
    rootPane.getActionMap().put(ESC_ACTION, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      }
    });
  }
}
