package com.talnolio.liverebel.api.utils;

public class StringUtils {

  /**
   * Returns the string without leading and trailing whitespace, or null if nothing is left.
   */
  public static String trimToNull(String str) {
    if (str == null) {
      return null;
    }
    String trimmed = str.trim();
    return trimmed.length() == 0 ? null : trimmed;
  }
}
