package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.deploy.ConfigurableDeploy;
import com.talnolio.liverebel.api.deploy.ConfigurableUndeploy;
import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Command Center
 * Information about command center and its agents.
 * Manages application deployments.
 * For example, deploying rea-0.0.1.ear:
 * <pre>
 * final CommandCenter cc = CommandCenterFactory.connectTo("http://localhost:10024");
 * cc.deploy("rea-0-0-1.ear", "0.0.1", "label-1").to("server1", "server2").then()
 *  .setAppAvailabilityTimeout(1000)
 *  .setStopAppServersTimeout(2000)
 *  .setDeploymentTimeout(3000)
 *  .startDeploy(false);
 *
 * cc.update("rea-0-0-1.ear", "0.0.1").setUpdateMethod(UpdateMethod.BROWNOUT)
 *          .setAppAvailabilityTimeout(1000)
 *          .setWaitBetweenUpdates(2000)
 *          .setUpdateTimeout(3000)
 *          .startUpdate(false);
 * </pre>
 *
 * @see CommandCenterFactory
 */
public interface CommandCenter extends Closeable {

  /**
   * Group operations are reached through this accessor; the group methods further down on this
   * interface cover a smaller set of the same actions.
   */
  ServerGroupOperations serverGroupOperations();

  ManagedConfOperations manageConfiguration();

  FailoverOperations failoverOperations();

  AgentTokenOperations agentTokenOperations();
  
  SecurityOperations securityOperations();

  /**
   * Is the Command Center Alive?
   */
  boolean isAlive();

  /**
   * Get all LiveRebel Agents
   *
   * @return Map of all the servers (ServerInfo objects) where LiveRebel Agent is installed. Map keys are server display names.
   */
  Map<String, ServerInfo> getServers();

  /**
   * Retrieves a particular server
   *
   * @param serverId id of the server
   */
  ServerInfo getServer(String serverId);

  /**
   * Returns the server info as it stands after the rename.
   */
  ServerInfo renameServer(String serverId, String name);

  void removeServer(String serverId);

  /**
   * Restarts a server
   *
   * @param serverId id of the server
   * @return If successful - true, otherwise - false
   */
  boolean restartServer(String serverId);

  /**
   * Reload a server config/agent
   *
   * @param toLoad      If empty - all servers are reloaded, otherwise only listed ones.
   * @param delay       delay in milliseconds
   * @param javaOptions Java options for the servers
   */
  void reloadServers(Collection<String> toLoad, int delay, String javaOptions);

  /**
   *
   * @param serverId id of the server
   * @param status true if hotpatching is enabled, false otherwise
   *
   * @return the actual hotpatching enabled status for this server
   */
  boolean setHotpatchingEnabled(String serverId, boolean status);

  /**
   * Get all applications.
   *
   * @return Map of applications (ApplicationInfo objects) in Command Center. Map keys are application display names.
   */
  Map<String, ApplicationInfo> getApplications();

  ApplicationInfo getApplication(String name);

  /**
   * Upload an application (.ear, .war) to Command Center
   *
   * @throws DuplicationException if version already exists
   */
  UploadInfo upload(File file) throws DuplicationException;

  /**
   * Upload an application (.ear, .war) to Command Center with given name and version
   *
   * @throws DuplicationException if version already exists
   */
  @Deprecated
  UploadInfo upload(String name, String version, File file) throws DuplicationException;

  /**
   * Returns an Upload object instead of sending the file at once, unlike upload(File).
   */
  Upload uploadVersion(File file);

  /**
   * Compares two stored versions of one application; ignoreWhitespace leaves out changes that
   * differ only in whitespace.
   */
  DiffResult compare(String name, String version1, String version2, boolean ignoreWhitespace);

  /**
   * Returns a builder; nothing is sent until its start call, as in the class example.
   */
  ConfigurableUpdate update(String name, String version);

