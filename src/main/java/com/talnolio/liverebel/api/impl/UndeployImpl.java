/*
 * Builds an undeploy request for one application. Each fluent setter hands its value to the
 * matching underscore method inherited from AppOperation and returns this, so setters can be
 * chained in any order before execute. execute reads the collected fields, posts them to
 * Undeploy/undeploy and returns the id from the JSON response.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.deploy.ConfigurableUndeploy;
import com.talnolio.liverebel.api.impl.update.AppOperation;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class UndeployImpl extends AppOperation implements ConfigurableUndeploy {

  public UndeployImpl(RestConnection con, JsonParser parser, String applicationId) {
    super(con, parser, applicationId, null);
  }

  //specific setters
  public ConfigurableUndeploy on(String serverId) {
    _on(serverId);
    return this;
  }

  public ConfigurableUndeploy on(Collection<String> serverIds) {
    _on(serverIds);
    return this;
  }

  public ConfigurableUndeploy onGroup(String groupName) {
    _onGroup(groupName);
    return this;
  }

  public ConfigurableUndeploy onGroups(Collection<String> groupNames) {
    _onGroups(groupNames);
    return this;
  }

  public ConfigurableUndeploy disableScriptExecution() {
    _disableScriptExecution();
    return this;
  }
  
  public ConfigurableUndeploy disableScriptExecution(boolean disable) {
    _disableScriptExecution(disable);
    return this;
  }

  public ConfigurableUndeploy setScriptExecutionDescription(File scriptDescription) {
    _setScriptExecutionDescription(scriptDescription);
    return this;
  }

  public ConfigurableUndeploy setScriptEntriesArchive(File scriptEntriesArchive) {
    _setScriptEntriesArchive(scriptEntriesArchive);
    return this;
  }

  public ConfigurableUndeploy setProxyTargetServerId(String id) {
    _setProxyTargetServerId(id);
    return this;
  }

  public ConfigurableUndeploy setSchemaIds(Collection<Long> schemaIds) {
    _setSchemaIds(schemaIds);
    return this;
  }
  
  // common execute
  public Long execute() {
    // Server ids and group names are sent when set, as ParamsMap leaves out a null; the optional
    // keys below are likewise added only when set.
    Map<String, Object> params = new ParamsMap(applicationId)
        .put("serverIds", serverIds)
        .put("groupNames", groupNames);
    
    if (proxyTargetServerId != null) {
      params.put("proxyTargetServerId", proxyTargetServerId);
    }
    
    if (schemaIds != null) {
      params.put("schemaIds", schemaIds);
    }
    // When scripts are disabled, only disableScripts=true is sent and any description file or
    // archive is ignored. Otherwise the description file is sent if set, and the archive only
    // together with it, so an archive set on its own is dropped.
    if (!executeScripts) { 
      params.put("disableScripts", true);
    } else if (scriptDescriptionFile != null) {
      params.put("scriptsDescriptionFile", scriptDescriptionFile);
      if (scriptEntriesArchive != null) {
        params.put("scriptEntriesArchive", scriptEntriesArchive);
      }
    }
    
    String response = con.post("Undeploy/undeploy", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    // The response must be a JSON object whose "id" is an integral number; a missing id yields
    // null.
    return (Long) jsonObject.get("id");
  }
  
  public String toString() {
    // Only the application and server ids are shown; group names and the other options are left
    // out.
    return String.format("UndeployImpl [applicationId=%s, serverIds=%s]", applicationId, serverIds);
  }
}
