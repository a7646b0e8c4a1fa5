/*
 * Read-only description of a database schema, as returned by getAllDatabaseSchemas, giving its
 * JDBC URL and how and where it runs.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

/**
 * A database schema.
 * @see DatabaseConfiguration
 *
 */
public interface SchemaInfo {

  Long getId();

  String getName();

  String getServerId();

  String getJdbcUrl();

  DatabaseServerExecutionMode getExecutionMode();

  String getTargetProxyServer();

}
