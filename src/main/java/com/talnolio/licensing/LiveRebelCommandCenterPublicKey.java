/*
 * Turns the DER-encoded RSA public key held in this class into Bouncy Castle RSAKeyParameters,
 * parsing the bytes again on each call; a key of another type fails the cast.
 */
package com.talnolio.licensing;

import com.talnolio.liverebel.api.shaded.org.bouncycastle.crypto.params.RSAKeyParameters;
import com.talnolio.liverebel.api.shaded.org.bouncycastle.crypto.util.PublicKeyFactory;

import java.io.IOException;

public class LiveRebelCommandCenterPublicKey {

  // DER-encoded RSA public key
  private static final byte[] PUB_KEY_BYTES = new byte[] {
    /* PUBLIC_KEY_PLACEHOLDER */
  };

  public static final RSAKeyParameters getPublicKey() throws IOException {
    return (RSAKeyParameters) PublicKeyFactory.createKey(PUB_KEY_BYTES);
  }
 }
