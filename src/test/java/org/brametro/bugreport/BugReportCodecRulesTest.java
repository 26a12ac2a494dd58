/*
 * Checks BugReportCodec on reports built in memory: the same name "Café" is percent-encoded as %E9
 * in the LEGACY format and as %C3%A9 after a leading "v=1&" in V1, yet both decode to the same
 * text; malformed tokens are dropped while the rest still decodes; a null field is written as
 * "nil" and decodes to BugReportCodec.EMPTY.
 */
package org.brametro.bugreport;

import junit.framework.TestCase;

/**
 * The codec rules that sending and receiving a report rest on : both formats,
 * bad tokens and null fields.
 */
public class BugReportCodecRulesTest extends TestCase
{
  /**
   * Builds the smallest report used here: an application name, a message, empty system properties
   * and blank voluntary informations, with every other field left null.
   */
  private BugReport report(String applicationName, String message)
  {
    BugReport bugReport = new BugReport();
    Application application = new Application();
    application.setName(applicationName);
    bugReport.setApplication(application);
    ProblemInformations problemInfos = new ProblemInformations();
    problemInfos.setMessage(message);
    problemInfos.setSystemProperties(new java.util.Properties());
    bugReport.setProblemInfos(problemInfos);
    bugReport.setVoluntaryInfos(new VoluntaryInformations());
    return bugReport;
  }

  public void testLegacyAndV1FormatsDecodeToTheSameText()
  {
    String legacy = BugReportCodec.encode(report("Caf\u00e9", "m"), BugReportCodec.Version.LEGACY);
    String v1 = BugReportCodec.encode(report("Caf\u00e9", "m"), BugReportCodec.Version.V1);
    assertTrue(legacy, legacy.startsWith("application=Caf%E9&"));
    assertTrue(v1, v1.startsWith("v=1&application=Caf%C3%A9&"));

    assertEquals("Caf\u00e9", BugReportCodec.decode(legacy).getApplication().getName());
    assertEquals("Caf\u00e9", BugReportCodec.decode(v1).getApplication().getName());
  }

  public void testBadTokensAreSkippedAndTheRestDecodes()
  {
    // "no_equal_sign" has no '=' and "=empty_key" has an empty key; both are skipped, the title
    // after them still decodes, and with no system property token the decoded properties come back
    // empty rather than null.
    BugReport decoded = BugReportCodec.decode("v=1&application=App&no_equal_sign&=empty_key&title=T");
    assertEquals("App", decoded.getApplication().getName());
    assertEquals("T", decoded.getProblemInfos().getTitle());
    assertTrue(decoded.getProblemInfos().getSystemProperties().isEmpty());
  }

  public void testNullFieldGoesOutAsNil()
  {
    // The null message is written as "nil" between two '&', neither dropped nor left empty;
    // decoding gives EMPTY, not null, so a null does not survive the round trip.
    String encoded = BugReportCodec.encode(report("App", null), BugReportCodec.CURRENT_VERSION);
    assertTrue(encoded, encoded.contains("&message=nil&"));
    assertEquals(BugReportCodec.EMPTY, BugReportCodec.decode(encoded).getProblemInfos().getMessage());
  }
}
