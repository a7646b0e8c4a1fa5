/*
 * Client of the Command Center. Most methods build a ParamsMap and send it as one GET or POST to
 * an operation path through the shared RestConnection. They then turn the JSON reply into an info
 * object, a boolean, an id, a string or a map keyed by name or id. Server-group and security calls
 * are forwarded to helper objects built once in the constructor, which share this connection and
 * parser. The deploy, update, undeploy and database builder methods only hand the connection to a
 * builder, which sends later.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.AgentTokenOperations;
import com.talnolio.liverebel.api.AgentUpdate;
import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.CommandCenterUpdate;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ConnectException;
import com.talnolio.liverebel.api.DatabaseConfiguration;
import com.talnolio.liverebel.api.DuplicationException;
import com.talnolio.liverebel.api.FailoverOperations;
import com.talnolio.liverebel.api.InstallerExecution;
import com.talnolio.liverebel.api.LdapDomainCreation;
import com.talnolio.liverebel.api.ManagedConfOperations;
import com.talnolio.liverebel.api.SchemaConfiguration;
import com.talnolio.liverebel.api.SchemaInfo;
import com.talnolio.liverebel.api.SecurityOperations;
import com.talnolio.liverebel.api.ServerGroup;
import com.talnolio.liverebel.api.ServerGroupOperations;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.Upload;
import com.talnolio.liverebel.api.UploadInfo;
import com.talnolio.liverebel.api.deploy.ConfigurableDeploy;
import com.talnolio.liverebel.api.deploy.ConfigurableUndeploy;
import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.api.impl.diff.DiffResultImpl;
import com.talnolio.liverebel.api.impl.update.UpdateContextImpl;
import com.talnolio.liverebel.api.impl.update.UpdateImpl;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends every call as one request through the connection and reads the JSON reply; a reply that
 * carries one value holds it under "result", a new record's id under "id".
 */
public class CommandCenterImpl implements CommandCenter {

  /**
   * The single connection all requests go through; the helpers and every builder created here hold
   * it too, so close affects all of them.
   */
  private final RestConnection con;
  /**
   * One parser instance, shared with the helpers and the builders.
   */
  private final JsonParser parser = new JsonParser();
  /**
   * Only stored and returned by getVerbose; no method here changes behaviour on it.
   */
  private final boolean verbose;

  private final ServerGroupOperations serverGroupOperations;
  private final ManagedConfOperations managedConfOperations;
  private final SecurityOperations securityOperations;

  /**
   * The helpers are created once here, so serverGroupOperations, manageConfiguration and
   * securityOperations return the same instance on every call.
   */
  public CommandCenterImpl(RestConnection con, boolean verbose) {
    this.con = con;
    this.verbose = verbose;
    this.serverGroupOperations = new ServerGroupOperationsImpl(con, parser);
    this.managedConfOperations = new ManagedConfOperationsImpl(con, parser);
    this.securityOperations = new SecurityOperationsImpl(con, parser);
  }

  public ServerGroupOperations serverGroupOperations() {
    return serverGroupOperations;
  }

  public ManagedConfOperations manageConfiguration() {
    return managedConfOperations;
  }

  /**
   * A new empty implementation is returned on each call, because the interface declares no
   * methods.
   */
  public FailoverOperations failoverOperations() {
    return new FailoverOperations() {
    };
  }

  public AgentTokenOperations agentTokenOperations() {
    return new AgentTokenOperations() {
    };
  }

  public SecurityOperations securityOperations() {
    return securityOperations;
  }

  public boolean getVerbose() {
    return verbose;
  }

  /**
   * Closes the shared connection, which the helpers and any builders made from this object also
   * use.
   */
  public void close() {
    con.close();
  }

  // REPLIES

  private Object result(String response) {
    // Parses the whole reply as one JSON object and returns the value under "result", or null if
    // that key is absent; callers cast it to the type they expect.
    return parser.parseJSONObject(response).get("result");
  }

