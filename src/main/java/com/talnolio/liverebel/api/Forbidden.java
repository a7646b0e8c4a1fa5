package com.talnolio.liverebel.api;

/**
 * The Command Center refused the request (HTTP 403), e.g. for a wrong user or password.
 */
public class Forbidden extends Error {
  public Forbidden(String url, int status, String body) {
    super(url, status, body);
  }
}
