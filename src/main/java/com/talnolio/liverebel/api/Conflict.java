package com.talnolio.liverebel.api;

/**
 * The Command Center could not do what was asked (HTTP 409 or an error status in the reply).
 */
public class Conflict extends RuntimeException {
  public Conflict(String message) {
    super(message);
  }
}
