/*
 * Stand-in: part of the plain in-memory Command Center used to run the client here.
 */
package com.talnolio.liverebel.stub;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * All that the stand-in knows, changed only by requests: servers seeded from servers.json, groups,
 * applications with their archives, deployments, updates, managed properties, users, LDAP domains,
 * database drivers, configurations and schemas, failover, traces, installer runs and an event
 * history. Licences are never found.
 */
@SuppressWarnings("unchecked")
class State {

  static final String VERSION = "1.0-stand-in";
  static final String AGENT_VERSION = "2.0";
  private static final List<String> LEVELS = Arrays.asList("INFO", "WARNING", "ERROR");

  /**
   * A refused request: its HTTP status and message.
   */
  static class Refusal extends RuntimeException {
    final int status;

    Refusal(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private static class App {
    final Map<String, byte[]> versions = new LinkedHashMap<String, byte[]>();
    final Map<String, String> deployed = new LinkedHashMap<String, String>();
    String mode;
  }

  private final String address;
  private final SecretKey key;
  private long nextId = 1;
  private long deployCount;

  private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
  private final Map<String, JSONObject> servers = new LinkedHashMap<String, JSONObject>();
  private final Map<Long, JSONObject> groups = new LinkedHashMap<Long, JSONObject>();
  private final Map<String, App> apps = new LinkedHashMap<String, App>();
  private final Map<Long, JSONObject> updates = new LinkedHashMap<Long, JSONObject>();
  private final Map<String, String> properties = new LinkedHashMap<String, String>();
  private final Map<String, String> ldapDomains = new LinkedHashMap<String, String>();
  private final Map<Long, String> drivers = new LinkedHashMap<Long, String>();
  private final Map<Long, JSONObject> confs = new LinkedHashMap<Long, JSONObject>();
  private final Map<Long, JSONObject> schemas = new LinkedHashMap<Long, JSONObject>();
  private final Map<String, String> traces = new LinkedHashMap<String, String>();
  private final List<String> events = new ArrayList<String>();
  private final JSONArray installerExecutions = new JSONArray();
  private JSONObject failover;
  private Long lastSync;

  State(String admin, String password, String address) throws Exception {
    this.address = address;
    this.key = KeyGenerator.getInstance("AES").generateKey();
    users.put(admin, obj("id", nextId++, "username", admin, "password", password));
    InputStreamReader in = new InputStreamReader(State.class.getResourceAsStream("/servers.json"), "UTF-8");
    for (Object server : (JSONArray) JSONValue.parse(in)) {
      servers.put((String) ((JSONObject) server).get("id"), (JSONObject) server);
    }
    in.close();
  }

  synchronized boolean checkPassword(String username, String password) {
    JSONObject user = users.get(username);
    return user != null && password.equals(user.get("password"));
  }

  synchronized Object handle(String method, String op, Request r, String user) throws IOException {
    Object result = dispatch(method, op, r, user);
    String action = op.substring(op.lastIndexOf('/') + 1);
    if (!"GET".equals(method) && !action.startsWith("get") && !action.equals("index") && !action.equals("expand")) {
      String target = r.get("name") != null ? r.get("name") : r.get("applicationId") != null ? r.get("applicationId") : r.get("serverId");
      events.add(csv(user) + "," + csv(op) + "," + csv(target));
    }
    return result;
  }

  private Object dispatch(String method, String op, Request r, String user) throws IOException {
    if (op.startsWith("apps/") && op.contains("/switch/")) {
      String[] parts = op.split("/");
      return startUpdate(app(parts[1]), parts[1], parts[3], method, r);
    }
    if (op.equals("Application/isAlive")) return result(true);
    if (op.equals("Application/getVersion")) return result(VERSION);
    // Only the active version is in this reply; the prepared, downloaded and downloadable versions
    // that CommandCenterUpdate declares are left out.
    if (op.equals("Application/getCommandCenterUpdate")) return obj("activeVersion", VERSION);
    if (op.equals("Application/updateAgent")) return updateAgent();
    if (op.equals("Installers/getExecutions")) return installerExecutions;
    if (op.equals("Events/csv")) return history(r.number("firstId"), r.number("lastId"));
    if (op.startsWith("Servers/")) return servers(op, r);
    if (op.startsWith("Applications/")) return applications(op, r);
    if (op.equals("Deploy/deploy")) return deploy(r.get("applicationId"), r.get("versionId"), targets(r));
    if (op.equals("Deploy/deployToFileServers")) return deploy(r.get("applicationId"), r.get("versionId"), serversOfType("FILE_SERVER"));
    if (op.equals("Undeploy/undeploy")) return undeploy(r);
    if (op.startsWith("Updates/")) return updates(op, r);
    if (op.equals("activation/determineActivationStrategy")) return strategy(r);
    if (op.startsWith("ServerGroups/")) return groups(op, r);
    if (op.equals("managedconf/encryptProperty") && !"POST".equals(method)) throw new Refusal(405, "A plain value is posted");
    if (op.startsWith("managedconf/")) return managedConf(op, r);
    if (op.startsWith("Users/") || op.startsWith("Profile/")) return users(op, r, user);
    if (op.startsWith("Failover/")) return failover(op, r);
    if (op.equals("Licenses/countSeats")) return result(0L);
    if (op.equals("Licenses/upload")) {
      need(r.file("file"), "file");
      return result(false);
    }
    if (op.equals("Licenses/deleteAll")) return result(0L);
    if (op.startsWith("Traces/")) return traces(op, r);
    throw new Refusal(404, "No operation " + op);
  }

  // SERVERS AND DATABASES

  private Object servers(String op, Request r) {
    String action = op.substring("Servers/".length());
    if (action.equals("index")) return array(servers.values());
    if (action.equals("getServer")) return server(r.need("serverId"));
    if (action.equals("rename")) return put(server(r.need("serverId")), "name", r.need("name"));
    if (action.equals("remove")) {
      servers.remove(server(r.need("serverId")).get("id"));
      return null;
    }
    // No server is restarted here; the reply only tells whether the stored server is marked
    // connected.
    if (action.equals("restart")) return result(Boolean.TRUE.equals(server(r.need("serverId")).get("connected")));
    if (action.equals("reload")) {
      Collection<String> ids = r.list("serverIds").isEmpty() ? new ArrayList<String>(servers.keySet()) : r.list("serverIds");
      for (String id : ids) {
        // Reload only marks each server refreshed and stores the given javaOptions on it; nothing
        // else about the server changes.
        put(put(server(id), "refreshed", true), "javaOptions", r.get("javaOptions"));
      }
      return null;
    }
    if (action.equals("setHotpatchingEnabled")) {
      JSONObject server = server(r.need("serverId"));
      server.put("hotpatching", "APPLICATION_SERVER".equals(server.get("type")) && r.flag("enabled"));
      return result(server.get("hotpatching"));
    }
    if (action.equals("uploadDatabaseDriver")) {
      need(r.file("file"), "file");
      drivers.put(nextId, r.fileName("file"));
      return obj("id", nextId++);
    }
    if (action.equals("createDatabaseConf") || action.equals("addDatabaseConf")) {
      driver(r.number("databaseDriverId"));
      String mode = action.equals("addDatabaseConf") ? "STANDALONE" : r.need("execMode");
      confs.put(nextId, obj("id", nextId, "name", r.need("name"), "databaseDriverId", r.number("databaseDriverId"),
          "execMode", mode, "jdbcUrl", r.get("jdbcUrl"), "jdbcProperties", r.get("jdbcProperties")));
      return obj("id", nextId++);
    }
    if (action.equals("updateDatabaseConfiguration")) {
      JSONObject conf = found(confs.get(r.number("databaseConfigurationId")), "database configuration");
      if (r.get("databaseDriverId") != null) conf.put("databaseDriverId", driver(r.number("databaseDriverId")));
      if (r.get("execMode") != null) conf.put("execMode", r.get("execMode"));
      if (r.get("executionServer") != null) conf.put("executionServer", server(r.get("executionServer")).get("id"));
      return null;
    }
    if (action.equals("createDatabaseProxy")) {
      JSONObject target = server(r.need("targetServer"));
      return result(newProxyServer(target.get("id") + ", " + r.need("execMode")));
    }
    if (action.equals("createDatabaseProxyServer")) {
      Long confId = r.number("databaseConfigurationId");
      if (confId == null) return result(newProxyServer("no configuration"));
      JSONObject conf = found(confs.get(confId), "database configuration");
      String serverId = newProxyServer((String) conf.get("name"));
      schemas.put(nextId, obj("id", nextId++, "name", conf.get("name"), "serverId", serverId, "jdbcUrl", conf.get("jdbcUrl"),
          "mode", conf.get("execMode"), "targetProxy", conf.get("executionServer")));
      return result(serverId);
    }
    if (action.equals("createDatabaseSchema")) {
      schemas.put(nextId, obj("id", nextId, "name", r.need("name"), "jdbcUrl", r.get("jdbcUrl"),
          "jdbcProperties", r.get("jdbcProperties"), "mode", "STANDALONE"));
      return obj("id", nextId++);
    }
    if (action.equals("updateDatabaseSchema")) {
      JSONObject schema = found(schemas.get(r.number("databaseSchemaId")), "database schema");
      for (String field : Arrays.asList("name", "jdbcUrl", "jdbcProperties")) {
        if (r.get(field) != null) schema.put(field, r.get(field));
      }
      return null;
    }
    if (action.equals("removeDatabaseSchema")) {
      found(schemas.remove(r.number("databaseSchemaId")), "database schema");
      return null;
    }
    if (action.equals("getAllDatabaseSchemas")) return array(schemas.values());
    if (action.equals("getDatabaseServerSchemaId")) {
      Object serverId = r.get("serverName") == null ? null : server(r.get("serverName")).get("id");
      for (JSONObject schema : schemas.values()) {
        if (r.need("schemaName").equals(schema.get("name")) && equal(serverId, schema.get("serverId"))) {
          return obj("id", schema.get("id"));
        }
      }
      throw new Refusal(404, "No schema " + r.get("schemaName") + " on " + r.get("serverName"));
    }
    throw new Refusal(404, "No operation " + op);
  }

  private String newProxyServer(String about) {
    String id = "dbproxy-" + nextId++;
    servers.put(id, obj("id", id, "name", "Database proxy (" + about + ")", "type", "DATABASE_PROXY_SERVER",
        "agentVersion", AGENT_VERSION, "connected", true));
    return id;
  }

  private JSONObject server(String idOrName) {
    if (servers.containsKey(idOrName)) return servers.get(idOrName);
    for (JSONObject server : servers.values()) {
      if (server.get("name").equals(idOrName)) return server;
    }
    throw new Refusal(404, "No server " + idOrName);
  }

  private Long driver(Long id) {
    found(drivers.get(id), "database driver " + id);
    return id;
  }

  private Set<String> serversOfType(String type) {
    Set<String> ids = new LinkedHashSet<String>();
    for (JSONObject server : servers.values()) {
      if (type.equals(server.get("type"))) ids.add((String) server.get("id"));
    }
    return ids;
  }

  /**
   * Nothing is installed here. Within this call each connected server gets AGENT_VERSION, and each
   * server gets one installer run recorded as FINISHED or FAILED, so Installers/getExecutions
   * never lists a run that is still going.
   */
  private JSONObject updateAgent() {
    for (JSONObject server : servers.values()) {
      boolean connected = Boolean.TRUE.equals(server.get("connected"));
      if (connected) server.put("agentVersion", AGENT_VERSION);
      installerExecutions.add(obj("id", nextId++, "serverId", server.get("id"), "status", connected ? "FINISHED" : "FAILED"));
    }
    return obj("activeVersion", AGENT_VERSION, "downloadedVersion", AGENT_VERSION);
  }

  // APPLICATIONS, DEPLOY AND UNDEPLOY

  private Object applications(String op, Request r) throws IOException {
    String action = op.substring("Applications/".length());
    if (action.equals("index")) {
      JSONArray all = new JSONArray();
      for (String name : apps.keySet()) all.add(appJson(name));
      return all;
    }
    if (action.equals("upload")) return upload(r);
    if (action.equals("resync")) {
      for (String name : r.list("names")) app(name);
      return null;
    }
    String name = r.need("name");
    App app = app(name);
    if (action.equals("remove")) {
      apps.remove(name);
      return null;
    }
    if (action.equals("removeVersion")) {
      found(app.versions.remove(r.need("version")), "version " + r.get("version"));
      return null;
    }
    if (action.equals("compare")) {
      byte[] one = found(app.versions.get(r.need("version1")), "version " + r.get("version1"));
      byte[] two = found(app.versions.get(r.need("version2")), "version " + r.get("version2"));
      return diff(one, two, r.flag("ignoreWhitespace"));
    }
    if (action.equals("startEditMode") || action.equals("enableNinjaMode")) {
      app.mode = action;
    } else if (action.equals("finishEditMode") || action.equals("finishNinjaUpdate")) {
      if (!(action.equals("finishEditMode") ? "startEditMode" : "enableNinjaMode").equals(app.mode)) {
        throw new Refusal(409, name + " is not in that mode");
      }
      // The changes made in the mode are kept as a new version under the label.
      byte[] latest = new ArrayList<byte[]>(app.versions.values()).get(app.versions.size() - 1);
      addVersion(name, r.need("label"), latest);
      app.mode = null;
    } else if (!action.equals("getApplication")) {
      throw new Refusal(404, "No operation " + op);
    }
    return appJson(name);
  }

  private JSONObject appJson(String name) {
    return obj("name", name, "versions", array(apps.get(name).versions.keySet()));
  }

  private App app(String name) {
    return found(apps.get(name), "application " + name);
  }

  /**
   * Without name and version they are read from the archive's manifest, the name falling back to
   * the file name.
   */
  private JSONObject upload(Request r) throws IOException {
    byte[] archive = need(r.file("file"), "file");
    String name = r.get("name");
    String version = r.get("version");
    Manifest manifest = new JarInputStream(new ByteArrayInputStream(archive)).getManifest();
    if (manifest != null) {
      if (name == null) name = manifest.getMainAttributes().getValue("Implementation-Title");
      if (version == null) version = manifest.getMainAttributes().getValue("Implementation-Version");
    }
    if (name == null) name = r.fileName("file").replaceFirst("\\.[^.]*$", "");
    if (version == null) throw new Refusal(400, "No version given or found in " + r.fileName("file"));
    addVersion(name, version, archive);
    return obj("applicationId", name, "versionId", version);
  }

  private void addVersion(String name, String version, byte[] archive) {
    if (!apps.containsKey(name)) apps.put(name, new App());
    if (apps.get(name).versions.containsKey(version)) throw new Refusal(409, name + " " + version + " exists already");
    apps.get(name).versions.put(version, archive);
  }

  /**
   * A version that is not stored queues nothing and gives 0.
   */
  private JSONObject deploy(String name, String version, Set<String> targets) {
    App app = apps.get(name);
    if (app == null || !app.versions.containsKey(version)) return obj("id", 0L);
    for (String serverId : targets) {
      app.deployed.put(serverId, version);
    }
    return obj("id", ++deployCount);
  }

  private JSONObject undeploy(Request r) {
    App app = app(r.need("applicationId"));
    Set<String> targets = targets(r);
    if (targets.isEmpty()) {
      app.deployed.clear();
    } else {
      app.deployed.keySet().removeAll(targets);
    }
    return obj("id", ++deployCount);
  }

  /**
   * The servers named, and those of the groups named with their child groups.
   */
  private Set<String> targets(Request r) {
    Set<String> ids = new LinkedHashSet<String>();
    for (String id : r.list("serverIds")) ids.add((String) server(id).get("id"));
    for (String path : r.list("groupNames")) ids.addAll(serversIn(group(path)));
    return ids;
  }

  /**
   * Entries added carry no events; removed entries are incompatible, changed classes need a
   * look, other changed entries are compatible.
   */
  private JSONObject diff(byte[] from, byte[] to, boolean ignoreWhitespace) throws IOException {
    Map<String, byte[]> one = entries(from);
    Map<String, byte[]> two = entries(to);
    Set<String> names = new TreeSet<String>(one.keySet());
    names.addAll(two.keySet());
    JSONArray items = new JSONArray();
    int max = 0;
    for (String name : names) {
      byte[] a = one.get(name);
      byte[] b = two.get(name);
      JSONObject item;
      if (a == null) {
        item = obj("path", name, "direction", "ADDED", "level", "INFO");
      } else if (b == null) {
        item = obj("path", name, "direction", "REMOVED", "level", "ERROR");
        item.put("events", array(Arrays.asList(obj("level", "ERROR", "description", "Entry removed", "effect", "Needs a restart"))));
      } else if (ignoreWhitespace ? !text(a).equals(text(b)) : !Arrays.equals(a, b)) {
        // Archives are compared only entry by entry, by bytes or by text without whitespace. No
        // class is inspected, so any changed .class entry is a WARNING whatever changed in it.
        String level = name.endsWith(".class") ? "WARNING" : "INFO";
        item = obj("path", name, "direction", "CHANGED", "level", level);
        item.put("events", array(Arrays.asList(obj("level", level, "description", "Content changed"))));
      } else {
        continue;
      }
      max = Math.max(max, LEVELS.indexOf(item.get("level")));
      items.add(item);
    }
    return obj("maxLevel", LEVELS.get(max), "items", items);
  }

  private static String text(byte[] data) throws IOException {
    return new String(data, "UTF-8").replaceAll("\\s+", "");
  }

  private static Map<String, byte[]> entries(byte[] archive) throws IOException {
    Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(archive));
    for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
      if (!entry.isDirectory()) entries.put(entry.getName(), StandInCommandCenter.readAll(in));
    }
    return entries;
  }

