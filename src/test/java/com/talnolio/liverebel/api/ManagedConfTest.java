/*
 * Checks managed configuration lookups, encryption, repository URLs and argument errors. A read
 * for a server walks its scopes from narrowest to widest: the server, then its group and that
 * group's parents (or the ungrouped scope when it has none), then global. It returns the first
 * value set, tagged with the scope it came from, and value() renders that as "value@scope" so one
 * string shows both. Contexts are kept apart, so a LIVE value is not seen from STAGED.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.managedconf.api.ConfScope;
import com.talnolio.liverebel.util.managedconf.api.PropertyVO;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts.LIVE;
import static com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts.STAGED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ManagedConfTest extends StandInTestSupport {

  /**
   * A missing property stays null, so assertNull and assertEquals both work on the result.
   */
  private static String value(PropertyVO property) {
    return property == null ? null : property.getValue() + "@" + property.getConfScope();
  }

  @Test
  public void setsAndGetsInEachScope() {
    ManagedConfOperations conf = cc.manageConfiguration();
    cc.serverGroupOperations().createGroup("eu", null, Arrays.asList("srv-1"));
    // The group's id reaches the same scope as its name "eu": a value written by id is read back
    // by name below.
    Long eu = cc.serverGroupOperations().getGroup("eu").getId();

    conf.setPropertyForGlobal("pool", "10", LIVE);
    assertEquals("10@GLOBAL", value(conf.getPropertyForServer("pool", "srv-1", LIVE)));
    conf.setPropertyForGroup("pool", "20", LIVE, "eu");
    assertEquals("20@SERVER_GROUPS", value(conf.getPropertyForServer("pool", "srv-1", LIVE)));
    // A property set for a server by its name "app-server-1" is stored under its id. A read for
    // "srv-1" therefore finds it and, being the narrowest scope, it wins over the group and global
    // values.
    conf.setPropertyForServer("pool", "30", LIVE, "app-server-1");
    assertEquals("30@SERVERS", value(conf.getPropertyForServer("pool", "srv-1", LIVE)));
    assertEquals("20@SERVER_GROUPS", value(conf.getPropertyForServerGroup("pool", eu, LIVE)));
    conf.setPropertyForGroup("pool", "21", LIVE, eu);
    assertEquals("21@SERVER_GROUPS", value(conf.getPropertyForServerGroup("pool", "eu", LIVE)));

    // srv-2 is in no group, so its chain passes through the ungrouped scope, whose values also
    // report SERVER_GROUPS.
    conf.setPropertyForUngrouped("pool", "40", LIVE);
    assertEquals("40@SERVER_GROUPS", value(conf.getPropertyForServer("pool", "srv-2", LIVE)));
    assertEquals("40@SERVER_GROUPS", value(conf.getPropertyForUngroupedServers("pool", LIVE)));
    assertEquals("10@GLOBAL", value(conf.getPropertyForGlobal("pool", LIVE)));
    assertNull(conf.getPropertyForGlobal("pool", STAGED));

    // Template properties live only in their own scope with no fallback, hence null for another
    // template.
    conf.setPropertyForTemplate("title", "Shop", "shop-template");
    PropertyVO title = conf.getPropertyForTemplate("shop-template", "title");
    assertEquals("title", title.getName());
    assertEquals("Shop", title.getValue());
    assertEquals(ConfScope.LIVEREBEL, title.getConfScope());
    assertNull(conf.getPropertyForTemplate("other-template", "title"));
  }

  @Test
  public void encryptsAndDecrypts() {
    ManagedConfOperations conf = cc.manageConfiguration();
    String encrypted = conf.encryptProperty("s3cret");
    assertTrue(!encrypted.contains("s3cret"));
    assertEquals("s3cret", conf.decryptProperty(encrypted));
    // Only values wrapped as ENC(...) are decrypted; any other value comes back unchanged. A
    // wrapped value that fails to decrypt gives null.
    assertEquals("plain", conf.decryptProperty("plain"));
    assertNull(conf.decryptProperty("ENC(bm90IGVuY3J5cHRlZA==)"));
  }

  @Test
  public void repositoryUrls() {
    ManagedConfOperations conf = cc.manageConfiguration();
    cc.serverGroupOperations().createGroup("eu", null, Collections.<String>emptyList());
    Long eu = cc.serverGroupOperations().getGroup("eu").getId();
    // URLs are built from the server's loopback address and port, using https when the flag is
    // true. An unknown group id gives a null URL.
    assertTrue(conf.getLiveRebelConfRepoUrl(true).matches("https://127\\.0\\.0\\.1:\\d+/conf/templates"));
    assertTrue(conf.getGlobalConfRepoUrl(false).matches("http://.*/conf/global"));
    assertTrue(conf.getServerGroupConfRepoUrl(true, eu).endsWith("/conf/groups/" + eu));
    assertTrue(conf.getUngroupedServersConfRepoUrl(true).endsWith("/conf/ungrouped"));
    assertNull(conf.getServerGroupConfRepoUrl(true, 999L));
  }

  @Test
  public void requiredArgumentsAndErrorStatus() {
    final ManagedConfOperations conf = cc.manageConfiguration();
    // A blank name, a null context and an empty value are each expected to be refused with
    // IllegalArgumentException.
    for (Runnable call : Arrays.<Runnable>asList(
        new Runnable() { public void run() { conf.setPropertyForGlobal(" ", "v", LIVE); } },
        new Runnable() { public void run() { conf.getPropertyForGlobal("p", null); } },
        new Runnable() { public void run() { conf.encryptProperty(""); } })) {
      try {
        call.run();
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
    // For an unknown server the server does not refuse the request. It answers with an ERROR
    // status whose message is "No server no-such-server" and whose details are "SERVERS
    // no-such-server". The Conflict expected here carries text drawn from these.
    try {
      conf.setPropertyForServer("p", "v", LIVE, "no-such-server");
      fail();
    } catch (Conflict expected) {
      assertTrue(expected.getMessage().contains("confScope=SERVERS[no-such-server]"));
    }
    try {
      conf.getPropertyForServer("p", "no-such-server", LIVE);
      fail();
    } catch (Conflict expected) {
      assertTrue(expected.getMessage().startsWith("Got error: No server no-such-server\n\tSERVERS"));
    }
  }
}
