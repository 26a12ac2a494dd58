package org.brametro.bugreport;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Bidirectional converter (encode & decode) between a
 * {@link BugReport Bugreport} object and a String : <br/>
 * <code>encoded = BugReportCodec.encode(bugreport,CURRENT_VERSION)</code><br/>
 * Encoded string is encoded using the UTF-8 or ISO-8859-1 charset.<br/>
 * Encoded string follow this syntax :
 * <ul>
 * <li>string is built has a list of token
 * <code>name1=value1&name2=value2&name3=...</code></li>
 * <li>For version marking, we introduced the <code>v=[version number]</code>
 * token as first token
 * <li>All string fields are encoded.
 * </ul>
 */
public class BugReportCodec
{
  /**
   * Encoding Versions
   */
  public enum Version
  {
    /**
     * LEGACY strings carry no marker and use ISO-8859-1. V1 strings start with "v=1" and use
     * UTF-8. decode tells them apart only by that prefix.
     */
    LEGACY, V1;

    /**
     * @return the version marker token, starting with v=
     */
    public String marker()
    {
      // Every constant needs a case here and in urlEncodingCharset. A missing case compiles but
      // fails at run time with IllegalStateException.
      switch (this)
      {
      case LEGACY:
        return "";
      case V1:
        return "v=1";
      }
      throw new IllegalStateException("Unexpected Version : " + this);
    }

    /**
     * @return whether to use UTF-8 or legacy ISO-8859-1 encoding
     */
    public Charset urlEncodingCharset()
    {
      switch (this)
      {
      case LEGACY:
        return StandardCharsets.ISO_8859_1;
      case V1:
        return StandardCharsets.UTF_8;
      }
      throw new IllegalStateException("Unexpected Version : " + this);
    }
  }

  /**
   * The version used by {@link #encode(BugReport, Version)} when encoding a
   * bug report.
   */
  // Changing this changes the charset of every newly encoded report; decode still accepts both
  // formats.
  public static final Version CURRENT_VERSION = Version.V1;

  /**
   * Special string used for null values
   */
  public static final String EMPTY = "nil";

  private static final Logger logger = Logger.getLogger(BugReportCodec.class);

  private static final String KEY_APPLICATION = "application";
  private static final String KEY_VERSION = "version";
  private static final String KEY_TITLE = "title";
  private static final String KEY_MESSAGE = "message";
  private static final String KEY_STACKTRACE = "stack_trace";
  private static final String KEY_EXECUTION_TRACE = "execution_trace";
  private static final String KEY_USER_NAME = "user_name";
  private static final String KEY_USER_EMAIL = "user_email";
  private static final String KEY_USER_COMMENT = "user_comment";

  /**
   * Prevent instantiation
   */
  private BugReportCodec()
  {
    super();
  }

  /**
   * Loads the bug report with the data contained by the string : version
   * detection is done automatically.
   * 
   * @param encoded
   *          the encoded string
   */
  public static BugReport decode(String encoded)
  {
    String v1Marker = Version.V1.marker();
    // Matching "v=1&" rather than "v=1" keeps a first token such as "v=10" from being taken as the
    // marker.
    if (encoded.startsWith(v1Marker + '&'))
    {
      // The leading '&' left behind does no harm, because StringTokenizer skips empty tokens.
      encoded = encoded.substring(v1Marker.length());
      return decodeImpl(encoded, Version.V1.urlEncodingCharset());
    }
    // Anything without the marker is decoded as ISO-8859-1. A charset mismatch garbles non-ASCII
    // text rather than failing.
    return decodeImpl(encoded, Version.LEGACY.urlEncodingCharset());
  }