  // UPDATES

  /**
   * Without servers or groups the update goes to the servers the application is deployed on. A
   * paused update waits for resume or cancel; any other one is done at once.
   */
  private JSONObject startUpdate(App app, String name, String version, String method, Request r) {
    found(app.versions.get(version), "version " + version);
    Set<String> targets = targets(r);
    if (targets.isEmpty()) targets = new LinkedHashSet<String>(app.deployed.keySet());
    JSONObject update = obj("id", nextId, "app", name, "version", version, "servers", array(targets), "log", "");
    updates.put(nextId++, update);
    log(update, method + " switch of " + name + " to " + version + " in " + r.get("mode") + " mode on " + targets);
    if (r.flag("disableScripts")) log(update, "Scripts disabled");
    if (r.file("scriptsDescriptionFile") != null) {
      log(update, "Scripts described in " + r.fileName("scriptsDescriptionFile")
          + (r.file("scriptEntriesArchive") == null ? "" : " with entries from " + r.fileName("scriptEntriesArchive")));
    }
    if (r.flag("pause")) {
      put(update, "paused", true);
      log(update, "Paused before switching");
    } else {
      // The switch is done within this request, so an update started without pause is already
      // finished when its id is returned, and Updates/status reports it so.
      finish(update);
    }
    return update;
  }

