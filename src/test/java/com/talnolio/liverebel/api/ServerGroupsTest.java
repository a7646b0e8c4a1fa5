/*
 * Checks server group trees through ServerGroupOperations and the matching CommandCenter methods.
 * Groups are addressed by colon-separated paths of names from the top, such as "eu:north".
 * Expanding a group lists its own servers first, in seed order, then those of each child group in
 * creation order. names() prints groups by name and servers by id, so each expected tree fits in
 * one string.
 */
package com.talnolio.liverebel.api;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ServerGroupsTest extends StandInTestSupport {

  /**
   * Any item that is not a ServerGroup is cast to ServerInfo, so the list must hold only these two
   * types.
   */
  private static String names(List<?> items) {
    StringBuilder sb = new StringBuilder();
    for (Object item : items) {
      sb.append(item instanceof ServerGroup ? ((ServerGroup) item).getName() : ((ServerInfo) item).getId()).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  public void groupOperations() {
    ServerGroupOperations ops = cc.serverGroupOperations();
    ops.createGroup("eu", null, Arrays.asList("srv-1"));
    ops.createGroup("north", "eu", Arrays.asList("srv-2"));
    assertEquals("north", names(ops.getGroups("eu")));
    assertEquals("srv-1 srv-2", names(ops.expandGroup("eu")));
    assertEquals("srv-2", names(ops.getGroup("eu:north").getServers()));

    // "us" does not exist yet, so moving a server to it creates it at the top level.
    ops.moveServersToGroup("us", "srv-3");
    ops.moveGroupToGroup("us", "eu");
    assertEquals("north us", names(ops.getGroups("eu")));
    Long usId = ops.getGroup("eu:us").getId();
    // Ancestor ids run from the top group down and end with the group itself.
    assertEquals(Arrays.asList(ops.getGroup("eu").getId(), usId), ops.getGroupAncestorsIds(usId));
    ops.moveGroupOutOfParentGroup("eu:us");
    assertEquals("eu us", names(ops.getAllGroups()));

    ops.renameGroup(usId, "us", "america");
    assertEquals("srv-3", names(ops.getGroup("america").getServers()));
    // Only servers whose parent is "america" are detached, so srv-3 leaves it while srv-1 stays in
    // eu. The next call gives no group name, so srv-2 is detached from whatever group holds it.
    ops.moveServersOutOfParentGroups("america", Arrays.asList("srv-1", "srv-3"));
    ops.moveServersOutOfParentGroups("srv-2");
    assertEquals("srv-1", names(ops.expandGroup("eu")));
    assertNull(cc.getServer("srv-2").getParentGroupId());
    ops.deleteGroup("america");
    assertEquals("eu", names(ops.getAllGroups()));
    // An unknown group expands to an empty list rather than an error.
    assertTrue(ops.expandGroup("nowhere").isEmpty());
  }

  @Test
  public void commandCenterGroupMethods() {
    assertTrue(cc.createGroup(null, "dc", Collections.<String>emptyList()));
    assertTrue(cc.createGroup("dc", "rack", Arrays.asList("srv-4")));
    assertTrue(cc.addServersToGroup("dc", Arrays.asList("srv-2")));
    // dc's own srv-2 comes before srv-4 of its child rack.
    assertEquals("srv-2 srv-4", names(cc.expandGroup("dc")));
    // srv-2 belongs to dc, not dc:rack, so only srv-4 is removed.
    assertTrue(cc.removeServersFromGroup("dc:rack", Arrays.asList("srv-4", "srv-2")));
    assertEquals("srv-2", names(cc.expandGroup("dc")));
    assertTrue(cc.createGroup(null, "spare", Collections.<String>emptyList()));
    assertTrue(cc.addGroupChild("dc", "spare"));
    assertEquals("rack spare", names(cc.getGroups("dc")));
    assertTrue(cc.removeGroupChild("dc", "rack"));
    // Deleting dc also deletes its child spare and frees its servers. rack was moved out just
    // before, so it survives at the top.
    assertTrue(cc.deleteGroup("dc"));
    assertEquals("rack", names(cc.getAllGroups()));
  }

  @Test
  public void permissionOverridesAreInherited() {
    cc.securityOperations().addUser("ann", "ann@example.test", "pw", Collections.<String>emptySet());
    cc.securityOperations().addUser("bob", "bob@example.test", "pw", Collections.<String>emptySet());
    ServerGroupOperations ops = cc.serverGroupOperations();
    ops.createGroup("top", null, Collections.<String>emptyList());
    ops.createGroup("leaf", "top", Collections.<String>emptyList());
    Long top = ops.getGroup("top").getId();
    Long leaf = ops.getGroup("top:leaf").getId();
    ops.setOverriddenPermissions(top, Collections.singleton("ann"));
    ops.setOverriddenPermissions(leaf, Collections.singleton("bob"));
    // These are the leaf's own users. The next call gives only the users of its parents, and the
    // one after gives both.
    assertEquals(Collections.singleton("bob"), ops.getOwnUsersWithOverriddenPermissions(leaf));
    assertEquals(Collections.singleton("ann"), ops.getUsersWithOverriddenPermissions(leaf));
    assertEquals(new HashSet<String>(Arrays.asList("ann", "bob")), ops.getUsersWithInheritedOverriddenPermissions(leaf));
  }

  @Test
  public void argumentsAreCheckedBeforeSending() {
    // Each call lacks servers or passes a blank or null group name, and is expected to fail with
    // IllegalArgumentException.
    for (Runnable call : Arrays.<Runnable>asList(
        new Runnable() { public void run() { cc.serverGroupOperations().moveServersToGroup("g"); } },
        new Runnable() { public void run() { cc.serverGroupOperations().moveServersOutOfParentGroups(); } },
        new Runnable() { public void run() { cc.serverGroupOperations().getGroups(" "); } },
        new Runnable() { public void run() { cc.serverGroupOperations().expandGroup(null); } })) {
      try {
        call.run();
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
