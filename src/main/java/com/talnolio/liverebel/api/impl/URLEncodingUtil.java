package com.talnolio.liverebel.api.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class URLEncodingUtil {

  /**
   * The query string of the parameters in UTF-8: one pair per element of a Collection, and null
   * values left out.
   */
  public static String getParamString(Map<String, Object> params) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      Object value = entry.getValue();
      Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
      for (Object o : values) {
        if (o == null) {
          continue;
        }
        if (sb.length() > 0) {
          sb.append('&');
        }
        sb.append(encode(entry.getKey())).append('=').append(encode(o.toString()));
      }
    }
    return sb.toString();
  }

  /**
   * Encodes one segment of a request path; a space becomes %20 there, not +.
   */
  public static String encodeForRequestPath(String segment) {
    return encode(segment).replace("+", "%20");
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