  private void finish(JSONObject update) {
    App app = apps.get(update.get("app"));
    for (Object serverId : (JSONArray) update.get("servers")) {
      if (app != null) app.deployed.put((String) serverId, (String) update.get("version"));
      log(update, "Switched " + serverId);
    }
    put(put(update, "paused", false), "finished", true);
    log(update, "Finished");
  }

  private static void log(JSONObject update, String line) {
    String log = (String) update.get("log");
    update.put("log", log.length() == 0 ? line : log + "\n" + line);
  }

  private Object updates(String op, Request r) {
    if (op.equals("Updates/getRunningPausedUpdateIds")) {
      JSONArray ids = new JSONArray();
      for (JSONObject update : updates.values()) {
        if (Boolean.TRUE.equals(update.get("paused"))) ids.add(update.get("id"));
      }
      return ids;
    }
    JSONObject update = found(updates.get(r.number("id")), "update " + r.get("id"));
    boolean paused = Boolean.TRUE.equals(update.get("paused"));
    if (op.equals("Updates/status")) return update;
    if (op.equals("Updates/getLogLines")) {
      List<String> lines = Arrays.asList(((String) update.get("log")).split("\n"));
      Collections.reverse(lines);
      return array(lines);
    }
    if (op.equals("Updates/resume")) {
      if (paused) finish(update);
      return result(paused);
    }
    if (op.equals("Updates/cancel")) {
      if (paused) {
        put(put(update, "paused", false), "canceled", true);
        log(update, "Canceled");
      }
      return result(paused);
    }
    throw new Refusal(404, "No operation " + op);
  }

