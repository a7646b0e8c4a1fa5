/*
 * Wraps one JSON object from an application reply, reading the name and version list once in the
 * constructor so the getters and toString never touch the JSON again.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ApplicationInfo
 */
class ApplicationInfoImpl implements ApplicationInfo {
  private final String name;
  private final List<String> versions;

  @SuppressWarnings("unchecked")
  public ApplicationInfoImpl(JSONObject obj) {
    this.name = (String) obj.get("name");
    // The unchecked cast is why the constructor carries SuppressWarnings; copying into a new
    // ArrayList throws NullPointerException if "versions" is absent.
    this.versions = new ArrayList<String>((List<String>) obj.get("versions"));
  }

  public String getName() {
    return name;
  }

  public List<String> getVersions() {
    return versions;
  }

  public String toString() {
    return name + " " + versions;
  }
}
