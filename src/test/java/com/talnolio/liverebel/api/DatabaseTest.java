package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.impl.NotFound;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;
import com.talnolio.liverebel.util.ServerKind;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class DatabaseTest extends StandInTestSupport {

  @Test
  public void databaseConfigurations() throws Exception {
    Long driver = cc.uploadDatabaseDriver(textFile("driver"));
    Long standalone = cc.createStandaloneDatabaseConf("orders", driver);
    Long prompt = cc.createProxyPromptDatabaseConf("audit", driver);
    Long proxy = cc.createProxyDatabaseConf("stock", driver, "user=app");
    // The three ids go into a set to show that they are all different.
    assertEquals(3, new java.util.HashSet<Long>(java.util.Arrays.asList(standalone, prompt, proxy)).size());

    // The builder sends nothing until update, after which the prompt configuration runs in PROXY
    // mode on srv-1.
    cc.updateDatabaseConfiguration(prompt).setExecutionMode(DatabaseServerExecutionMode.PROXY).setExecutionServer("srv-1").update();
    String proxyServer = cc.createDatabaseProxyServer(prompt);
    assertEquals(ServerKind.DATABASE_PROXY_SERVER, cc.getServer(proxyServer).getType());
    // The schema id is looked up by configuration name and proxy server id, and then serves as the
    // key into the map of all schemas.
    SchemaInfo schema = cc.getAllDatabaseSchemas().get(cc.getDatabaseServerSchemaId("audit", proxyServer));
    assertEquals(DatabaseServerExecutionMode.PROXY, schema.getExecutionMode());
    assertEquals("srv-1", schema.getTargetProxyServer());
    assertEquals(proxyServer, schema.getServerId());

    cc.addDatabaseConf("legacy", driver, "jdbc:h2:mem:legacy", "");
    assertEquals(ServerKind.DATABASE_PROXY_SERVER,
        cc.getServer(cc.createDatabaseProxy(DatabaseServerExecutionMode.PROXY_PROMPT, "srv-2")).getType());
    try {
      // An unknown driver id makes creation fail with NotFound.
      cc.createStandaloneDatabaseConf("orphan", 999L);
      fail();
    } catch (NotFound expected) {
    }
  }

  @Test
  public void databaseSchemas() {
    Long id = cc.createDatabaseSchema("orders", "jdbc:h2:mem:orders", "user=sa");
    assertEquals(id, cc.getDatabaseServerSchemaId("orders"));
    cc.updateDatabaseSchema(id).setJdbcUrl("jdbc:h2:mem:orders2").update();
    Map<Long, SchemaInfo> schemas = cc.getAllDatabaseSchemas();
    assertEquals("orders", schemas.get(id).getName());
    assertEquals("jdbc:h2:mem:orders2", schemas.get(id).getJdbcUrl());
    assertEquals(DatabaseServerExecutionMode.STANDALONE, schemas.get(id).getExecutionMode());
    // A standalone schema has no server id.
    assertNull(schemas.get(id).getServerId());
    // Each call without a configuration creates a new proxy server with its own id.
    assertFalse(cc.createDatabaseProxyServer().equals(cc.createDatabaseProxyServer()));
    cc.removeDatabaseSchema(id);
    assertFalse(cc.getAllDatabaseSchemas().containsKey(id));
  }
}
