package com.talnolio.liverebel.api;

/**
 * The Command Center could not be reached.
 */
public class ConnectException extends RuntimeException {
  public ConnectException(String serverUrl, String message) {
    super("Cannot connect to " + serverUrl + ": " + message);
  }
}
