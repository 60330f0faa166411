// Stand-in for the host container's class atg.core.util.StringUtils: the container is not available here.
package atg.core.util;

import java.util.regex.Pattern;

/** String helpers. */
public class StringUtils {

  /** Every piece of pString between the pSeparator characters, empty ones kept. */
  public static String[] splitStringAtCharacter(String pString, char pSeparator) {
    return pString.split(Pattern.quote(String.valueOf(pSeparator)), -1);
  }
}
