package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.impl.ParamsMap;
import com.talnolio.liverebel.api.impl.RestConnection;

import java.util.Map;

/**
 * Builder for a stored database schema; the setters only change local fields and update sends
 * them together.
 */
public final class SchemaConfiguration {
  private final RestConnection con;

  private final Long databaseSchemaId;

  /**
   * These stay null until their setter is called, and update then leaves them out.
   */
  private String name;
  private String jdbcUrl;
  private String jdbcProperties;

  public SchemaConfiguration(RestConnection con, Long databaseSchemaId) {
    this.con = con;
    this.databaseSchemaId = databaseSchemaId;
  }

  /**
   * Setters return this so calls can be chained before update.
   */
  public SchemaConfiguration setName(String name) {
    this.name = name;
    return this;
  }

  public SchemaConfiguration setJdbcUrl(String jdbcUrl) {
    this.jdbcUrl = jdbcUrl;
    return this;
  }

  public SchemaConfiguration setJdbcProperties(String jdbcProperties) {
    this.jdbcProperties = jdbcProperties;
    return this;
  }

  public void update() {
    Map<String, Object> params = new ParamsMap()
      .put("databaseSchemaId", databaseSchemaId)
      .put("name", name)
      .put("jdbcUrl", jdbcUrl)
      .put("jdbcProperties", jdbcProperties);
    con.post("Servers/updateDatabaseSchema", params);
  }
}
