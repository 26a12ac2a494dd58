package org.brametro.tools;

/**
 * Versions of the Java platform the application runs on, read from the
 * system properties.
 */
public class JavaInfo {

  private JavaInfo() {
  }

  /**
   * @return the Java version and vendor
   */
  public static String getJavaString() {
    return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
  }

  /**
   * @return the OS name, version and architecture
   */
  public static String getOSString() {
    return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
  }

  /**
   * @return the virtual machine name and version
   */
  public static String getVirtualMachineString() {
    return System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
  }
}
