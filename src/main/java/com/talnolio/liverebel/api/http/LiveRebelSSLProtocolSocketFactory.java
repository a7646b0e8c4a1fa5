package com.talnolio.liverebel.api.http;

import com.talnolio.liverebel.api.shaded.org.apache.http.conn.ssl.SSLSocketFactory;
import com.talnolio.liverebel.api.shaded.org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import com.talnolio.liverebel.api.shaded.org.apache.http.ssl.SSLContexts;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Socket factory of the https scheme; it accepts the self-signed certificate the Command Center
 * serves, whatever host name it is reached by.
 */
public class LiveRebelSSLProtocolSocketFactory extends SSLSocketFactory {

  public LiveRebelSSLProtocolSocketFactory() {
    super(selfSignedContext(), ALLOW_ALL_HOSTNAME_VERIFIER);
  }

  private static SSLContext selfSignedContext() {
    try {
      return SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).build();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
