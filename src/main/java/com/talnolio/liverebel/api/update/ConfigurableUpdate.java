package com.talnolio.liverebel.api.update;

import java.io.File;
import java.util.Collection;

/**
 * Builder of an update of an application to another version; nothing is sent until start or
 * execute.
 */
public interface ConfigurableUpdate {

  ConfigurableUpdate on(String serverId);

  ConfigurableUpdate on(Collection<String> serverIds);

  ConfigurableUpdate onGroup(String groupName);

  ConfigurableUpdate onGroups(Collection<String> groupNames);

  ConfigurableUpdate disableScriptExecution();

  ConfigurableUpdate setScriptExecutionDescription(File scriptDescription);

  ConfigurableUpdate setScriptEntriesArchive(File scriptEntriesArchive);

  ConfigurableUpdate setProxyTargetServerId(String id);

  ConfigurableUpdate setSchemaIds(Collection<Long> schemaIds);

  ConfigurableUpdate setSkipSingleRootDirectory(boolean skipSingleRootDirectory);

  ConfigurableUpdate withTimeout(int seconds);

  ConfigurableUpdate enableOffline();

  boolean isOffline();

  ConfigurableUpdate enableRolling();

  boolean isRolling();

  /**
   * Lets the Command Center choose the update mode for the servers chosen so far.
   */
  ConfigurableUpdate enableAutoStrategy(boolean ignoreWarnings);

  /**
   * Starts the update, waits until it is finished and returns its id.
   */
  Long execute();

  /**
   * Starts the update and waits until it pauses.
   */
  PausedUpdate executeWithPause();

  RunningUpdate start();

  PausingUpdate startWithPause();
}
