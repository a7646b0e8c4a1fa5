package com.talnolio.liverebel.api;

/**
 * The uploaded version of the application exists already.
 */
public class DuplicationException extends Exception {
  public DuplicationException(String message) {
    super(message);
  }
}
