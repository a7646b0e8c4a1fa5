/*
 * Holds one database schema description read from a JSON object; every field is copied out in the
 * constructor and the getters only return it.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.SchemaInfo;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

public class SchemaInfoImpl implements SchemaInfo {
  private Long id;
  private final String name;
  private final String serverId;
  private final String jdbcUrl;
  private final DatabaseServerExecutionMode mode;
  private final String targetProxy;


  /**
   * The casts expect id as a Long and the other values as Strings: a wrong JSON type throws
   * ClassCastException, while a missing key leaves that field null. The mode string is converted
   * through DatabaseServerExecutionMode.forName.
   */
  public SchemaInfoImpl(JSONObject obj) {
    this.id = (Long)obj.get("id");
    this.name = (String)obj.get("name");
    this.serverId = (String) obj.get("serverId");
    this.jdbcUrl = (String) obj.get("jdbcUrl");
    this.mode = DatabaseServerExecutionMode.forName((String)obj.get("mode"));
    this.targetProxy = (String)obj.get("targetProxy");
  }

  @Override
  public Long getId() {
    return id;
  }


  @Override
  public String getName() {
    return name;
  }


  @Override
  public String getServerId() {
    return serverId;
  }


  @Override
  public String getJdbcUrl() {
    return jdbcUrl;
  }


  @Override
  public DatabaseServerExecutionMode getExecutionMode() {
    return mode;
  }


  @Override
  public String getTargetProxyServer() {
    return targetProxy;
  }
}
