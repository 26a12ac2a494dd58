/*
 * Converts a BugReport to and from a single string of key=value pairs joined by '&', in URL
 * parameter style. encode writes the application, problem and user fields under fixed keys, with
 * each system property written under its own name between them. decode splits the text on '&',
 * URL-decodes each pair and dispatches on the key. Any key it does not recognise is collected into
 * the system properties.
 */
package org.brametro.bugreport;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Encode and decode bugreport to or from stream.
  * The chosen format is an URL parameter format.
 * 
 */
public class BugReportCodec {

  private final static Logger logger = Logger.getLogger(BugReportCodec.class);
  
  /**
   * Marker written in place of a null field, and the default for a system property with no string
   * value. decode does not map it back, so a null field comes back as this text.
   */
  public final static String EMPTY = "nil";
  
  private final static String KEY_APPLICATION = "application";
  private final static String KEY_VERSION = "version";
  private final static String KEY_TITLE = "title";
  private final static String KEY_MESSAGE = "message";
  private final static String KEY_STACKTRACE = "stack_trace";
  private final static String KEY_EXECUTION_TRACE = "execution_trace";
  private final static String KEY_USER_NAME = "user_name";
  private final static String KEY_USER_EMAIL = "user_email";
  private final static String KEY_USER_COMMENT = "user_comment";
  
  /** Does not allow instantiation.
   * 
   */
  private BugReportCodec(){
    super();
  }
  
  /**
   * Each value is URL-encoded as ISO-8859-1, so '&' or '=' inside a value cannot break the pair
   * structure. Keys are appended as they are.
   */
  public static String encode(final BugReport bugReport){
    StringBuilder result = new StringBuilder();
    result.append(encodeStringField(KEY_APPLICATION , bugReport.getApplication().getName()));
    result.append('&');
    result.append(encodeStringField(KEY_VERSION , bugReport.getApplication().getVersion()));
    result.append('&');
    // Problem information
    ProblemInformations pbInfos = bugReport.getProblemInfos();
    result.append(encodeStringField(KEY_TITLE , pbInfos.getTitle()));
    result.append('&');
    result.append(encodeStringField(KEY_MESSAGE , pbInfos.getMessage()));
    result.append('&');
    result.append(encodeStringField(KEY_STACKTRACE , pbInfos.getStackTrace()));
    result.append('&');
    result.append(encodeStringField(KEY_EXECUTION_TRACE , pbInfos.getTraceBuffer()));
    result.append('&');
    // System properties
    Properties systemProperties = pbInfos.getSystemProperties();
    // System properties follow the Properties key set's iteration order, not any fixed order. Each
    // pair is followed by '&' because the user fields always come after them.
    for (Iterator<Object> it=systemProperties.keySet().iterator(); it.hasNext();) {
      final String key = String.valueOf(it.next());
      result.append(encodeStringField(key , systemProperties.getProperty(key, EMPTY)));
      result.append('&');
    }
    // User information
    VoluntaryInformations userInfos = bugReport.getVoluntaryInfos();
    result.append(encodeStringField(KEY_USER_NAME , userInfos.getName()));
    result.append('&');
    result.append(encodeStringField(KEY_USER_EMAIL , userInfos.getEmail()));
    result.append('&');
    // The last pair has no trailing '&'.
    result.append(encodeStringField(KEY_USER_COMMENT , userInfos.getComment()));
    
    return result.toString();
  }
  
  public static BugReport decode(final String encoded){
    BugReport result = new BugReport();
    
    Application application = new Application();
    ProblemInformations pbInfos = new ProblemInformations();
    VoluntaryInformations userInfos = new VoluntaryInformations();
    Properties systemProperties = new Properties();
 
    // The text is split on '&' before decoding, so an encoded '&' (%26) stays inside its token.
    // StringTokenizer drops empty tokens, so "a=1&&b=2" yields two tokens.
    StringTokenizer st = new StringTokenizer(encoded, "&");
    while (st.hasMoreTokens()){
      String codedToken = st.nextToken();
      String token;
      try {
        token =  URLDecoder.decode(codedToken, "ISO-8859-1");
      } catch (UnsupportedEncodingException e) {
        // Should not happen
        throw new RuntimeException(e);
      }
      // The split happens at the first '=' after decoding, so "title=a%3Db" decodes to "title=a=b"
      // and gives key "title" with value "a=b".
      int iEqual = token.indexOf('=');
      // A token with no '=' (index -1) or an empty key (index 0) is logged and skipped.
      if ( iEqual >= 1 && iEqual < token.length()){
        final String key = token.substring(0, iEqual);
        String value ;
        // For "version=", the index 7 is the last position, so the value is the empty string.
        if (iEqual < token.length()-1){
          value = token.substring(iEqual+1, token.length());
        }
        else {
          value = "";
        }
        // Keys are matched ignoring case. A system property whose name equals one of these keys is
        // read back into that field instead.
        if (KEY_APPLICATION.equalsIgnoreCase(key)){
          application.setName(value);
        } else if (KEY_VERSION.equalsIgnoreCase(key)){
          application.setVersion(value);
        } else if (KEY_USER_NAME.equalsIgnoreCase(key)){
          userInfos.setName(value);
        } else if (KEY_USER_EMAIL.equalsIgnoreCase(key)){
          userInfos.setEmail(value);
        } else if (KEY_USER_COMMENT.equalsIgnoreCase(key)){
          userInfos.setComment(value);
        } else if (KEY_TITLE.equalsIgnoreCase(key)){
          pbInfos.setTitle(value);
        } else if (KEY_MESSAGE.equalsIgnoreCase(key)){
          pbInfos.setMessage(value);
        } else if (KEY_STACKTRACE.equalsIgnoreCase(key)){
          pbInfos.setStackTrace(value);
        } else if (KEY_EXECUTION_TRACE.equalsIgnoreCase(key)){
          pbInfos.setTraceBuffer(value);
        } else {
          systemProperties.put(key, value);
        }
      }
      else{
        logger.error("Bad token ["+token+"]");
      }
    }
    
    
    result.setApplication(application);
    // System properties are attached only after every token has been read.
    pbInfos.setSystemProperties(systemProperties);
    result.setProblemInfos(pbInfos);
    result.setVoluntaryInfos(userInfos);
    
    return result;
  }
  
  /** Encode fields that should be string
   */
  private static String encodeStringField(final String key, final String field){
    try {
      StringBuilder result = new StringBuilder();
      result.append(key);
      result.append('=');
      // A null field is written as EMPTY without encoding. URLEncoder turns spaces into '+', which
      // URLDecoder in decode turns back into spaces.
      result.append(field==null?EMPTY:URLEncoder.encode(field, "ISO-8859-1"));
      return result.toString();
    } catch (UnsupportedEncodingException e) {
      // Should not happen
      throw new RuntimeException(e);
    }
  }
  
}
