package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.Error;

/**
 * The Command Center has no such thing or operation (HTTP 404).
 */
public class NotFound extends Error {
  public NotFound(String url, int status, String body) {
    super(url, status, body);
  }
}
