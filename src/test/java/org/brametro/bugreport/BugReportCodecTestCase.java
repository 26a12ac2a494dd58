/*
 * Checks that a bug report survives a round trip through BugReportCodec. setUp builds one report
 * with application, problem and voluntary sections. The test encodes that report with the current
 * format version, decodes the text and compares each string field with the original. JUnit 3 calls
 * setUp before each test method, so every test gets a freshly built report.
 */
package org.brametro.bugreport;

import junit.framework.TestCase;

public class BugReportCodecTestCase extends TestCase {
    
    /**
     * This fixture is shared between setUp and the test and is replaced before each test runs.
     */
    private BugReport bugReport;

    protected void setUp() throws Exception {
        super.setUp();
        // Create a Bug Report object to test encoding / decoding
        bugReport=new BugReport();
        
        Application application=new Application();
        application.setName("Test Application");
        application.setVersion("version 1.0");
        bugReport.setApplication(application);
        
        ProblemInformations problemInfos=new ProblemInformations();
        problemInfos.setTitle("Exception title");
        // Several values here and below contain parentheses and an equals sign, so the round trip
        // is checked on text with those characters as well as plain words.
        problemInfos.setMessage("Exception message (var=x)");
        // The system properties are stored but never compared by the test, so their encoding is
        // not verified here.
        problemInfos.setSystemProperties(System.getProperties());
        try
        {
            // Throwing and catching a real exception gives ProblemInformations.getStackTrace a
            // genuine trace to turn into text for the report.
            throw new Exception("This is a test exception (query=toto)");
        }
        catch (Exception e)
        {
            problemInfos.setStackTrace(ProblemInformations.getStackTrace(e));
        }
        StringBuffer traceBuffer=new StringBuffer();
        // The three log lines are appended with no separator between them, so the trace buffer
        // ends up as one long line.
        traceBuffer.append("2008-01-18 18:02:40,484 [USER] ERROR - catchError:java.lang.IllegalStateException: Cannot choose preferred value (query=toto)");
        traceBuffer.append("2008-01-18 18:02:39,373 [USER] ERROR - catchError:java.lang.IllegalStateException: Cannot choose preferred value (query=toto)");
        traceBuffer.append("2008-01-18 18:02:38,262 [USER] ERROR - catchError:java.lang.IllegalStateException: Cannot choose preferred value (query=toto)");
        problemInfos.setTraceBuffer(traceBuffer.toString());
        bugReport.setProblemInfos(problemInfos);
         
        VoluntaryInformations userInfos=new VoluntaryInformations();
        userInfos.setComment("(query=toto)");
        userInfos.setName("No Name");
        userInfos.setEmail("no@mail.com");
        bugReport.setVoluntaryInfos(userInfos);
    }

    /**
     * Test the encoding and decoding methods
     */
    public void testEncodeDecode() {
        // Encode the bug report
        String encoded=BugReportCodec.encode(bugReport, BugReportCodec.CURRENT_VERSION);
        // Decode the bug report
        BugReport decoded=BugReportCodec.decode(encoded);
        // Compare all strings
        assertEquals("applicationName", bugReport.getApplication().getName(), decoded.getApplication().getName());
        // Each assertion's first argument names the field, so a failure message shows which value
        // changed during encoding or decoding.
        assertEquals("applicationVersion", bugReport.getApplication().getVersion(), decoded.getApplication().getVersion());
        assertEquals("problemInfos.title", bugReport.getProblemInfos().getTitle(), decoded.getProblemInfos().getTitle());
        assertEquals("problemInfos.message", bugReport.getProblemInfos().getMessage(), decoded.getProblemInfos().getMessage());
        assertEquals("problemInfos.stackTrace", bugReport.getProblemInfos().getStackTrace(), decoded.getProblemInfos().getStackTrace());
        assertEquals("problemInfos.traceBuffer", bugReport.getProblemInfos().getTraceBuffer(), decoded.getProblemInfos().getTraceBuffer());
        assertEquals("voluntaryInfos.name", bugReport.getVoluntaryInfos().getName(), decoded.getVoluntaryInfos().getName());
        assertEquals("voluntaryInfos.email", bugReport.getVoluntaryInfos().getEmail(), decoded.getVoluntaryInfos().getEmail());
        assertEquals("voluntaryInfos.comment", bugReport.getVoluntaryInfos().getComment(), decoded.getVoluntaryInfos().getComment());
    }

}