  private boolean booleanResult(String response) {
    // Anything other than a JSON true, including a missing or null result, counts as false.
    return Boolean.TRUE.equals(result(response));
  }

  private Long id(String response) {
    // json-simple parses JSON integers as Long, which is what this cast relies on; a reply without
    // "id" gives null.
    return (Long) parser.parseJSONObject(response).get("id");
  }

  // COMMAND CENTER

  /**
   * False when the Command Center cannot be reached.
   */
  public boolean isAlive() {
    // Only a ConnectException is turned into false; any other exception from the request still
    // propagates to the caller.
    try {
      return booleanResult(con.get("Application/isAlive"));
    } catch (ConnectException e) {
      return false;
    }
  }

  public String getVersion() {
    return (String) result(con.get("Application/getVersion"));
  }

  public CommandCenterUpdate getCommandCenterUpdate() {
    // The version fields sit at the top level of the reply, so it is parsed whole rather than read
    // through result. The same implementation class serves both CommandCenterUpdate and
    // AgentUpdate.
    return new UpdatableVersionInfoImpl(parser.parseJSONObject(con.get("Application/getCommandCenterUpdate")));
  }

  public AgentUpdate updateAgent() {
    // A POST with no parameters; the reply is read as the same set of version fields.
    return new UpdatableVersionInfoImpl(parser.parseJSONObject(con.post("Application/updateAgent")));
  }

  public String getHistoryAsCsv(Long firstId, Long lastId) {
    // The raw reply body is returned as the CSV text, without any JSON parsing.
    return con.get("Events/csv", new ParamsMap().put("firstId", firstId).put("lastId", lastId));
  }

  public Collection<InstallerExecution> getInstallerExecutions() {
    List<InstallerExecution> result = new ArrayList<InstallerExecution>();
    // The reply must be a JSON array of objects; each object becomes one InstallerExecutionImpl,
    // in reply order.
    for (JSONObject obj : parser.parseJSONArray(con.get("Installers/getExecutions"))) {
      result.add(new InstallerExecutionImpl(obj));
    }
    return result;
  }

  // SERVERS

  public Map<String, ServerInfo> getServers() {
    // The LinkedHashMap keeps the order of the reply. Servers with the same name overwrite one
    // another, so the last one in the reply wins.
    Map<String, ServerInfo> result = new LinkedHashMap<String, ServerInfo>();
    for (JSONObject obj : parser.parseJSONArray(con.get("Servers/index"))) {
      ServerInfo server = new ServerInfoImpl(obj);
      result.put(server.getName(), server);
    }
    return result;
  }

  public ServerInfo getServer(String serverId) {
    // The reply object is taken as the record of the single server whose id was sent.
    return new ServerInfoImpl(parser.parseJSONObject(con.get("Servers/getServer", new ParamsMap().put("serverId", serverId))));
  }

  public ServerInfo renameServer(String serverId, String name) {
    Map<String, Object> params = new ParamsMap().put("serverId", serverId).put("name", name);
    // Returns the server record the reply carries after the rename.
    return new ServerInfoImpl(parser.parseJSONObject(con.post("Servers/rename", params)));
  }

  public void removeServer(String serverId) {
    con.post("Servers/remove", new ParamsMap().put("serverId", serverId));
  }

  public boolean restartServer(String serverId) {
    // True only when the reply's result is JSON true.
    return booleanResult(con.post("Servers/restart", new ParamsMap().put("serverId", serverId)));
  }

  public void reloadServers(Collection<String> toLoad, int delay, String javaOptions) {
    // The collection of ids, the delay and the Java options travel in one request, and no reply
    // value is read.
    Map<String, Object> params = new ParamsMap().put("serverIds", toLoad).put("delay", delay).put("javaOptions", javaOptions);
    con.post("Servers/reload", params);
  }