  /**
   * A server without hotpatching needs a rolling update; so does a changed class unless warnings
   * are ignored; a removed entry needs the servers offline.
   */
  private String strategy(Request r) throws IOException {
    App app = app(r.need("appId"));
    byte[] target = found(app.versions.get(r.need("verId")), "version " + r.get("verId"));
    String mode = "HOTPATCH";
    for (String serverId : targets(r)) {
      String deployed = app.deployed.get(serverId);
      String level = deployed == null ? "INFO" : (String) diff(app.versions.get(deployed), target, false).get("maxLevel");
      if (level.equals("ERROR")) return "OFFLINE";
      if (!Boolean.TRUE.equals(servers.get(serverId).get("hotpatching")) || (level.equals("WARNING") && !r.flag("ignoreWarnings"))) {
        mode = "ROLLING";
      }
    }
    return mode;
  }

  // SERVER GROUPS

  private Object groups(String op, Request r) {
    String action = op.substring("ServerGroups/".length());
    if (action.equals("createGroup")) {
      JSONObject parent = group(r.get("parentName"), false);
      Long parentId = parent == null ? null : (Long) parent.get("id");
      for (JSONObject sibling : children(parentId)) {
        if (sibling.get("name").equals(r.need("name"))) throw new Refusal(409, "Group " + r.get("name") + " exists already");
      }
      moveServers(r.list("serverIds"), newGroup(r.need("name"), parentId));
      return null;
    }
    if (action.equals("add")) {
      JSONObject destination = group(r.get("name"), false);
      for (String path : r.list("groupNames")) {
        JSONObject child = group(path);
        if (destination != null && lineage((Long) destination.get("id")).contains(child.get("id"))) {
          throw new Refusal(409, "A group cannot be moved under itself");
        }
        child.put("parentId", destination == null ? null : destination.get("id"));
      }
      if (!r.list("serverIds").isEmpty()) {
        moveServers(r.list("serverIds"), destination == null ? newGroup(r.need("name"), null) : destination);
      }
      return null;
    }
    if (action.equals("remove")) {
      JSONObject from = group(r.get("name"), false);
      for (String id : r.list("serverIds")) {
        JSONObject server = server(id);
        if (r.get("name") == null || (from != null && from.get("id").equals(server.get("parentGroupId")))) server.remove("parentGroupId");
      }
      for (String path : r.list("groupNames")) {
        group(path).put("parentId", null);
      }
      return null;
    }
    if (action.equals("index")) {
      JSONArray result = new JSONArray();
      for (JSONObject group : children(r.get("name") == null ? null : (Long) group(r.get("name")).get("id"))) {
        result.add(groupJson(group));
      }
      return result;
    }
    if (action.equals("getServerGroup")) return groupJson(group(r.need("name")));
    if (action.equals("expand")) {
      JSONArray result = new JSONArray();
      JSONObject group = group(r.need("name"), false);
      for (String id : group == null ? Collections.<String>emptySet() : serversIn(group)) result.add(servers.get(id));
      return result;
    }
    if (action.equals("delete")) {
      deleteGroup(group(r.need("name")));
      return null;
    }
    JSONObject group = found(groups.get(r.number("groupId")), "group " + r.get("groupId"));
    if (action.equals("rename")) {
      group.put("name", r.need("name"));
      return null;
    }
    if (action.equals("setOverriddenPermissions")) {
      for (String username : r.list("usernames")) found(users.get(username), "user " + username);
      group.put("users", array(r.list("usernames")));
      return null;
    }
    JSONArray ids = array(lineage((Long) group.get("id")));
    Collections.reverse(ids);
    if (action.equals("getGroupAncestorsIds")) return ids;
    // Own users are the group's, inherited ones its parents'; the third call asks for both.
    Set<Object> usernames = new TreeSet<Object>();
    for (Object id : ids) {
      boolean own = id.equals(group.get("id"));
      boolean wanted = action.equals("getUsersWithInheritedOverriddenPermissions") || own == action.equals("getOwnUsersWithOverriddenPermissions");
      if (wanted && groups.get(id).get("users") != null) usernames.addAll((JSONArray) groups.get(id).get("users"));
    }
    return array(usernames);
  }

