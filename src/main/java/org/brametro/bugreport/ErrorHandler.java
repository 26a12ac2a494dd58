package org.brametro.bugreport;

/**
 * Receives the problems of an application : failed assertions and uncaught
 * errors.
 */
public interface ErrorHandler
{
  /**
   * An assertion failed.
   * 
   * @param stackTrace
   *          where it failed
   * @param message
   *          what failed
   */
  public void assertionFailed(String stackTrace, String message);

  /**
   * An error was caught.
   */
  public void catchError(Throwable throwable);
}
