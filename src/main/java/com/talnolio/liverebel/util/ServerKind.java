package com.talnolio.liverebel.util;

/**
 * The kinds of servers an agent runs on.
 */
public enum ServerKind {
  APPLICATION_SERVER,
  FILE_SERVER,
  DATABASE_PROXY_SERVER;

  /**
   * Returns the kind of the given name, ignoring case, or null for null or an unknown name.
   */
  public static ServerKind forName(String name) {
    for (ServerKind kind : values()) {
      if (kind.name().equalsIgnoreCase(name)) {
        return kind;
      }
    }
    return null;
  }
}
