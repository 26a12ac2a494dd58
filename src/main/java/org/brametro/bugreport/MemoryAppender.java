/*
 * Keeps recent logging events in a cyclic buffer of 200 entries and renders them on demand with a
 * layout the caller supplies. Once the buffer is full, each new event overwrites the oldest one.
 * getBufferContent formats the stored events from index 0 upward.
 */
package org.brametro.bugreport;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CyclicBuffer;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Saves the 200 last messages in memory, accessible by accessing
 * rootLogger.getAppender("memory").getBufferContent( new PatternLayout(...))
 */
public class MemoryAppender extends AppenderSkeleton
{
  private static final int BUFFER_SIZE = 200;
  private final CyclicBuffer buffer;

  public MemoryAppender()
  {
    buffer = new CyclicBuffer(BUFFER_SIZE);
  }

  @Override
  protected void append(LoggingEvent event)
  {
    buffer.add(event);
  }

  public void close()
  {
    /* nothing to close */
  }

  public boolean requiresLayout()
  {
    return false;
  }

  public synchronized String getBufferContent(Layout layout)
  {
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < buffer.length(); i++)
    {
      LoggingEvent evt = buffer.get(i);
      sb.append(layout.format(evt));
      // When the layout does not print throwables itself, each stack-trace line is appended here
      // so that exceptions still appear in the text.
      if (layout.ignoresThrowable())
      {
        String[] s = evt.getThrowableStrRep();
        if (s != null)
          for (int j = 0; j < s.length; j++)
            sb.append(s[j]).append(Layout.LINE_SEP);
      }
    }
    return sb.toString();
  }
}
