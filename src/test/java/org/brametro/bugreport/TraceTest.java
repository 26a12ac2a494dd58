/*
 * Checks Trace.getBufferContent() against a MemoryAppender that sits on the root logger under the
 * name "memory". Events come back oldest first, one line each in the "date [category] LEVEL -
 * message" layout, with any stack trace following its event; only the last 200 are kept. A missing
 * or wrongly typed appender yields an error text rather than an exception. setUp swaps any
 * configured appender for a fresh MemoryAppender and tearDown puts the configured one back.
 */
package org.brametro.bugreport;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;

import junit.framework.TestCase;

/**
 * The MemoryAppender read through Trace.getBufferContent(), as the error
 * handler reads it.
 */
public class TraceTest extends TestCase
{
  /**
   * Matches the timestamp that starts each event: a four-digit year, two-digit month, day, hour,
   * minute and second, then a comma and three digits of milliseconds.
   */
  private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3}";

  private final Logger root = Logger.getRootLogger();

  /**
   * The 'memory' appender of the shipped configuration, put back after each test.
   */
  private Appender configured;

  protected void setUp() throws Exception
  {
    super.setUp();
    // Looked up by name, the same way getBufferContent() finds it; removing the configured one
    // first keeps two appenders from sharing the name.
    configured = root.getAppender("memory");
    if (configured != null)
    {
      root.removeAppender(configured);
    }
    MemoryAppender memory = new MemoryAppender();
    memory.setName("memory");
    root.addAppender(memory);
  }

  protected void tearDown() throws Exception
  {
    // Removal by name also takes out the ConsoleAppender that the last test registers under
    // "memory".
    root.removeAppender("memory");
    if (configured != null)
    {
      root.addAppender(configured);
    }
    super.tearDown();
  }

  public void testEventsComeBackOldestFirstWithTheirStackTraces()
  {
    Trace.user.warn("disk full");
    Trace.user.error("send failed", new IllegalStateException("no server"));

    String[] lines = Trace.getBufferContent().split("\n");
    assertTrue(lines[0], lines[0].matches(DATE + " \\[USER\\] WARN  - disk full"));
    assertTrue(lines[1], lines[1].matches(DATE + " \\[USER\\] ERROR - send failed"));
    assertEquals("java.lang.IllegalStateException: no server", lines[2]);
    assertTrue(lines[3], lines[3].startsWith("\tat org.brametro.bugreport.TraceTest."));
  }

  public void testOnlyTheLast200EventsAreKept()
  {
    // 250 events into a buffer of 200 drop events 0 to 49, so the oldest line kept is event 50 and
    // the newest is event 249; the events come from a child logger and reach the root appender
    // through additivity.
    for (int i = 0; i < 250; i++)
    {
      Logger.getLogger(TraceTest.class).debug("event " + i);
    }

    String[] lines = Trace.getBufferContent().split("\n");
    assertEquals(200, lines.length);
    assertTrue(lines[0], lines[0].endsWith(" - event 50"));
    assertTrue(lines[199], lines[199].endsWith(" - event 249"));
  }

  public void testConfigurationErrorsComeBackAsText()
  {
    // Once the appender is gone, the failure comes back as the returned text.
    root.removeAppender("memory");
    assertEquals("Log4J config error : rootLogger has no appender named 'memory'", Trace.getBufferContent());

    ConsoleAppender console = new ConsoleAppender();
    console.setName("memory");
    root.addAppender(console);
    assertEquals("Log4J config error : rootLogger appender named 'memory' is not a MemoryAppender",
      Trace.getBufferContent());
  }
}