  /**
   * The id is one of those listed by getRunningPausedUpdateIds.
   */
  PausedUpdate getPausedUpdate(Long pausedUpdateId);

  /**
   * The token authenticates this Command Center to the failover at host and port.
   */
  boolean registerAsFailover(String host, int port, String token);

  void syncWithFailover();

  boolean checkPrimaryAlive();

  boolean getVerbose();

  /**
   * Builder form of deploy; the Long overloads below queue the deploy at once and return its
   * number, or 0 if the version is not found.
   */
  ConfigurableDeploy deploy(String name, String version);

  /**
   * Shortest queueing overload; the overloads below add tags, environment, properties files and
   * database configs in growing order.
   */
  Long deploy(String name, String version, String label, Collection<String> servers);

  Long deploy(String name, String version, String label, Collection<String> servers, String propertiesFileName, List<Long> dbConfigIds);

  /**
   * Targets file servers, so no server list is taken.
   */
  Long deployToFileServers(String name, String version, String label);

  Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags);

  Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags, String envName);

  /**
   * Deploy an application.
   *
   * @param file  File containing additional properties. If given, then these
   *              properties override any previously defined properties in other
   *              parameter fields.
   *              This can be either properties or .zip file.
   * @return the number of deploy (simple increment) if could be queued,
   *         0 if cannot be queued (because given version could not be found)
   */
  Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file);

  /**
   * encFile is a second properties file passed next to file.
   */
  Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file, File encFile);

  /**
   * realname is passed apart from the display name used as key in getApplications.
   */
  Long deploy(String name, String version, String label, String realname, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file, File encFile);

  Long deploy(String name, String version, String label, String realname, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file, File encFile, String propertiesFileName, List<Long> dbConfigIds);

  void remove(String name);

  void removeVersion(String name, String version);

  /**
   * Builder form of undeploy; the overloads below queue it at once.
   */
  ConfigurableUndeploy undeploy(String name);

  Long undeploy(String name, Collection<String> servers);

  Long undeploy(String name, Collection<String> servers, Collection<String> buildTags);

  Long undeploy(String name, Collection<String> servers, String propertiesFileName, List<Long> dbConfigIds);

  /**
   * force is passed to the undeploy request as given.
   */
  Long undeploy(String name, Collection<String> servers, Collection<String> buildTags, boolean force, File file);

  Long undeploy(String name, Collection<String> servers, Collection<String> buildTags, boolean force, File file, File encFile);

  Long undeploy(String name, Collection<String> servers, Collection<String> buildTags, boolean force, File file, File encFile, String propertiesFileName, List<Long> dbConfigIds);

  Date getLastFailoverSyncTime();

  /**
   * Returns whether the paused update was resumed.
   */
  boolean resumeUpdate(Long pausedUpdateId);

  boolean cancelUpdate(Long pausedUpdateId);

  List<Long> getRunningPausedUpdateIds();

  /**
   * Edit mode and ninja mode are each opened by one call and closed by the matching finish call,
   * which takes the label.
   */
  ApplicationInfo startEditMode(String appName, String description);

  ApplicationInfo finishEditMode(String appName, String description, String label);

  ApplicationInfo enableNinjaMode(String appName, String description);

  ApplicationInfo finishNinjaUpdate(String appName, String description, String label);

  int countSeats();

  /**
   * Uploads license file (.pdf) to Command Center.
   *
   * @param file file to upload (.pdf)
   * @return result of the upload, true if any new licenses were found in the file.
   */
  boolean uploadLicense(File file);

  /**
   * Removes all installed licenses from the server.
   *
   * @return result of the delete
   */
  int deleteAllLicenses();

  /**
   * serversToMove are placed under the new group at pathTo.
   */
  boolean createGroup(String pathTo, String groupName, Collection<String> serversToMove);

  boolean addServersToGroup(String groupName, Collection<String> serversToMove);

  boolean removeServersFromGroup(String groupName, Collection<String> serversToMove);

  boolean addGroupChild(String parentGroupPath, String childName);

  boolean removeGroupChild(String parentGroupPath, String childName);

  List<ServerGroup> getAllGroups();

  List<ServerGroup> getGroups(String parentGroupPath);

  /**
   * fullGroupPath is the colon-separated path of the group.
   */
  List<ServerInfo> expandGroup(String fullGroupPath);

  boolean deleteGroup(String fullGroupPath);

  CommandCenterUpdate getCommandCenterUpdate();

  AgentUpdate updateAgent();

  boolean uploadTrace(File file, String group, String application);

  String getTrace(String group, String application);
  
  /**
   * Returns all log lines from command center "make build" job with given jobConfigurationID.
   * NB! The result is sorted so that the latest log line is the first, and the oldest is the last.
   */
  Collection<String> getLogLines(Long jobConfigurationID);

  /**
   * Kept only for older callers.
   */
  @Deprecated
  boolean uploadMetadata(File metadata, String group, String application);

  @Deprecated
  String getMetadata(String group, String application);

  String getVersion();

  Collection<InstallerExecution> getInstallerExecutions();

  /**
   * @deprecated use {@link #updateDatabaseConfiguration(Long)}
   */
  @Deprecated
  void addDatabaseConf(String name, Long driverId, String jdbcUrl, String jdbcProperties);

  /**
   * @deprecated use {@link #updateDatabaseConfiguration(Long)}
   */
  @Deprecated
  String createDatabaseProxy(DatabaseServerExecutionMode mode, String targetServer);

  /**
   * Returns the driver id used by the create*DatabaseConf methods.
   */
  Long uploadDatabaseDriver(File file);

  /**
   * @return ID of the database server with given standalone database configuration
   * @deprecated use {@link #getDatabaseServerSchemaId(String, String)}
   */
  @Deprecated
  Long getDatabaseServerSchemaId(String schemaName);

  /**
   * @return ID of the database server with given proxy-related database configuration
   */
  Long getDatabaseServerSchemaId(String schemaName, String serverName);

  /**
   * These three return the new configuration id, which updateDatabaseConfiguration takes.
   */
  Long createStandaloneDatabaseConf(String name, Long liveRebelDatabaseDriverId);

  Long createProxyPromptDatabaseConf(String name, Long liveRebelDatabaseDriverId);

  Long createProxyDatabaseConf(String name, Long liveRebelDatabaseDriverId, String jdbcProperties);

  /**
   * Returns a builder; changes are sent only by its update call.
   */
  DatabaseConfiguration updateDatabaseConfiguration(Long liveRebelDatabaseConfigurationId);

  Long createDatabaseSchema(String name, String jdbcUrl, String jdbcProperties);

  /**
   * Returns a builder for the schema with this id.
   */
  SchemaConfiguration updateDatabaseSchema(Long liveRebelDatabaseId);

  void removeDatabaseSchema(Long databaseServerId);

  String createDatabaseProxyServer();

  String createDatabaseProxyServer(Long databaseConfId);

  Map<Long, SchemaInfo> getAllDatabaseSchemas();

  /**
   * Re-syncs the data about applications on Command Center for given application names.
   */
  void resyncApplicationsData(Collection<String> applicationNames);

  /**
   * Same operation as SecurityOperations.createLdapDomain, reached from here.
   */
  LdapDomainCreation createLdapDomain(String domainName);
  
  void addLdapUser(String externalUserId, String email, String domain);

  /**
   * Retrieves a comma-separated-values information about the events from given id range.
   *
   * @param firstId The id of the first event (inclusive). If <code>null</code> then start from the very first event.
   * @param lastId  The id of the last event (exclusive). If <code>null</code> then fetch until the last event.
   * @return The events as CSV string.
   */
  String getHistoryAsCsv(Long firstId, Long lastId);
}
