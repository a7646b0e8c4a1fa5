/*
 * Builds a tree of server groups from a JSON object. Each group reads its id, name and
 * description, wraps every entry of its servers array as a ServerInfoImpl, and recursively builds
 * a ServerGroupImpl for every entry of its groups array. The lists are filled only in the
 * constructor and returned directly by the getters.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ServerGroup;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONArray;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServerGroupImpl implements ServerGroup {

  private final Long id;
  private final String name;
  private final String description;
  private final List<ServerInfo> servers = new ArrayList<ServerInfo>();
  private final List<ServerGroup> children = new ArrayList<ServerGroup>();
  


  public ServerGroupImpl(JSONObject obj) {
    this.id = (Long)obj.get("id");
    this.name = (String)obj.get("name");
    this.description = (String)obj.get("description");
    // Both the servers and groups arrays have to be present, even if empty, because size() is
    // called on them directly.
    JSONArray serverArray = (JSONArray) obj.get("servers");
    for (int index=0; index<serverArray.size(); index++) {
      servers.add(new ServerInfoImpl((JSONObject)serverArray.get(index)));
    }
    JSONArray childrenArray = (JSONArray) obj.get("groups");
    for (int index=0; index<childrenArray.size(); index++) {
      // Recursion depth follows the nesting of groups in the JSON, one constructor call per group.
      children.add(new ServerGroupImpl((JSONObject)childrenArray.get(index)));
    }
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public List<ServerInfo> getServers() {
    return servers;
  }  
  
  @Override
  public String toString() {
    // The list toString calls each child's toString, so the text covers the whole subtree below
    // this group.
    return "{GROUP_NAME=" + getName() + " SERVERS=" + getServers() + " CHILDREN=" + getChildren() + "}";
  }

  @Override
  public List<ServerGroup> getChildren() {
    return children;
  }

}
