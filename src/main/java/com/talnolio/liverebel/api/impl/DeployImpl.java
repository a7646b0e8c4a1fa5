/*
 * Collects the targets and script options of one deploy through chained setters, and then sends
 * them in one POST when execute is called. Each setter hands its work to the matching AppOperation
 * helper and returns this, so nothing reaches the Command Center before execute. Execute reads the
 * id of the queued deploy from the JSON reply.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.deploy.ConfigurableDeploy;
import com.talnolio.liverebel.api.impl.update.AppOperation;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Builds and sends a deploy request for one version of an application, in the form of
 * UndeployImpl.
 */
public class DeployImpl extends AppOperation implements ConfigurableDeploy {

  public DeployImpl(RestConnection con, JsonParser parser, String applicationId, String versionId) {
    super(con, parser, applicationId, versionId);
  }

  public ConfigurableDeploy on(String serverId) {
    _on(serverId);
    return this;
  }

  public ConfigurableDeploy on(Collection<String> serverIds) {
    _on(serverIds);
    return this;
  }

  public ConfigurableDeploy onGroup(String groupName) {
    _onGroup(groupName);
    return this;
  }

  public ConfigurableDeploy onGroups(Collection<String> groupNames) {
    _onGroups(groupNames);
    return this;
  }

  public ConfigurableDeploy disableScriptExecution() {
    _disableScriptExecution();
    return this;
  }

  public ConfigurableDeploy disableScriptExecution(boolean disable) {
    _disableScriptExecution(disable);
    return this;
  }

  public ConfigurableDeploy setScriptExecutionDescription(File scriptDescription) {
    _setScriptExecutionDescription(scriptDescription);
    return this;
  }

  public ConfigurableDeploy setScriptEntriesArchive(File scriptEntriesArchive) {
    _setScriptEntriesArchive(scriptEntriesArchive);
    return this;
  }

  public ConfigurableDeploy setProxyTargetServerId(String id) {
    _setProxyTargetServerId(id);
    return this;
  }

  public ConfigurableDeploy setSchemaIds(Collection<Long> schemaIds) {
    _setSchemaIds(schemaIds);
    return this;
  }

  /**
   * Returns the number of the queued deploy, or 0 if the version is not found.
   */
  public Long execute() {
    // ParamsMap drops null values, so targets, a proxy server or schemas that were never set are
    // left out of the request rather than sent empty.
    Map<String, Object> params = new ParamsMap(applicationId)
        .put("versionId", versionId)
        .put("serverIds", serverIds)
        .put("groupNames", groupNames)
        .put("proxyTargetServerId", proxyTargetServerId)
        .put("schemaIds", schemaIds);
    // Disabling scripts takes precedence: when executeScripts is false, any description file and
    // archive that were set are ignored. The archive is only sent together with a description
    // file, so an archive set on its own is dropped.
    if (!executeScripts) {
      params.put("disableScripts", true);
    } else if (scriptDescriptionFile != null) {
      params.put("scriptsDescriptionFile", scriptDescriptionFile);
      if (scriptEntriesArchive != null) {
        params.put("scriptEntriesArchive", scriptEntriesArchive);
      }
    }
    // A reply that is not JSON makes parseJSONObject throw IllegalArgumentException, which carries
    // the reply text.
    String response = con.post("Deploy/deploy", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    // The cast relies on json-simple reading whole numbers as Long; a reply without an id gives
    // null.
    return (Long) jsonObject.get("id");
  }

  public String toString() {
    return String.format("DeployImpl [applicationId=%s, versionId=%s, serverIds=%s]", applicationId, versionId, serverIds);
  }
}
