/*
 * Holds one application-wide constant, the UTF-8 charset used for responses.
 */
package org.brametro.bugreport;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Some general application parameters
 */
public class Globals
{
  static public final Charset RESPONSE_CHARSET = StandardCharsets.UTF_8;
}
