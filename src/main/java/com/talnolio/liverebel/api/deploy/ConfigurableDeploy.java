package com.talnolio.liverebel.api.deploy;

import java.io.File;
import java.util.Collection;

/**
 * Builder of a deploy of one version of an application; execute sends it and returns its number.
 */
public interface ConfigurableDeploy {

  ConfigurableDeploy on(String serverId);

  ConfigurableDeploy on(Collection<String> serverIds);

  ConfigurableDeploy onGroup(String groupName);

  ConfigurableDeploy onGroups(Collection<String> groupNames);

  ConfigurableDeploy disableScriptExecution();

  ConfigurableDeploy disableScriptExecution(boolean disable);

  ConfigurableDeploy setScriptExecutionDescription(File scriptDescription);

  ConfigurableDeploy setScriptEntriesArchive(File scriptEntriesArchive);

  ConfigurableDeploy setProxyTargetServerId(String id);

  ConfigurableDeploy setSchemaIds(Collection<Long> schemaIds);

  Long execute();
}
