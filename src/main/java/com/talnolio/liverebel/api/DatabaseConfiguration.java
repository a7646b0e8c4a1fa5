/*
 * Collects changes to one database configuration on Command Center and sends them in a single
 * POST. The setters return this so calls can be chained, and nothing reaches the server until
 * update is called. The connection and configuration id are fixed at construction.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.impl.ParamsMap;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.util.Map;

public final class DatabaseConfiguration {
  private final RestConnection con;

  private final Long databaseConfigurationId;

  /**
   * These stay null until their setter is called, and update leaves them out.
   */
  private Long databaseDriverId;
  private DatabaseServerExecutionMode execMode;
  private String executionServer;

  public DatabaseConfiguration(RestConnection con, Long databaseConfigurationId) {
    this.con = con;
    this.databaseConfigurationId = databaseConfigurationId;
  }

  public DatabaseConfiguration setDatabaseDriverId(Long databaseDriverId) {
    this.databaseDriverId = databaseDriverId;
    return this;
  }

  public DatabaseConfiguration setExecutionMode(DatabaseServerExecutionMode execMode) {
    this.execMode = execMode;
    return this;
  }

  public DatabaseConfiguration setExecutionServer(String executionServer) {
    this.executionServer = executionServer;
    return this;
  }

  /**
   * Returns only the mode set on this object, null until setExecutionMode is called; it does not
   * ask the server.
   */
  public DatabaseServerExecutionMode getExecutionMode() {
    return execMode;
  }

  /**
   * All four values are sent in one request; ParamsMap leaves out any value not set.
   */
  public void update() {
    Map<String, Object> params = new ParamsMap()
      .put("databaseConfigurationId", databaseConfigurationId)
      .put("databaseDriverId", databaseDriverId)
      .put("execMode", execMode)
      .put("executionServer", executionServer);
    // Fields are never cleared, so calling update again resends every value set so far along with
    // the configuration id.
    con.post("Servers/updateDatabaseConfiguration", params);
  }
}
