/*
 * Holds the state that a deploy, update or undeploy builder fills in through these protected
 * setters, before the subclass turns it into request parameters. The target lists grow with each
 * call and are only created on the first one, so a builder given no target leaves them null.
 * Script execution is on by default.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Targets and script options shared by the update, deploy and undeploy builders; the subclasses
 * send them.
 */
public abstract class AppOperation {

  protected final RestConnection con;
  protected final JsonParser parser;
  protected final String applicationId;
  protected final String versionId;

  /**
   * Null until a server or group is chosen.
   */
  protected Collection<String> serverIds;
  protected Collection<String> groupNames;

  protected boolean executeScripts = true;
  protected File scriptDescriptionFile;
  protected File scriptEntriesArchive;
  protected String proxyTargetServerId;
  protected Collection<Long> schemaIds;
  protected boolean skipSingleRootDir;

  protected AppOperation(RestConnection con, JsonParser parser, String applicationId, String versionId) {
    this.con = con;
    this.parser = parser;
    this.applicationId = applicationId;
    this.versionId = versionId;
  }

  /**
   * Repeated calls append, so the same server can appear in the list twice, because nothing
   * removes duplicates.
   */
  protected void _on(String serverId) {
    if (serverIds == null) {
      serverIds = new ArrayList<String>();
    }
    serverIds.add(serverId);
  }

  /**
   * Goes through _on for each id, so the list is still created lazily and the given collection
   * itself is not kept; a null collection throws NullPointerException.
   */
  protected void _on(Collection<String> serverIds) {
    for (String serverId : serverIds) {
      _on(serverId);
    }
  }

  protected void _onGroup(String groupName) {
    if (groupNames == null) {
      groupNames = new ArrayList<String>();
    }
    groupNames.add(groupName);
  }

  protected void _onGroups(Collection<String> groupNames) {
    for (String groupName : groupNames) {
      _onGroup(groupName);
    }
  }

  protected void _disableScriptExecution() {
    _disableScriptExecution(true);
  }

  /**
   * Stored as the opposite flag: disable=true turns executeScripts off, and disable=false turns
   * scripts back on after an earlier disable.
   */
  protected void _disableScriptExecution(boolean disable) {
    this.executeScripts = !disable;
  }

  protected void _setScriptExecutionDescription(File scriptDescription) {
    this.scriptDescriptionFile = scriptDescription;
  }

  protected void _setScriptEntriesArchive(File scriptEntriesArchive) {
    this.scriptEntriesArchive = scriptEntriesArchive;
  }

  protected void _setProxyTargetServerId(String id) {
    this.proxyTargetServerId = id;
  }

  /**
   * The caller's collection is stored as is, so changes the caller makes to it before the request
   * is sent show in that request.
   */
  protected void _setSchemaIds(Collection<Long> schemaIds) {
    this.schemaIds = schemaIds;
  }

  protected void _setSkipSingleRootDirectory(boolean skipSingleRootDirectory) {
    this.skipSingleRootDir = skipSingleRootDirectory;
  }
}
