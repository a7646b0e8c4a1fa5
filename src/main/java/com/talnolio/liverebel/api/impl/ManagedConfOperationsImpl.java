/*
 * Reads and writes managed configuration properties on the server for a template, the global
 * scope, a server group (by id or by name, with ungrouped servers sent as a null id) or a single
 * server. Each public set or get method fixes a context and ConfScope, then funnels into one
 * private setProperty or getProperty. That method validates the required arguments, fills an
 * ordered parameter map and sends it through the shared RestConnection. Replies are parsed with
 * the shared JsonParser: writes fail with Conflict unless status is OK, while reads, encryption
 * and decryption go through checkError, which fails only on an ERROR status. The repository URL
 * lookups return the url field of the reply.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ManagedConfOperations;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;
import com.talnolio.liverebel.util.managedconf.api.ConfScope;
import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;
import com.talnolio.liverebel.util.managedconf.api.PropertyVO;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ManagedConfOperationsImpl implements ManagedConfOperations {

  /**
   * Both collaborators come from the caller and are only used here, never closed; the connection
   * belongs to whoever created it.
   */
  private final RestConnection con;
  private final JsonParser parser;

  public ManagedConfOperationsImpl(RestConnection con, JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  // SET PROPERTY

  @Override
  public void setPropertyForTemplate(String propName, String value, String templateName) {
    // Templates are always addressed with the TEMPLATE context in the LIVEREBEL scope, the
    // template name as scopeName and no group flag.
    setProperty(propName, value, ConfigurationContexts.TEMPLATE, ConfScope.LIVEREBEL, templateName);
  }

  @Override
  public void setPropertyForGlobal(String propName, String value, ConfigurationContexts context) {
    // Global scope has no scopeName, so the null keeps that parameter out of the request.
    setProperty(propName, value, context, ConfScope.GLOBAL, null);
  }

  /**
   * Ungrouped servers are the server-group scope with no id: the request carries
   * scopeNameIsGroupId=true but no scopeName at all.
   */
  @Override
  public void setPropertyForUngrouped(String propName, String value, ConfigurationContexts context) {
    // set using group id, as its easier
    setPropertyForGroup(propName, value, context, (Long) null);
  }

  @Override
  public void setPropertyForGroup(String propName, String value, ConfigurationContexts context, Long serverGroupId) {
    // A LinkedHashMap keeps insertion order, so the flag is sent ahead of the common parameters
    // that setProperty adds afterwards.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", true);
    // The id travels as its decimal string in scopeName, e.g. id 42 becomes "42", and the true
    // flag marks scopeName as an id rather than a group name.
    setProperty(propName, value, context, ConfScope.SERVER_GROUPS, (serverGroupId == null ? null : String.valueOf(serverGroupId)), params);
  }

  @Override
  public void setPropertyForGroup(String propName, String value, ConfigurationContexts context, String groupName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    // false marks scopeName as a group name; a null groupName drops scopeName but still sends the
    // flag.
    params.put("scopeNameIsGroupId", false);
    setProperty(propName, value, context, ConfScope.SERVER_GROUPS, groupName, params);
  }

  @Override
  public void setPropertyForServer(String propName, String value, ConfigurationContexts context, String serverName) {
    // Server scope uses the server name as scopeName and sends no group flag.
    setProperty(propName, value, context, ConfScope.SERVERS, serverName);
  }

  /**
   * Overload for scopes that need no extra flag: it starts from an empty ordered map.
   */
  private void setProperty(String propName, String value, ConfigurationContexts context, ConfScope confScope, String scopeName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    setProperty(propName, value, context, confScope, scopeName, params);
  }

  /**
   * Validation runs before anything is put into params, so an invalid call sends nothing and
   * leaves a caller-supplied map unchanged.
   */
  private void setProperty(String propName, String value, ConfigurationContexts context, ConfScope confScope, String scopeName, Map<String, Object> params) {
    String url = "managedconf/setProperty";
    require(propName, "propName");
    require(context, "context");
    require(confScope, "confScope");

    params.put("propName", propName);
    // A null value is left out of the request rather than sent as text; the failure message below
    // would still print it as value='null'.
    if (value != null) {
      params.put("value", value);
    }
    // Enums are sent by name(), e.g. TEMPLATE and LIVEREBEL for a template property.
    params.put("context", context.name());
    params.put("confScope", confScope.name());
    if (scopeName != null) {
      params.put("scopeName", scopeName);
    }

    // Parameters go as a multipart POST body; RestConnection has already turned any non-200 HTTP
    // status into an exception before the status check below.
    String response = con.post(url, params);

    JSONObject jsonObject = parser.parseJSONObject(response);
    String status = (String) jsonObject.get("status");
    // A write fails on any status other than OK, including a missing status field, which is
    // stricter than the ERROR-only check used for reads.
    if (!"OK".equals(status)) {
      throw new Conflict("Failed to set property propName='" + propName + "', value='" + value +
              "', confScope=" + confScope.toString(scopeName) + ", context=" + context.name());
    }
  }

  /**
   * Rejects null and blank strings alike: "  " trims to length 0 and fails the same as null, while
   * non-String values such as enums only need to be non-null.
   */
  private static void require(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " is required");
    }
    if (value instanceof String && ((String) value).trim().length() == 0) {
      throw new IllegalArgumentException(name + " is required");
    }
  }

  // GET PROPERTY

  @Override
  public PropertyVO getPropertyForTemplate(String templateName, String propName) {
    // Same context and scope as setPropertyForTemplate, but here templateName comes before
    // propName in the signature.
    return getProperty(propName, ConfigurationContexts.TEMPLATE, ConfScope.LIVEREBEL, templateName);
  }

  @Override
  public PropertyVO getPropertyForGlobal(String propName, ConfigurationContexts context) {
    return getProperty(propName, context, ConfScope.GLOBAL, null);
  }

  @Override
  public PropertyVO getPropertyForUngroupedServers(String propName, ConfigurationContexts context) {
    // get using group id, as its easier
    Long serverGroupId = null;
    // The typed local variable makes the null a Long, which selects the id overload of
    // getPropertyForServerGroup over the String-name one; a bare null would match both.
    return getPropertyForServerGroup(propName, serverGroupId, context);
  }

  @Override
  public PropertyVO getPropertyForServerGroup(String propName, Long serverGroupId, ConfigurationContexts context) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", true);
    return getProperty(propName, context, ConfScope.SERVER_GROUPS, (serverGroupId == null ? null : String.valueOf(serverGroupId)), params);
  }

  @Override
  public PropertyVO getPropertyForServerGroup(String propName, String serverGroupName, ConfigurationContexts context) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", false);
    return getProperty(propName, context, ConfScope.SERVER_GROUPS, serverGroupName, params);
  }

  @Override
  public PropertyVO getPropertyForServer(String propName, String serverName, ConfigurationContexts context) {
    return getProperty(propName, context, ConfScope.SERVERS, serverName);
  }

  @Override
  public String encryptProperty(String plainProperty) {
    String url = "managedconf/encryptProperty";
    // Blank input is rejected before any request is made.
    require(plainProperty, "plainProperty");

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("value", plainProperty);

    // The plain value goes in the POST body so that it stays out of the request URL; decryption
    // passes its encrypted value as a URL query parameter over GET.
    String response = con.post(url, params);
    // The value field of the reply holds the encrypted text; an ERROR status raises Conflict
    // inside toPlainValue.
    return toPlainValue(response);
  }

  @Override
  public String decryptProperty(String encryptedProperty) {
    String url = "managedconf/decryptProperty";
    require(encryptedProperty, "encryptedProperty");

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("value", encryptedProperty);

    String response = con.get(url, params);
    // Same reply shape as encryption, with the decrypted text in the value field.
    return toPlainValue(response);
  }

  private PropertyVO getProperty(String propName, ConfigurationContexts context, ConfScope confScope, String scopeName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    return getProperty(propName, context, confScope, scopeName, params);
  }

  /**
   * Same validation and parameter layout as setProperty minus the value, sent as GET query
   * parameters instead of a POST body.
   */
  private PropertyVO getProperty(String propName, ConfigurationContexts context, ConfScope confScope, String scopeName, Map<String, Object> params) {
    String url = "managedconf/getProperty";
    require(propName, "propName");
    require(context, "context");
    require(confScope, "confScope");

    params.put("propName", propName);
    params.put("context", context.name());
    params.put("confScope", confScope.name());
    if (scopeName != null) {
      params.put("scopeName", scopeName);
    }

    String response = con.get(url, params);
    return toPropertyVO(response);
  }

  /**
   * Returns null both for a null reply and when parsing yields null, so callers must handle null
   * as well as a PropertyVO; an ERROR status throws Conflict instead.
   */
  private PropertyVO toPropertyVO(String response) {
    if (response == null) {
      return null;
    }

    JSONObject jsonObject = parser.parseJSONObject(response);
    if (jsonObject == null) {
      return null;
    }
    checkError(jsonObject);

    String name = (String) jsonObject.get("name");
    String value = (String) jsonObject.get("value");
    String source = (String) jsonObject.get("source");
    ConfScope valueConfScope = null;
    String confScopeName = (String) jsonObject.get("confScope");
    if (confScopeName != null) {
      // valueOf throws IllegalArgumentException for a scope name this enum lacks; an absent
      // confScope leaves the scope null.
      valueConfScope = ConfScope.valueOf(confScopeName);
    }

    return new PropertyVO(name, value, valueConfScope, source);
  }

  private String toPlainValue(String response) {
    JSONObject jsonObject = parser.parseJSONObject(response);
    checkError(jsonObject);
    return (String) jsonObject.get("value");
  }

  /**
   * Status is matched case-insensitively, so "error" also fails, while any other or missing status
   * passes. Example: message "bad" and details "x" give "Got error: bad" followed by a newline, a
   * tab and "x".
   */
  private void checkError(JSONObject jsonObject) {
    String status = (String) jsonObject.get("status");
    if (status != null && "ERROR".equalsIgnoreCase(status)) {
      String message = (String) jsonObject.get("message");
      String details = (String) jsonObject.get("details");
      StringBuilder sb = new StringBuilder("Got error: ");
      if (message != null) {
        sb.append(message);
      }
      if (details != null) {
        sb.append("\n\t").append(details);
      }
      throw new Conflict(sb.toString());
    }
  }

  @Override
  public String getLiveRebelConfRepoUrl(boolean secure) {
    // secure travels as a GET query parameter; the url field is returned as is, null if the reply
    // lacks it.
    Map<String, Object> params = new ParamsMap().put("secure", secure);
    String response = con.get("managedconf/getLiveRebelConfRepoUrl", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (String) jsonObject.get("url");
  }

  @Override
  public String getGlobalConfRepoUrl(boolean secure) {
    Map<String, Object> params = new ParamsMap().put("secure", secure);
    String response = con.get("managedconf/getGlobalConfRepoUrl", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (String) jsonObject.get("url");
  }

  @Override
  public String getUngroupedServersConfRepoUrl(boolean secure) {
    // get using group id, as its easier
    return getServerGroupConfRepoUrl(secure, null);
  }

  @Override
  public String getServerGroupConfRepoUrl(boolean secure, Long groupId) {
    // A null groupId is left out of the request; this is the path used for ungrouped servers.
    Map<String, Object> params = new ParamsMap().put("secure", secure).put("groupId", groupId);
    String response = con.get("managedconf/getServerGroupConfRepoUrl", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    // Same reply handling as the other repository URL lookups: only the url field is read.
    return (String) jsonObject.get("url");
  }

}
