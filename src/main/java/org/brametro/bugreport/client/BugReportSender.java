/*
 * Sends one bug report to a server and shows the reply, as a task meant for a worker thread. It
 * posts the encoded report as form-urlencoded content, reads the reply line by line, logs it, and
 * shows it in a dialog on the Swing event thread. Any failure is logged rather than thrown, and
 * the finally block closes whichever stream is still open.
 */
package org.brametro.bugreport.client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.brametro.bugreport.BugReport;
import org.brametro.bugreport.BugReportCodec;
import org.brametro.bugreport.Globals;

public class BugReportSender implements Runnable {

  private static final Logger logger = Logger.getLogger(BugReportSender.class);

  /**
   * Url of the bug report server
   */
  private final String bugReportServerUrlStr;

  /**
   * Data of the bug report to send
   */
  private final BugReport bugReport;

  public BugReportSender(String bugReportServerUrlStr, BugReport bugReport) {
    this.bugReportServerUrlStr = bugReportServerUrlStr;
    this.bugReport = bugReport;
  }

  public void run() {
    DataOutputStream output = null;
    LineNumberReader reader = null;

    try {
      URL url = new URL(bugReportServerUrlStr);
      logger.info("Send bug report to " + url);
      URLConnection urlConn = url.openConnection();
      urlConn.setDoInput(true);
      urlConn.setDoOutput(true);
      urlConn.setUseCaches(false);
      urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Output has to be written before getInputStream is called, because reading the response
      // completes the request.
      output = new DataOutputStream(urlConn.getOutputStream());

      // Encode the bug report
      String content = BugReportCodec.encode(bugReport, BugReportCodec.CURRENT_VERSION);
      // writeBytes keeps only the low byte of each char, so the encoded content goes out as one
      // byte per character.
      output.writeBytes(content);

      // Flush and send to server
      output.flush();
      output.close();
      // Nulling the stream after closing it stops the finally block from closing it a second time;
      // reader is handled the same way.
      output = null;

      // Read the servlet output and show it
      reader = new LineNumberReader(new InputStreamReader(urlConn.getInputStream(), Globals.RESPONSE_CHARSET));
      final StringBuilder response = new StringBuilder();
      String str;
      // Each line gets a trailing '\n', so the reply lines "OK" and "done" become "OK\ndone\n".
      while (null != ((str = reader.readLine()))) {
        response.append(str);
        response.append('\n');
      }
      reader.close();
      reader = null;

      if (response.length() > 0)
        logger.info("BugReport server response : [" + response + "]");

      // The dialog is queued onto the event dispatch thread, since run() executes off it.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          JOptionPane.showMessageDialog(null, response);
        }
      });

    } catch (Throwable t) {
      // No dialog appears on failure; this log entry is the only trace.
      logger.error("Sending BugReport failed", t);

    } finally {
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          logger.error("Cannot close URLConnection.output", e);
        }
      }
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          logger.error("Cannot close URLConnection.input", e);
        }
      }
    }
  }
}
