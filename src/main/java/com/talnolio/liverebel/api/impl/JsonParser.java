package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;
import com.talnolio.liverebel.api.shaded.org.json.simple.parser.JSONParser;
import com.talnolio.liverebel.api.shaded.org.json.simple.parser.ParseException;

import java.util.List;

/**
 * Reads the Command Center's JSON replies.
 */
public class JsonParser {

  public JSONObject parseJSONObject(String text) {
    return (JSONObject) parse(text);
  }

  /**
   * The list is the parsed JSONArray itself.
   */
  @SuppressWarnings("unchecked")
  public List<JSONObject> parseJSONArray(String text) {
    return (List<JSONObject>) parse(text);
  }

  private Object parse(String text) {
    try {
      // A new parser for every reply, as one parser keeps state between calls.
      return new JSONParser().parse(text);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Not a JSON reply: " + text, e);
    }
  }
}