  /**
   * <ul>
   * <li>string is built has a list of token
   * <code>name1=value1&name2=value2&name3=...</code></li>
   * <li>For version marking, we introduced the <code>v=[version number]</code>
   * token as first token
   * <li>All string fields are encoded (URLEncoder).
   * </ul>
   */
  private static BugReport decodeImpl(String encoded, Charset charset)
  {
    /*
     * Instanciate the beans
     */
    Application application = new Application();
    ProblemInformations pbInfos = new ProblemInformations();
    VoluntaryInformations userInfos = new VoluntaryInformations();
    Properties systemProperties = new Properties();

    /*
     * Unpack to refill the beans
     */
    StringTokenizer st = new StringTokenizer(encoded, "&");
    while (st.hasMoreTokens())
    {
      String codedToken = st.nextToken();
      String token;
      try
      {
        // The whole token is decoded before splitting on '='. A '=' inside a value was encoded as
        // %3D, so it comes after the first '=' and stays in the value. A malformed % escape makes
        // URLDecoder throw IllegalArgumentException, which is not caught here.
        token = URLDecoder.decode(codedToken, charset.name());
      }
      catch (UnsupportedEncodingException e)
      {
        // Both charsets come from StandardCharsets and are always supported, so this cannot
        // happen.
        throw new IllegalStateException(e);
      }
      int iEqual = token.indexOf('=');
      // Rejects tokens with no '=' (-1) or an empty key (0). These are logged and skipped, not
      // fatal.
      if ((iEqual < 1) || (iEqual >= token.length()))
      {
        logger.error("Bad token [" + token + "]");
      }
      else
      {
        String key = token.substring(0, iEqual);
        String value;
        // "key=" yields an empty value, not null.
        if (iEqual < (token.length() - 1))
        {
          value = token.substring(iEqual + 1, token.length());
        }
        else
        {
          value = "";
        }

        // Keys match case-insensitively, and a repeated key keeps its last value. The literal
        // "nil" written for null fields is kept as text, not turned back into null.
        if (KEY_APPLICATION.equalsIgnoreCase(key))
        {
          application.setName(value);
        }
        else if (KEY_VERSION.equalsIgnoreCase(key))
        {
          application.setVersion(value);
        }
        else if (KEY_USER_NAME.equalsIgnoreCase(key))
        {
          userInfos.setName(value);
        }
        else if (KEY_USER_EMAIL.equalsIgnoreCase(key))
        {
          userInfos.setEmail(value);
        }
        else if (KEY_USER_COMMENT.equalsIgnoreCase(key))
        {
          userInfos.setComment(value);
        }
        else if (KEY_TITLE.equalsIgnoreCase(key))
        {
          pbInfos.setTitle(value);
        }
        else if (KEY_MESSAGE.equalsIgnoreCase(key))
        {
          pbInfos.setMessage(value);
        }
        else if (KEY_STACKTRACE.equalsIgnoreCase(key))
        {
          pbInfos.setStackTrace(value);
        }
        else if (KEY_EXECUTION_TRACE.equalsIgnoreCase(key))
        {
          pbInfos.setTraceBuffer(value);
        }
        else
        {
          /*
           * Ok, this is a system property
           */
          systemProperties.setProperty(key, value);
        }
      }
    }

    /**
     * Time to build the object
     */
    BugReport result = new BugReport();

    // Beans absent from the string stay freshly constructed, so the result never has a null
    // section.
    result.setApplication(application);
    pbInfos.setSystemProperties(systemProperties);
    result.setProblemInfos(pbInfos);
    result.setVoluntaryInfos(userInfos);

    return result;
  }

  public static String encode(BugReport bugReport, Version version)
  {
    StringBuilder result = new StringBuilder();

    String versionMarker = version.marker();
    // LEGACY has an empty marker, so its output starts directly with the application token.
    if (!versionMarker.isEmpty())
    {
      result.append(versionMarker);
      result.append('&');
    }
    // Every token but the last is followed by '&', so there is no trailing separator, e.g.
    // "v=1&application=App&version=2.0&...&user_comment=nil".
    result.append(encodeStringField(KEY_APPLICATION, bugReport.getApplication() //
        .getName(), //
        version));
    result.append('&');

    result.append(encodeStringField(KEY_VERSION, bugReport.getApplication() //
        .getVersion(), //
        version));
    result.append('&');

    ProblemInformations pbInfos = bugReport.getProblemInfos();
    result.append(encodeStringField(KEY_TITLE, pbInfos.getTitle(), version));
    result.append('&');

    result.append(encodeStringField(KEY_MESSAGE,
      pbInfos.getMessage(),
      version));
    result.append('&');

    result.append(encodeStringField(KEY_STACKTRACE,
      pbInfos.getStackTrace(),
      version));
    result.append('&');

    result.append(encodeStringField(KEY_EXECUTION_TRACE,
      pbInfos.getTraceBuffer(),
      version));
    result.append('&');

    Properties sysProps = pbInfos.getSystemProperties();
    // Property keys are written as they are, without URL encoding; only their values are encoded.
    for (Iterator<Object> iter = sysProps.keySet().iterator(); iter.hasNext();)
    {
      String key = String.valueOf(iter.next());
      // The "nil" default is returned when a value is not a String, since getProperty skips
      // non-String values.
      result.append(encodeStringField(key,
        sysProps.getProperty(key, BugReportCodec.EMPTY),
        version));
      result.append('&');
    }

    VoluntaryInformations userInfos = bugReport.getVoluntaryInfos();
    result.append(encodeStringField(KEY_USER_NAME,
      userInfos.getName(),
      version));
    result.append('&');

    result.append(encodeStringField(KEY_USER_EMAIL,
      userInfos.getEmail(),
      version));
    result.append('&');

    result.append(encodeStringField(KEY_USER_COMMENT,
      userInfos.getComment(),
      version));

    return result.toString();
  }

  /**
   * Do URL encoding
   * 
   * @param key
   *          the field name
   * @param field
   *          the field value
   */
  private static String encodeStringField(String key, String field,
      Version version)
  {
    try
    {
      StringBuilder result = new StringBuilder();
      result.append(key);
      result.append('=');

      // Null becomes the literal "nil", which cannot be told apart from a field whose text is
      // "nil". URLEncoder turns a space into '+' and '&' into %26. "é" becomes %C3%A9 under V1 but
      // %E9 under LEGACY.
      result.append(field == null ? EMPTY : URLEncoder.encode(field,
        version.urlEncodingCharset().name()));
      return result.toString();
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