  public boolean setHotpatchingEnabled(String serverId, boolean status) {
    Map<String, Object> params = new ParamsMap().put("serverId", serverId).put("enabled", status);
    return booleanResult(con.post("Servers/setHotpatchingEnabled", params));
  }

  // APPLICATIONS

  public Map<String, ApplicationInfo> getApplications() {
    Map<String, ApplicationInfo> result = new LinkedHashMap<String, ApplicationInfo>();
    // Keyed by application name in reply order; a repeated name keeps only the last entry.
    for (JSONObject obj : parser.parseJSONArray(con.get("Applications/index"))) {
      ApplicationInfo application = new ApplicationInfoImpl(obj);
      result.put(application.getName(), application);
    }
    return result;
  }

  public ApplicationInfo getApplication(String name) {
    return new ApplicationInfoImpl(parser.parseJSONObject(con.get("Applications/getApplication", new ParamsMap().put("name", name))));
  }

  public UploadInfo upload(File file) throws DuplicationException {
    // Passes null for both name and version, the case in which the three-argument form lets the
    // Command Center read them from the archive.
    return upload(null, null, file);
  }

  /**
   * Without name and version the Command Center reads them from the archive.
   */
  public UploadInfo upload(String name, String version, File file) throws DuplicationException {
    Map<String, Object> params = new ParamsMap().put("name", name).put("version", version).put("file", file);
    // A Conflict from the connection (the 409 case) is rethrown as the checked
    // DuplicationException. The message is kept, but the original exception is not attached as the
    // cause.
    try {
      return new UploadInfoImpl(parser.parseJSONObject(con.post("Applications/upload", params)));
    } catch (Conflict e) {
      throw new DuplicationException(e.getMessage());
    }
  }

  public Upload uploadVersion(final File file) {
    // Nothing is sent until execute is called, and each call of execute uploads the file again.
    return new Upload() {
      public UploadInfo execute() throws DuplicationException {
        return upload(file);
      }
    };
  }

  public DiffResult compare(String name, String version1, String version2, boolean ignoreWhitespace) {
    // Sent as a GET with four parameters; the whole reply object feeds DiffResultImpl.
    Map<String, Object> params = new ParamsMap().put("name", name).put("version1", version1).put("version2", version2)
        .put("ignoreWhitespace", ignoreWhitespace);
    return new DiffResultImpl(parser.parseJSONObject(con.get("Applications/compare", params)));
  }

  public void remove(String name) {
    con.post("Applications/remove", new ParamsMap().put("name", name));
  }

  public void removeVersion(String name, String version) {
    con.post("Applications/removeVersion", new ParamsMap().put("name", name).put("version", version));
  }

  public void resyncApplicationsData(Collection<String> applicationNames) {
    // All names go in one request under "names".
    con.post("Applications/resync", new ParamsMap().put("names", applicationNames));
  }

  public ApplicationInfo startEditMode(String appName, String description) {
    // The start calls for edit and ninja mode pass a null label; only the finishing calls carry
    // one.
    return applicationMode("Applications/startEditMode", appName, description, null);
  }

  public ApplicationInfo finishEditMode(String appName, String description, String label) {
    return applicationMode("Applications/finishEditMode", appName, description, label);
  }

  public ApplicationInfo enableNinjaMode(String appName, String description) {
    return applicationMode("Applications/enableNinjaMode", appName, description, null);
  }

  public ApplicationInfo finishNinjaUpdate(String appName, String description, String label) {
    return applicationMode("Applications/finishNinjaUpdate", appName, description, label);
  }

  private ApplicationInfo applicationMode(String operation, String appName, String description, String label) {
    // All four mode operations share this parameter set and read back the application record from
    // the reply.
    Map<String, Object> params = new ParamsMap().put("name", appName).put("description", description).put("label", label);
    return new ApplicationInfoImpl(parser.parseJSONObject(con.post(operation, params)));
  }

  // DEPLOY, UPDATE, UNDEPLOY