  private JSONObject newGroup(String name, Long parentId) {
    JSONObject group = obj("id", nextId, "name", name, "parentId", parentId);
    groups.put(nextId++, group);
    return group;
  }

  private void moveServers(List<String> serverIds, JSONObject group) {
    for (String id : serverIds) {
      server(id).put("parentGroupId", group.get("id"));
    }
  }

  private List<JSONObject> children(Long parentId) {
    List<JSONObject> children = new ArrayList<JSONObject>();
    for (JSONObject group : groups.values()) {
      if (equal(parentId, group.get("parentId"))) children.add(group);
    }
    return children;
  }

  /**
   * The group's id and its parents' ids, the group first.
   */
  private List<Long> lineage(Long groupId) {
    List<Long> ids = new ArrayList<Long>();
    for (Long id = groupId; id != null; id = (Long) groups.get(id).get("parentId")) {
      ids.add(id);
    }
    return ids;
  }

  /**
   * The servers directly in the group.
   */
  private List<JSONObject> members(JSONObject group) {
    List<JSONObject> members = new ArrayList<JSONObject>();
    for (JSONObject server : servers.values()) {
      if (group.get("id").equals(server.get("parentGroupId"))) members.add(server);
    }
    return members;
  }

  private JSONObject groupJson(JSONObject group) {
    JSONArray childGroups = new JSONArray();
    for (JSONObject child : children((Long) group.get("id"))) {
      childGroups.add(groupJson(child));
    }
    return obj("id", group.get("id"), "name", group.get("name"), "description", group.get("description"),
        "servers", array(members(group)), "groups", childGroups);
  }

