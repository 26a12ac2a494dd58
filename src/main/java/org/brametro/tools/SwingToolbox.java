package org.brametro.tools;

import java.awt.Component;
import java.awt.Container;

/**
 * Helpers for Swing components.
 */
public class SwingToolbox {

  private SwingToolbox() {
  }

  /**
   * Print the component tree on System.out, one component a line, indented by depth, with its
   * name, size, preferred size and minimum size.
   */
  public static void dumpSizesTree(Component component) {
    dumpSizesTree(component, "");
  }

  private static void dumpSizesTree(Component component, String indent) {
    System.out.println(indent + component.getName() + " (" + component.getClass().getSimpleName() + ")"
        + " size=" + component.getWidth() + "x" + component.getHeight()
        + " preferred=" + component.getPreferredSize().width + "x" + component.getPreferredSize().height
        + " minimum=" + component.getMinimumSize().width + "x" + component.getMinimumSize().height);
    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents())
        dumpSizesTree(child, indent + "  ");
    }
  }
}
