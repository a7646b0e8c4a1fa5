package com.talnolio.liverebel.util;

/**
 * How a database configuration is run: on its own, or through a proxy server that asks before it
 * runs the changes or runs them at once.
 */
public enum DatabaseServerExecutionMode {
  STANDALONE,
  PROXY_PROMPT,
  PROXY;

  /**
   * Returns the mode of the given name, ignoring case, or null for null or an unknown name.
   */
  public static DatabaseServerExecutionMode forName(String name) {
    for (DatabaseServerExecutionMode mode : values()) {
      if (mode.name().equalsIgnoreCase(name)) {
        return mode;
      }
    }
    return null;
  }
}