  private Set<String> serversIn(JSONObject group) {
    Set<String> ids = new LinkedHashSet<String>();
    for (JSONObject server : members(group)) {
      ids.add((String) server.get("id"));
    }
    for (JSONObject child : children((Long) group.get("id"))) {
      ids.addAll(serversIn(child));
    }
    return ids;
  }

  private void deleteGroup(JSONObject group) {
    for (JSONObject child : children((Long) group.get("id"))) {
      deleteGroup(child);
    }
    for (JSONObject server : members(group)) {
      server.remove("parentGroupId");
    }
    groups.remove(group.get("id"));
  }

  private JSONObject group(String path) {
    return group(path, true);
  }

  /**
   * The group at a colon-separated path of names; a missing one is refused with 404 or, when not
   * required, null.
   */
  private JSONObject group(String path, boolean required) {
    JSONObject group = null;
    for (String name : path == null ? new String[0] : path.split(":")) {
      JSONObject next = null;
      for (JSONObject child : children(group == null ? null : (Long) group.get("id"))) {
        if (child.get("name").equals(name)) next = child;
      }
      if (next == null) {
        if (required) throw new Refusal(404, "No group " + path);
        return null;
      }
      group = next;
    }
    return group;
  }

  // MANAGED CONFIGURATION

  private JSONObject managedConf(String op, Request r) {
    String action = op.substring("managedconf/".length());
    if (action.equals("encryptProperty")) return obj("value", crypt(r.need("value"), true));
    if (action.equals("decryptProperty")) return obj("value", crypt(r.need("value"), false));
    String base = (r.flag("secure") ? "https://" : "http://") + address + "/conf/";
    if (action.equals("getLiveRebelConfRepoUrl")) return obj("url", base + "templates");
    if (action.equals("getGlobalConfRepoUrl")) return obj("url", base + "global");
    if (action.equals("getServerGroupConfRepoUrl")) {
      Long id = r.number("groupId");
      return obj("url", id == null ? base + "ungrouped" : groups.containsKey(id) ? base + "groups/" + id : null);
    }
    String context = r.need("context");
    String propName = r.need("propName");
    List<String[]> chain;
    try {
      chain = scopeChain(r.need("confScope"), r.get("scopeName"), r.flag("scopeNameIsGroupId"));
    } catch (Refusal e) {
      return obj("status", "ERROR", "message", e.getMessage(), "details", r.get("confScope") + " " + r.get("scopeName"));
    }
    if (action.equals("setProperty")) {
      String key = context + "|" + chain.get(0)[0] + "|" + chain.get(0)[1] + "|" + propName;
      if (r.get("value") == null) properties.remove(key);
      else properties.put(key, r.get("value"));
      return obj("status", "OK");
    }
    for (String[] scope : chain) {
      String value = properties.get(context + "|" + scope[0] + "|" + scope[1] + "|" + propName);
      if (value != null) return obj("name", propName, "value", value, "confScope", scope[0], "source", scope[1]);
    }
    return null;
  }

