package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.impl.CommandCenterImpl;
import com.talnolio.liverebel.api.impl.RestConnection;

/**
 * Connects to a Command Center.
 *
 * @see CommandCenter
 */
public class CommandCenterFactory {

  /**
   * Connects without a user, quietly.
   */
  public static CommandCenter connectTo(String url) {
    return connectTo(url, null, null, false);
  }

  /**
   * Connects as the given user; verbose prints the stack trace of a failed connection.
   */
  public static CommandCenter connectTo(String url, String username, String password, boolean verbose) {
    // Operation names are appended to the URL, so it has to end with a slash.
    String serverUrl = url.endsWith("/") ? url : url + "/";
    return new CommandCenterImpl(new RestConnection(serverUrl, username, password, verbose), verbose);
  }
}
