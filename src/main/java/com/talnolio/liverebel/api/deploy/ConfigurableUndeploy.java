/*
 * Fluent builder interface for an undeploy. Every method except execute returns a
 * ConfigurableUndeploy, so targets (server ids or group names), script settings, the proxy target
 * and schema ids can be chained, with execute called last to send the undeploy.
 */
package com.talnolio.liverebel.api.deploy;

import java.io.File;
import java.util.Collection;

/**
 * Builder of an undeploy of an application; execute sends it and returns its number.
 */
public interface ConfigurableUndeploy {

  ConfigurableUndeploy on(String serverId);

  ConfigurableUndeploy on(Collection<String> serverIds);

  ConfigurableUndeploy onGroup(String groupName);

  ConfigurableUndeploy onGroups(Collection<String> groupNames);

  ConfigurableUndeploy disableScriptExecution();

  ConfigurableUndeploy disableScriptExecution(boolean disable);

  ConfigurableUndeploy setScriptExecutionDescription(File scriptDescription);

  ConfigurableUndeploy setScriptEntriesArchive(File scriptEntriesArchive);

  ConfigurableUndeploy setProxyTargetServerId(String id);

  ConfigurableUndeploy setSchemaIds(Collection<Long> schemaIds);

  Long execute();
}
