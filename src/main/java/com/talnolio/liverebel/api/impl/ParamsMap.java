package com.talnolio.liverebel.api.impl;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were put; put returns the map so calls chain, and a null
 * value is left out, as RestConnection sends no optional value that is not set.
 */
public class ParamsMap extends LinkedHashMap<String, Object> {

  public ParamsMap() {
  }

  public ParamsMap(String applicationId) {
    put("applicationId", applicationId);
  }

  @Override
  public ParamsMap put(String key, Object value) {
    if (value != null) {
      super.put(key, value);
    }
    return this;
  }
}