  /**
   * The scope asked for, then the scopes it inherits from: a server its groups, a group its
   * parents, both then the global scope. A missing server or group is refused.
   */
  private List<String[]> scopeChain(String confScope, String scopeName, boolean scopeNameIsGroupId) {
    List<String[]> chain = new ArrayList<String[]>();
    Long groupId = null;
    if (confScope.equals("SERVERS")) {
      JSONObject server = server(need(scopeName, "scopeName"));
      chain.add(new String[] {confScope, (String) server.get("id")});
      groupId = (Long) server.get("parentGroupId");
    } else if (confScope.equals("SERVER_GROUPS") && scopeName != null) {
      JSONObject group = scopeNameIsGroupId ? groups.get(Long.valueOf(scopeName)) : group(scopeName, false);
      groupId = (Long) found(group, "group " + scopeName).get("id");
    } else if (!confScope.equals("SERVER_GROUPS")) {
      chain.add(new String[] {confScope, confScope.equals("GLOBAL") ? "global" : need(scopeName, "scopeName")});
      return chain;
    }
    for (Long id : lineage(groupId)) {
      chain.add(new String[] {"SERVER_GROUPS", String.valueOf(id)});
    }
    if (groupId == null) chain.add(new String[] {"SERVER_GROUPS", "ungrouped"});
    chain.add(new String[] {"GLOBAL", "global"});
    return chain;
  }

