package org.brametro.bugreport.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.brametro.bugreport.BugReport;
import org.brametro.bugreport.BugReportCodec;
import org.brametro.bugreport.Globals;

/**
 * Stand-in for the bug report server, which is not part of this project. It listens on
 * localhost, decodes each report that BugReportSender posts to /bugs with BugReportCodec,
 * prints it on the console and answers with a plain text built from it, in
 * Globals.RESPONSE_CHARSET. The port is 9080 unless given as the first argument.
 */
public class BugReportServer {

  public static final int DEFAULT_PORT = 9080;

  private final HttpServer server;

  /**
   * Reports received, oldest first.
   */
  private final BlockingQueue<BugReport> received = new LinkedBlockingQueue<BugReport>();

  /**
   * Start listening on localhost.
   *
   * @param port the port, 0 for any free one
   */
  public BugReportServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/bugs", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        receive(exchange);
      }
    });
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /**
   * @return the oldest report not taken yet, or null when none comes within the timeout
   */
  public BugReport takeReport(long timeoutSeconds) throws InterruptedException {
    return received.poll(timeoutSeconds, TimeUnit.SECONDS);
  }

  public void stop() {
    server.stop(0);
  }

  private void receive(HttpExchange exchange) throws IOException {
    // The encoded report is URL encoded, so plain ASCII.
    BugReport report = BugReportCodec.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
    System.out.println("---------- Bug report ----------");
    System.out.println("Application : " + report.getApplication().getName() + " " + report.getApplication().getVersion());
    System.out.println("Title : " + report.getProblemInfos().getTitle());
    System.out.println("Message : " + report.getProblemInfos().getMessage());
    System.out.println("User : " + report.getVoluntaryInfos().getName() + " <" + report.getVoluntaryInfos().getEmail() + ">");
    System.out.println("Comment : " + report.getVoluntaryInfos().getComment());
    System.out.println("Stack trace :\n" + report.getProblemInfos().getStackTrace());
    System.out.println("Execution trace :\n" + report.getProblemInfos().getTraceBuffer());
    received.add(report);

    byte[] answer = ("Bug report \"" + report.getProblemInfos().getTitle() + "\" received from "
        + report.getVoluntaryInfos().getName() + ", thank you.").getBytes(Globals.RESPONSE_CHARSET);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + Globals.RESPONSE_CHARSET.name());
    exchange.sendResponseHeaders(200, answer.length);
    OutputStream body = exchange.getResponseBody();
    body.write(answer);
    body.close();
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    new BugReportServer(port);
    System.out.println("Bug report server stand-in listening on http://localhost:" + port + "/bugs");
  }
}
