/*
 * Reads the seeded servers and checks rename, restart, reload, hotpatching and removal. The map is
 * keyed by server name in seed order, while single servers are looked up by id.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.ServerKind;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServersTest extends StandInTestSupport {

  @Test
  public void readsAndChangesServers() {
    Map<String, ServerInfo> servers = cc.getServers();
    assertEquals(Arrays.asList("app-server-1", "app-server-2", "file-server-1", "app-server-3"), Arrays.asList(servers.keySet().toArray()));
    ServerInfo first = servers.get("app-server-1");
    assertEquals("srv-1", first.getId());
    assertEquals(ServerKind.APPLICATION_SERVER, first.getType());
    assertEquals("www.example.test", first.getDefaultVirtualHostName());
    assertTrue(first.getVirtualHostNames().contains("shop.example.test"));
    assertNull(first.getParentGroupId());
    assertEquals(ServerKind.FILE_SERVER, cc.getServer("srv-3").getType());

    assertEquals("renamed", cc.renameServer("srv-1", "renamed").getName());
    assertEquals("renamed", cc.getServer("srv-1").getName());

    assertTrue(cc.restartServer("srv-2"));
    // Restart answers whether the server is connected, so a false result here means srv-4 is
    // seeded as disconnected.
    assertFalse(cc.restartServer("srv-4"));

    assertFalse(cc.getServer("srv-2").isRefreshed());
    cc.reloadServers(Collections.singleton("srv-2"), 100, "-Xmx1g");
    assertTrue(cc.getServer("srv-2").isRefreshed());

    assertTrue(cc.setHotpatchingEnabled("srv-2", true));
    // The call returns the resulting flag, so disabling gives false.
    assertFalse(cc.setHotpatchingEnabled("srv-2", false));
    // Hotpatching can only be on for application servers; srv-3 is a file server, so it stays off.
    assertFalse(cc.setHotpatchingEnabled("srv-3", true));

    cc.removeServer("srv-4");
    assertFalse(cc.getServers().containsKey("app-server-3"));
  }
}
