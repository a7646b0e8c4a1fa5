package com.talnolio.liverebel.api;

/**
 * A reply from the Command Center with a status other than 200; the message carries the URL, the
 * status and the body the server sent.
 */
public class Error extends RuntimeException {
  public Error(String url, int status, String body) {
    super("HTTP " + status + " from " + url + ": " + body);
  }
}
