package org.brametro.bugreport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Describes a problem : title, message, stack trace, the execution trace
 * (see {@link Trace#getBufferContent()}) and the system properties at the
 * time it happened.
 */
public class ProblemInformations
{
  private String title;
  private String message;
  private String stackTrace;
  private String traceBuffer;
  private Properties systemProperties;

  public ProblemInformations()
  {
    super();
  }

  /**
   * Fills the informations from a throwable : its class name is the title.
   * 
   * @param throwable
   *          the problem
   * @param traceBuffer
   *          the execution trace
   */
  public ProblemInformations(Throwable throwable, String traceBuffer)
  {
    this.title = throwable.getClass().getName();
    this.message = throwable.getMessage();
    this.stackTrace = getStackTrace(throwable);
    this.traceBuffer = traceBuffer;
    this.systemProperties = retrieveSystemProperties();
  }

  /**
   * @return the stack trace of the throwable, as printStackTrace prints it
   */
  public static String getStackTrace(Throwable throwable)
  {
    StringWriter writer = new StringWriter();
    throwable.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }

  /**
   * @return a copy of the system properties
   */
  public static Properties retrieveSystemProperties()
  {
    return (Properties) System.getProperties().clone();
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getStackTrace()
  {
    return stackTrace;
  }

  public void setStackTrace(String stackTrace)
  {
    this.stackTrace = stackTrace;
  }

  public String getTraceBuffer()
  {
    return traceBuffer;
  }

  public void setTraceBuffer(String traceBuffer)
  {
    this.traceBuffer = traceBuffer;
  }

  public Properties getSystemProperties()
  {
    return systemProperties;
  }

  public void setSystemProperties(Properties systemProperties)
  {
    this.systemProperties = systemProperties;
  }
}