  /**
   * Encrypted values are ENC(...); other values are not decrypted, and a value that does not
   * decrypt gives null.
   */
  private String crypt(String value, boolean encrypt) {
    try {
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
      if (encrypt) return "ENC(" + Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes("UTF-8"))) + ")";
      if (!value.startsWith("ENC(") || !value.endsWith(")")) return value;
      return new String(cipher.doFinal(Base64.getDecoder().decode(value.substring(4, value.length() - 1))), "UTF-8");
    } catch (Exception e) {
      return null;
    }
  }

  // USERS, FAILOVER, TRACES

  private Object users(String op, Request r, String user) {
    if (op.equals("Profile/generateAuthToken")) {
      // The token is the SHA-256 hex of the user's name and stored password, so every call for the
      // same user gives the same token.
      return sha256(user + ":" + users.get(user).get("password"));
    }
    if (op.equals("Users/addUser")) {
      if (users.containsKey(r.need("username"))) throw new Refusal(409, "User " + r.get("username") + " exists already");
      users.put(r.get("username"), obj("id", nextId++, "username", r.get("username"), "email", r.get("email"),
          "password", r.need("password"), "permissions", array(r.list("permissions"))));
      return null;
    }
    if (op.equals("Users/updateUser")) {
      for (JSONObject known : users.values()) {
        if (known.get("id").equals(r.number("userId"))) {
          put(known, "email", r.get("email")).put("permissions", array(r.list("permissions")));
          return null;
        }
      }
      throw new Refusal(404, "No user " + r.get("userId"));
    }
    if (op.equals("Users/createLdapDomain")) {
      String url = r.need("name");
      if (!url.matches("ldaps?://.+")) return obj("externalErrorMessage", "Cannot reach an LDAP server at " + url);
      String id = "ldap-" + nextId++;
      ldapDomains.put(id, url);
      return obj("domainServerId", id);
    }
    if (op.equals("Users/addLdapUser")) {
      String domain = r.need("domainName");
      if (!ldapDomains.containsKey(domain) && !ldapDomains.containsValue(domain)) throw new Refusal(404, "No LDAP domain " + domain);
      if (users.containsKey(r.need("liveRebelUsername"))) throw new Refusal(409, "User " + r.get("liveRebelUsername") + " exists already");
      users.put(r.get("liveRebelUsername"), obj("id", nextId++, "username", r.get("liveRebelUsername"),
          "ldapUserName", r.need("ldapUserName"), "domain", domain));
      return null;
    }
    throw new Refusal(404, "No operation " + op);
  }

  private Object failover(String op, Request r) {
    if (op.equals("Failover/register")) {
      failover = obj("host", r.need("host"), "port", r.number("port"), "token", r.need("token"));
      return result(true);
    }
    if (op.equals("Failover/sync")) {
      if (failover == null) throw new Refusal(409, "No failover is registered");
      // Sync copies nothing to the registered failover; it only records the time that
      // getLastSyncTime returns.
      lastSync = System.currentTimeMillis();
      return null;
    }
    // Nothing is contacted here; the primary counts as alive once any failover has registered.
    if (op.equals("Failover/checkPrimaryAlive")) return result(failover != null);
    if (op.equals("Failover/getLastSyncTime")) return result(lastSync);
    throw new Refusal(404, "No operation " + op);
  }

  private JSONObject traces(String op, Request r) throws IOException {
    String kind = op.toLowerCase().contains("metadata") ? "metadata" : "trace";
    String key = kind + "|" + r.get("group") + "|" + r.get("application");
    if (op.startsWith("Traces/upload")) {
      traces.put(key, new String(need(r.file("file"), "file"), "UTF-8"));
      return result(true);
    }
    return result(traces.get(key));
  }

  private String history(Long firstId, Long lastId) {
    StringBuilder sb = new StringBuilder("id,user,operation,target\n");
    for (int id = 1; id <= events.size(); id++) {
      if ((firstId == null || id >= firstId) && (lastId == null || id < lastId)) {
        sb.append(id).append(',').append(events.get(id - 1)).append('\n');
      }
    }
    return sb.toString();
  }

  // HELPERS

  static JSONObject obj(Object... keysAndValues) {
    JSONObject obj = new JSONObject();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      obj.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return obj;
  }

  private static JSONArray array(Collection<?> items) {
    JSONArray array = new JSONArray();
    array.addAll(items);
    return array;
  }

  private static JSONObject put(JSONObject obj, String key, Object value) {
    obj.put(key, value);
    return obj;
  }

  private static JSONObject result(Object value) {
    return obj("result", value);
  }

  private static <T> T found(T value, String what) {
    if (value == null) throw new Refusal(404, "No " + what);
    return value;
  }

  static <T> T need(T value, String name) {
    if (value == null) throw new Refusal(400, name + " is required");
    return value;
  }

  private static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  private static String csv(String value) {
    if (value == null) return "";
    return value.matches(".*[,\"\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
  }

  private static String sha256(String text) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
