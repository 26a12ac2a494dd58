package org.brametro.bugreport;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Trace
{
  /**
   * Logger to be used to <b>report user-visible error</b> (mostly usable by
   * logging an Exception as argument of the method) : this helps in displaying
   * a button to ask the user to send debugging information for those particular
   * log events,
   * 
   * You may also use it to report
   * <ul>
   * <li>information (which remains user-friendly),</li>
   * <li>warning (so is user supposed to take an action to recover).</li>
   * </ul>
   * 
   * Examples :
   * <ul>
   * <li><code>Trace.user.log(Level.INFO, "This is some info")</code></li>
   * <li><code>Trace.user.log(Level.WARN, "Be attentive... this is a warning!",e)</code>
   * </li>
   * <li><code>Trace.user.error("this is an error", exception));</code></li>
   * <li>for a button to be displayed, the the BugReportReportErrorAppender must
   * be added to the Appenders of the "USER" logger, e.g. by including the
   * following definition in the log4j configuration file :
   * 
   * <pre>
   * log4j.logger.USER            = WARN,BugReportProcessor
   *    
   * log4j.appender.BugReportProcessor = org.brametro.bugreport.ErrorReportAppender
   * </pre>
   * 
   * </li>
   * </ul>
   */
  public static final Logger user = Logger.getLogger("USER");

  /**
   * Gives the date, the logger name in brackets, the level padded to five characters, the message
   * and a newline, e.g. a line ending "[USER] WARN  - disk full".
   */
  private static final String BUG_REPORTS_LOG4J_PATTERN = "%d [%c] %-5p - %m%n";

  /**
   * this looks after the MemoryAppender member in Log4J configuration.
   * 
   * Therefore, you must have a structure like the following one in your root
   * appender definitions :
   * 
   * 
   * <pre>
   * &lt;appender name="memory" class="org.brametro.bugreport.MemoryAppender">
   *    &lt;param name="Threshold" value="DEBUG" />
   * &lt;/appender>
   * </pre>
   * 
   * If this named appender is not found, or if its class if not MemoryAppender,
   * the method returns a message asking to configure Log4J to add an appender.
   * 
   * @see BugReportCreator
   * @see #BUG_REPORTS_LOG4J_PATTERN
   */
  public static String getBufferContent()
  {
    Logger rootLogger = Logger.getRootLogger();

    /*
     * Beware : we only retrieve the Appender for the root logger.
     * 
     * If add appenders for other loggers, I'll have to do some design
     * (remember a particular logger, look inside...).
     */
    Appender app = rootLogger.getAppender("memory");

    // Configuration problems come back as the returned text rather than as exceptions or null, so
    // callers always get some content.
    if (app == null)
    {
      return "Log4J config error : rootLogger has no appender named 'memory'";
    }
    if (!(app instanceof MemoryAppender))
    {
      return "Log4J config error : rootLogger appender named 'memory' is not a MemoryAppender";
    }

    MemoryAppender memoryAppender = (MemoryAppender) app;
    // A new layout is built on each call, because the appender itself holds none.
    return memoryAppender.getBufferContent(new PatternLayout(BUG_REPORTS_LOG4J_PATTERN));
  }
}