  public ConfigurableDeploy deploy(String name, String version) {
    // Unlike the overloads below, this sends nothing itself; it only creates a DeployImpl holding
    // the connection, parser, name and version.
    return new DeployImpl(con, parser, name, version);
  }

  public Long deploy(String name, String version, String label, Collection<String> servers) {
    // Every shorter overload fills the arguments it lacks with null, and autoStartEnabled with
    // false where that is not a parameter, then calls the twelve-argument form.
    return deploy(name, version, label, null, servers, null, null, false, null, null, null, null);
  }

  public Long deploy(String name, String version, String label, Collection<String> servers, String propertiesFileName, List<Long> dbConfigIds) {
    return deploy(name, version, label, null, servers, null, null, false, null, null, propertiesFileName, dbConfigIds);
  }

  public Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags) {
    return deploy(name, version, label, null, servers, buildTags, null, false, null, null, null, null);
  }

  public Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags, String envName) {
    return deploy(name, version, label, null, servers, buildTags, envName, false, null, null, null, null);
  }

  public Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file) {
    return deploy(name, version, label, null, servers, buildTags, envName, autoStartEnabled, file, null, null, null);
  }

  public Long deploy(String name, String version, String label, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file, File encFile) {
    return deploy(name, version, label, null, servers, buildTags, envName, autoStartEnabled, file, encFile, null, null);
  }

  public Long deploy(String name, String version, String label, String realname, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file, File encFile) {
    return deploy(name, version, label, realname, servers, buildTags, envName, autoStartEnabled, file, encFile, null, null);
  }

  public Long deploy(String name, String version, String label, String realname, Collection<String> servers, Collection<String> buildTags, String envName, boolean autoStartEnabled, File file, File encFile, String propertiesFileName, List<Long> dbConfigIds) {
    // The name is given to the ParamsMap constructor rather than through put, as in the other
    // deploy and undeploy calls, and the version goes under "versionId".
    Map<String, Object> params = new ParamsMap(name)
        .put("versionId", version)
        .put("label", label)
        .put("realname", realname)
        .put("serverIds", servers)
        .put("buildTags", buildTags)
        .put("envName", envName)
        .put("autoStartEnabled", autoStartEnabled)
        .put("file", file)
        .put("encFile", encFile)
        .put("propertiesFileName", propertiesFileName)
        .put("dbConfigIds", dbConfigIds);
    // Returns the id from the reply, or null if the reply has none.
    return id(con.post("Deploy/deploy", params));
  }

  public Long deployToFileServers(String name, String version, String label) {
    Map<String, Object> params = new ParamsMap(name).put("versionId", version).put("label", label);
    return id(con.post("Deploy/deployToFileServers", params));
  }

  public ConfigurableUpdate update(String name, String version) {
    return new UpdateImpl(con, parser, name, version);
  }

  public PausedUpdate getPausedUpdate(Long pausedUpdateId) {
    // The raw status reply is passed unparsed to UpdateContextImpl, together with the connection
    // and parser.
    return new UpdateContextImpl(con, parser, con.get("Updates/status", new ParamsMap().put("id", pausedUpdateId)));
  }

  public boolean resumeUpdate(Long pausedUpdateId) {
    // Resume and cancel take the same paused-update id, and each reports success only on a JSON
    // true result.
    return booleanResult(con.post("Updates/resume", new ParamsMap().put("id", pausedUpdateId)));
  }

  public boolean cancelUpdate(Long pausedUpdateId) {
    return booleanResult(con.post("Updates/cancel", new ParamsMap().put("id", pausedUpdateId)));
  }

  @SuppressWarnings("unchecked")
  public List<Long> getRunningPausedUpdateIds() {
    // The array's elements are cast through List<?> without any check, so a non-Long element fails
    // only when it is read from the returned list.
    return new ArrayList<Long>((List<Long>) (List<?>) parser.parseJSONArray(con.get("Updates/getRunningPausedUpdateIds")));
  }

  @SuppressWarnings("unchecked")
  public Collection<String> getLogLines(Long jobConfigurationID) {
    // The same unchecked cast as above, here for the log lines of one job configuration, copied
    // into a new ArrayList.
    return new ArrayList<String>((List<String>) (List<?>) parser.parseJSONArray(con.get("Updates/getLogLines", new ParamsMap().put("id", jobConfigurationID))));
  }

  public ConfigurableUndeploy undeploy(String name) {
    // Sends nothing itself; it only creates an UndeployImpl holding the connection, parser and
    // name.
    return new UndeployImpl(con, parser, name);
  }

  public Long undeploy(String name, Collection<String> servers) {
    // The shorter overloads fill the gaps with null, and force with false where it is not a
    // parameter, then call the eight-argument form.
    return undeploy(name, servers, null, false, null, null, null, null);
  }

  public Long undeploy(String name, Collection<String> servers, Collection<String> buildTags) {
    return undeploy(name, servers, buildTags, false, null, null, null, null);
  }

  public Long undeploy(String name, Collection<String> servers, String propertiesFileName, List<Long> dbConfigIds) {
    return undeploy(name, servers, null, false, null, null, propertiesFileName, dbConfigIds);
  }

  public Long undeploy(String name, Collection<String> servers, Collection<String> buildTags, boolean force, File file) {
    return undeploy(name, servers, buildTags, force, file, null, null, null);
  }

  public Long undeploy(String name, Collection<String> servers, Collection<String> buildTags, boolean force, File file, File encFile) {
    return undeploy(name, servers, buildTags, force, file, encFile, null, null);
  }

  public Long undeploy(String name, Collection<String> servers, Collection<String> buildTags, boolean force, File file, File encFile, String propertiesFileName, List<Long> dbConfigIds) {
    // Unlike deploy, no version or label is sent, and force travels as a boolean parameter.
    Map<String, Object> params = new ParamsMap(name)
        .put("serverIds", servers)
        .put("buildTags", buildTags)
        .put("force", force)
        .put("file", file)
        .put("encFile", encFile)
        .put("propertiesFileName", propertiesFileName)
        .put("dbConfigIds", dbConfigIds);
    // Returns the undeploy's id from the reply.
    return id(con.post("Undeploy/undeploy", params));
  }

  // FAILOVER

  public boolean registerAsFailover(String host, int port, String token) {
    // The port is put into the map as a boxed Integer; success is a JSON true result.
    Map<String, Object> params = new ParamsMap().put("host", host).put("port", port).put("token", token);
    return booleanResult(con.post("Failover/register", params));
  }

  public void syncWithFailover() {
    // A POST with no parameters, whose reply is ignored.
    con.post("Failover/sync");
  }

  public boolean checkPrimaryAlive() {
    return booleanResult(con.get("Failover/checkPrimaryAlive"));
  }

  /**
   * Null when the failover has never been synced.
   */
  public Date getLastFailoverSyncTime() {
    // The result is epoch milliseconds as a JSON integer; an absent or null result gives null
    // instead of a Date.
    Long millis = (Long) result(con.get("Failover/getLastSyncTime"));
    return millis == null ? null : new Date(millis);
  }

  // LICENSES

  public int countSeats() {
    // Narrows the Long result to int. A missing result throws NullPointerException on unboxing,
    // and a value beyond the int range would wrap.
    return ((Long) result(con.get("Licenses/countSeats"))).intValue();
  }

  public boolean uploadLicense(File file) {
    return booleanResult(con.post("Licenses/upload", new ParamsMap().put("file", file)));
  }

  public int deleteAllLicenses() {
    // The same Long-to-int narrowing, applied to the number the reply returns.
    return ((Long) result(con.post("Licenses/deleteAll"))).intValue();
  }

  // GROUPS

  public boolean createGroup(String pathTo, String groupName, Collection<String> serversToMove) {
    // The arguments are reordered for the helper, group name before path. True is returned
    // whenever the helper call returns without throwing.
    serverGroupOperations.createGroup(groupName, pathTo, serversToMove);
    return true;
  }

  public boolean addServersToGroup(String groupName, Collection<String> serversToMove) {
    serverGroupOperations.moveServersToGroup(groupName, serversToMove);
    return true;
  }

  public boolean removeServersFromGroup(String groupName, Collection<String> serversToMove) {
    // Removal is done by moving the servers out of their parent groups.
    serverGroupOperations.moveServersOutOfParentGroups(groupName, serversToMove);
    return true;
  }

  public boolean addGroupChild(String parentGroupPath, String childName) {
    // The helper takes the child name first and then the parent path, the reverse of this method's
    // order.
    serverGroupOperations.moveGroupToGroup(childName, parentGroupPath);
    return true;
  }

  public boolean removeGroupChild(String parentGroupPath, String childName) {
    // The child's full path is the parent path, a colon and then the child name; for parent "prod"
    // and child "web" this gives "prod:web".
    serverGroupOperations.moveGroupOutOfParentGroup(parentGroupPath + ":" + childName);
    return true;
  }

  public List<ServerGroup> getAllGroups() {
    return serverGroupOperations.getAllGroups();
  }

  public List<ServerGroup> getGroups(String parentGroupPath) {
    return serverGroupOperations.getGroups(parentGroupPath);
  }

  public List<ServerInfo> expandGroup(String fullGroupPath) {
    return serverGroupOperations.expandGroup(fullGroupPath);
  }

  public boolean deleteGroup(String fullGroupPath) {
    serverGroupOperations.deleteGroup(fullGroupPath);
    return true;
  }

  // TRACES AND METADATA

  public boolean uploadTrace(File file, String group, String application) {
    // Uploading a trace and uploading metadata differ only in the operation path, and both go
    // through the private helper below.
    return uploadTrace("Traces/upload", file, group, application);
  }

  public String getTrace(String group, String application) {
    return getTrace("Traces/get", group, application);
  }

  public boolean uploadMetadata(File metadata, String group, String application) {
    return uploadTrace("Traces/uploadMetadata", metadata, group, application);
  }

  public String getMetadata(String group, String application) {
    return getTrace("Traces/getMetadata", group, application);
  }

  private boolean uploadTrace(String operation, File file, String group, String application) {
    Map<String, Object> params = new ParamsMap().put("file", file).put("group", group).put("application", application);
    // The file, group and application travel in one POST; success is a JSON true result.
    return booleanResult(con.post(operation, params));
  }

  private String getTrace(String operation, String group, String application) {
    // Returns the result as a String, and a missing result gives null.
    return (String) result(con.get(operation, new ParamsMap().put("group", group).put("application", application)));
  }

  // DATABASES

  public void addDatabaseConf(String name, Long driverId, String jdbcUrl, String jdbcProperties) {
    // The driver id goes under "databaseDriverId"; no reply value is read.
    Map<String, Object> params = new ParamsMap().put("name", name).put("databaseDriverId", driverId).put("jdbcUrl", jdbcUrl)
        .put("jdbcProperties", jdbcProperties);
    con.post("Servers/addDatabaseConf", params);
  }

  public String createDatabaseProxy(DatabaseServerExecutionMode mode, String targetServer) {
    // The mode enum is put into the map as it is, and the reply's result is returned as a String.
    Map<String, Object> params = new ParamsMap().put("execMode", mode).put("targetServer", targetServer);
    return (String) result(con.post("Servers/createDatabaseProxy", params));
  }

  public Long uploadDatabaseDriver(File file) {
    // The id of the stored driver is read from the reply's "id".
    return id(con.post("Servers/uploadDatabaseDriver", new ParamsMap().put("file", file)));
  }

  public Long getDatabaseServerSchemaId(String schemaName) {
    // Passes a null server name.
    return getDatabaseServerSchemaId(schemaName, null);
  }

  public Long getDatabaseServerSchemaId(String schemaName, String serverName) {
    Map<String, Object> params = new ParamsMap().put("schemaName", schemaName).put("serverName", serverName);
    // A GET whose reply carries the schema id under "id", in the same way a creation reply does.
    return id(con.get("Servers/getDatabaseServerSchemaId", params));
  }

  public Long createStandaloneDatabaseConf(String name, Long liveRebelDatabaseDriverId) {
    // The three create methods differ only in execution mode; the proxy one passes JDBC
    // properties, and the other two pass null.
    return createDatabaseConf(name, liveRebelDatabaseDriverId, DatabaseServerExecutionMode.STANDALONE, null);
  }

  public Long createProxyPromptDatabaseConf(String name, Long liveRebelDatabaseDriverId) {
    return createDatabaseConf(name, liveRebelDatabaseDriverId, DatabaseServerExecutionMode.PROXY_PROMPT, null);
  }

  public Long createProxyDatabaseConf(String name, Long liveRebelDatabaseDriverId, String jdbcProperties) {
    return createDatabaseConf(name, liveRebelDatabaseDriverId, DatabaseServerExecutionMode.PROXY, jdbcProperties);
  }

  private Long createDatabaseConf(String name, Long driverId, DatabaseServerExecutionMode mode, String jdbcProperties) {
    Map<String, Object> params = new ParamsMap().put("name", name).put("databaseDriverId", driverId).put("execMode", mode)
        .put("jdbcProperties", jdbcProperties);
    return id(con.post("Servers/createDatabaseConf", params));
  }

  public DatabaseConfiguration updateDatabaseConfiguration(Long liveRebelDatabaseConfigurationId) {
    // No request here: it returns a builder holding the connection and the id, like
    // updateDatabaseSchema below.
    return new DatabaseConfiguration(con, liveRebelDatabaseConfigurationId);
  }

  public Long createDatabaseSchema(String name, String jdbcUrl, String jdbcProperties) {
    Map<String, Object> params = new ParamsMap().put("name", name).put("jdbcUrl", jdbcUrl).put("jdbcProperties", jdbcProperties);
    return id(con.post("Servers/createDatabaseSchema", params));
  }

  public SchemaConfiguration updateDatabaseSchema(Long liveRebelDatabaseId) {
    return new SchemaConfiguration(con, liveRebelDatabaseId);
  }

  public void removeDatabaseSchema(Long databaseServerId) {
    // The id is sent under "databaseSchemaId", the same key SchemaConfiguration.update uses.
    con.post("Servers/removeDatabaseSchema", new ParamsMap().put("databaseSchemaId", databaseServerId));
  }

  public String createDatabaseProxyServer() {
    // The no-argument form sends a null configuration id.
    return createDatabaseProxyServer(null);
  }

  public String createDatabaseProxyServer(Long databaseConfId) {
    Map<String, Object> params = new ParamsMap().put("databaseConfigurationId", databaseConfId);
    return (String) result(con.post("Servers/createDatabaseProxyServer", params));
  }

  public Map<Long, SchemaInfo> getAllDatabaseSchemas() {
    // Keyed by schema id in reply order; a repeated id keeps only the last schema.
    Map<Long, SchemaInfo> result = new LinkedHashMap<Long, SchemaInfo>();
    for (JSONObject obj : parser.parseJSONArray(con.get("Servers/getAllDatabaseSchemas"))) {
      SchemaInfo schema = new SchemaInfoImpl(obj);
      result.put(schema.getId(), schema);
    }
    return result;
  }

  // SECURITY

  public LdapDomainCreation createLdapDomain(String domainName) {
    // Delegated to the security helper created in the constructor, which shares this connection
    // and parser.
    return securityOperations.createLdapDomain(domainName);
  }

  public void addLdapUser(String externalUserId, String email, String domain) {
    securityOperations.addLdapUser(externalUserId, email, domain);
  }
}
