/*
 * Wraps the remote server-group endpoints. Each method builds a parameter map and sends it to a
 * "ServerGroups/..." path on the shared RestConnection; all of them use post except getGroup,
 * which uses get. Where a result is expected, the JsonParser turns the response text into
 * ServerGroupImpl, ServerInfoImpl, Long or String values. The varargs overloads check that at
 * least one id was given, view the array as a list and delegate to the Collection overloads. Moves
 * into a group go to the "add" path and moves out go to "remove", with server ids under
 * "serverIds" and group names under "groupNames".
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ServerGroup;
import com.talnolio.liverebel.api.ServerGroupOperations;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONArray;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;
import com.talnolio.liverebel.api.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerGroupOperationsImpl implements ServerGroupOperations {

  /**
   * Every request goes through this connection; it is final and set once in the constructor.
   */
  private final RestConnection con;
  /**
   * Turns response bodies into JSON objects or arrays for the read methods.
   */
  private final JsonParser parser;

  public ServerGroupOperationsImpl(RestConnection con, JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  /**
   * Nothing is checked locally; all three values go to ServerGroups/createGroup as given.
   */
  public void createGroup(String name, String parentName, Collection<String> serverIds) {
    Map<String, Object> params = new ParamsMap()
        .put("name", name)
        .put("parentName", parentName)
        .put("serverIds", serverIds);
    con.post("ServerGroups/createGroup", params);
  }

  /**
   * A null or empty array is refused before any request, e.g. moveServersToGroup("web") throws;
   * otherwise the array is wrapped by Arrays.asList and handed to the Collection overload.
   */
  public void moveServersToGroup(String groupName, String... serverIds) {
    if (serverIds == null || serverIds.length == 0) {
      throw new IllegalArgumentException("Add at least id of one server to move to server group '"+groupName+"'");
    }
    moveServersToGroup(groupName, Arrays.asList(serverIds));
  }

  /**
   * Unlike the varargs form, this overload has no emptiness check, so an empty collection is
   * posted as it is.
   */
  public void moveServersToGroup(String groupName, Collection<String> serverIds) {
    Map<String, Object> params = new ParamsMap()
        .put("name", groupName)
        .put("serverIds", serverIds);
    
    con.post("ServerGroups/add", params);
  }

  /**
   * Same emptiness check as the other varargs method; it then delegates through the Collection
   * overload down to the two-argument form.
   */
  public void moveServersOutOfParentGroups(String... serverIds) {
    if (serverIds == null || serverIds.length == 0) {
      throw new IllegalArgumentException("Add at least id of one server to move out of server group");
    }
    moveServersOutOfParentGroups(Arrays.asList(serverIds));
  }

  public void moveServersOutOfParentGroups(Collection<String> serverIds) {
    // Delegates with a null group name.
    moveServersOutOfParentGroups(null, serverIds);
  }

  /**
   * The group name is passed through StringUtils.trimToNull before sending, the same step
   * getGroupsInner applies.
   */
  public void moveServersOutOfParentGroups(String groupName, Collection<String> serverIds) {
    Map<String, Object> params = new ParamsMap()
        .put("name", StringUtils.trimToNull(groupName))
        .put("serverIds", serverIds);
    con.post("ServerGroups/remove", params);
  }

  /**
   * Shares getGroupsInner with getGroups but passes null where getGroups passes a name.
   */
  public List<ServerGroup> getAllGroups() {
    return getGroupsInner(null);
  }

  /**
   * A name that trimToNull turns into null is refused here, so only getAllGroups reaches
   * getGroupsInner without a name.
   */
  public List<ServerGroup> getGroups(String name) {
    if (StringUtils.trimToNull(name) == null) {
      throw new IllegalArgumentException("Group name is required");
    }
    return getGroupsInner(name);
  }

  /**
   * Posts the normalised name to ServerGroups/index and wraps each object of the returned array in
   * a ServerGroupImpl, keeping the response order; an empty array gives an empty list.
   */
  private List<ServerGroup> getGroupsInner(String name) {
    Map<String, Object> params = new ParamsMap()
        .put("name", StringUtils.trimToNull(name));

    String response = con.post("ServerGroups/index", params);
    List<JSONObject> array = parser.parseJSONArray(response);
    List<ServerGroup> result = new ArrayList<ServerGroup>();
    
    for (JSONObject obj : array) {
      result.add(new ServerGroupImpl(obj));       
    }
    return result;
  }

  /**
   * Unlike the other reads, this one sends the name unchanged, without trimToNull, and expects a
   * single JSON object, which becomes one ServerGroupImpl.
   */
  public ServerGroup getGroup(String groupName) {
    Map<String, Object> params = new ParamsMap()
        .put("name", groupName);
    String response = con.get("ServerGroups/getServerGroup", params);
    return new ServerGroupImpl(parser.parseJSONObject(response));
  }

  /**
   * A null or empty parsed array yields an empty list. Each element is cast to Long, so the
   * response must hold integral JSON numbers.
   */
  public List<Long> getGroupAncestorsIds(Long groupId) {
    Map<String, Object> params = new ParamsMap().put("groupId", groupId);
    String response = con.post("ServerGroups/getGroupAncestorsIds", params);

    @SuppressWarnings("unchecked")
    JSONArray array = (JSONArray) parser.parseJSONArray(response);
    List<Long> parentGroupsIds = new ArrayList<Long>();
    if (array != null && !array.isEmpty()) {
      for (Object object : array) {
        parentGroupsIds.add((Long) object);
      }
    }

    return parentGroupsIds;
  }

  public List<ServerInfo> expandGroup(String groupName) {
    Map<String, Object> params = new ParamsMap();
    // Only null is refused before the request; an empty or blank name is still sent.
    if (groupName == null) {
      throw new IllegalArgumentException(groupName);
    }
    params.put("name", groupName);
    String response = con.post("ServerGroups/expand", params);
    List<JSONObject> array = parser.parseJSONArray(response);
    List<ServerInfo> result = new ArrayList<ServerInfo>();
    
    for (JSONObject obj : array) {
      result.add(new ServerInfoImpl(obj));        
    }
    
    return result;
  }

  public void deleteGroup(String name) {
    Map<String, Object> params = new ParamsMap()
        .put("name", name);
    con.post("ServerGroups/delete", params);
  }

  /**
   * The target group goes under "name", and the child is sent as the single entry of "groupNames"
   * to the same add path used for servers.
   */
  public void moveGroupToGroup(String childGroupName, String groupName) {
    Map<String, Object> params = new ParamsMap()
        .put("name", groupName)
        .put("groupNames", Arrays.asList(childGroupName));
    
    con.post("ServerGroups/add", params);
  }

  public void moveGroupOutOfParentGroup(String childGroupName) {
    Map<String, Object> params = new ParamsMap()
        .put("name", childGroupName)
        .put("groupNames", Arrays.asList(childGroupName));
    con.post("ServerGroups/remove", params);
  }

  /**
   * The id and the previous name are both sent alongside the new name.
   */
  public void renameGroup(Long groupId, String prevName, String name) {
    Map<String, Object> params = new ParamsMap()
        .put("groupId", groupId)
        .put("prevName", prevName)
        .put("name", name);
    con.post("ServerGroups/rename", params);
  }

  public void setOverriddenPermissions(Long groupId, Set<String> usernames) {
    Map<String, Object> params = new ParamsMap().put("groupId", groupId).put("usernames", usernames);                                                 
    con.post("ServerGroups/setOverriddenPermissions", params);
  }

  /**
   * The three permission lookups share one pattern: post the group id, parse a JSON array, and
   * cast each element to String into a HashSet sized from the array. As a result, duplicate names
   * collapse and response order is lost.
   */
  public Set<String> getOwnUsersWithOverriddenPermissions(Long groupId) {
    Map<String, Object> params = new ParamsMap().put("groupId", groupId);                                                 
    String response = con.post("ServerGroups/getOwnUsersWithOverriddenPermissions", params);

    @SuppressWarnings("unchecked")
    JSONArray array = (JSONArray) parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    } 
    return users;
  }

  /**
   * Same steps as getOwnUsersWithOverriddenPermissions, against the inherited-permissions path.
   */
  public Set<String> getUsersWithInheritedOverriddenPermissions(Long groupId) {
    Map<String, Object> params = new ParamsMap().put("groupId", groupId);                                                 
    String response = con.post("ServerGroups/getUsersWithInheritedOverriddenPermissions", params);

    @SuppressWarnings("unchecked")
    JSONArray array = (JSONArray) parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    } 
    return users;
  }

  /**
   * Same steps again, against the combined overridden-permissions path.
   */
  public Set<String> getUsersWithOverriddenPermissions(Long groupId) {
    Map<String, Object> params = new ParamsMap().put("groupId", groupId);                                                 
    String response = con.post("ServerGroups/getUsersWithOverriddenPermissions", params);

    @SuppressWarnings("unchecked")
    JSONArray array = (JSONArray) parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    } 
    return users;
  }

}
