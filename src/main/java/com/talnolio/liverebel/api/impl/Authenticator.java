/*
 * A request interceptor that adds an HTTP Basic Authorization header, built from one user and
 * password fixed at construction, to every request it processes.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.shaded.org.apache.http.HttpRequest;
import com.talnolio.liverebel.api.shaded.org.apache.http.HttpRequestInterceptor;
import com.talnolio.liverebel.api.shaded.org.apache.http.auth.UsernamePasswordCredentials;
import com.talnolio.liverebel.api.shaded.org.apache.http.impl.auth.BasicScheme;
import com.talnolio.liverebel.api.shaded.org.apache.http.protocol.HttpContext;

/**
 * Signs every request with HTTP Basic authentication when a user is given.
 */
class Authenticator implements HttpRequestInterceptor {
  private final UsernamePasswordCredentials credentials;

  public Authenticator(String user, String pass) {
    // A null user means no credentials, so process then leaves requests unchanged; the password
    // alone is never checked.
    this.credentials = user == null ? null : new UsernamePasswordCredentials(user, pass);
  }

  public void process(HttpRequest request, HttpContext context) {
    if (credentials != null) {
      // The header is rebuilt from the credentials on each request, encoded as UTF-8; false asks
      // for the Authorization header rather than Proxy-Authorization.
      request.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
    }
  }
}
