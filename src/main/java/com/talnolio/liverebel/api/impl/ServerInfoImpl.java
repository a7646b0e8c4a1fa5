/*
 * Holds a read-only snapshot of one server, built from a JSON object. The constructor reads each
 * key once, and every getter returns the stored value. A flag that is missing or not true becomes
 * false, except "refreshed", which is true when its key is absent.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONArray;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;
import com.talnolio.liverebel.util.ServerKind;

import java.util.Set;
import java.util.TreeSet;

/**
 * @see ServerInfo
 */
class ServerInfoImpl implements ServerInfo {

  private final String id;
  private final String agentVersion;
  private final boolean connected;
  private final boolean daemonConnected;
  private final boolean refreshed;
  
  private final String name;
  private final boolean virtualHostsSupported;
  private final String defaultVirtualHostName;
  
  private final Long parentGroupId;
  private final ServerKind type;
  
  /**
   * Package-private and mutable. getVirtualHostNames returns this same set, not a copy, so changes
   * made by callers show up here. Being a TreeSet, it keeps names sorted and without duplicates.
   */
  final Set<String> virtualHostNames = new TreeSet<String>();
  
  @SuppressWarnings("unchecked")
  public ServerInfoImpl(JSONObject obj) {
    this.id = (String) obj.get("id");
    this.name = (String) obj.get("name");
    this.agentVersion = (String) obj.get("agentVersion");
    // Boolean.TRUE.equals makes a missing key, a null or a non-Boolean value read as false instead
    // of failing on unboxing.
    this.connected = Boolean.TRUE.equals(obj.get("connected"));
    this.daemonConnected = Boolean.TRUE.equals(obj.get("daemonConnected"));
    this.virtualHostsSupported = Boolean.TRUE.equals(obj.get("virtualHostsSupported"));
    this.defaultVirtualHostName = (String) obj.get("defaultVirtualHostName");
    // A missing key gives null; a present value is cast to Long, so it must be an integral JSON
    // number or null.
    this.parentGroupId = obj.containsKey("parentGroupId") ? (Long) obj.get("parentGroupId") : null;
    // Worked cases: {} gives true, {"refreshed":true} gives true, and both {"refreshed":false} and
    // {"refreshed":null} give false.
    this.refreshed = !obj.containsKey("refreshed") || Boolean.TRUE.equals(obj.get("refreshed"));
    this.type = ServerKind.forName((String) obj.get("type"));

    JSONArray list = (JSONArray) obj.get("virtualHostNames");
    // Without the array the set stays empty rather than null.
    if (list != null) {
      this.virtualHostNames.addAll(list);
    }
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public String getAgentVersion() {
    return this.agentVersion;
  }

  public boolean isConnected() {
    return this.connected;
  }

  public boolean isDaemonConnected() {
    return this.daemonConnected;
  }
  
  public boolean isRefreshed() {
    return this.refreshed;
  }
  
  /**
   * Shows only the id, e.g. "Server [abc]".
   */
  public String toString() {
    return "Server [" + id + "]";
  }

  public Set<String> getVirtualHostNames() {
    return virtualHostNames;
  }
  
  public String getDefaultVirtualHostName() {
    return defaultVirtualHostName;
  }

  public boolean isVirtualHostsSupported() {
    return virtualHostsSupported;
  }

  @Override
  public Long getParentGroupId() {
    return this.parentGroupId;
  }

  @Override
  public ServerKind getType() {
    return this.type;
  }
}
