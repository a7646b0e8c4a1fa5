package com.talnolio.liverebel.util.managedconf.api;

/**
 * The scopes a managed property can be overridden in.
 */
public enum ConfScope {
  LIVEREBEL,
  GLOBAL,
  SERVER_GROUPS,
  SERVERS;

  /**
   * The scope with the name of the template, group or server it is taken for, e.g. SERVERS[srv1].
   */
  public String toString(String scopeName) {
    return scopeName == null ? name() : name() + "[" + scopeName + "]";
  }
}
