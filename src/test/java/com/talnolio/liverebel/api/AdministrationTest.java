package com.talnolio.liverebel.api;

import org.junit.Test;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdministrationTest extends StandInTestSupport {

  @Test
  public void failover() {
    assertNull(cc.getLastFailoverSyncTime());
    assertFalse(cc.checkPrimaryAlive());
    // Taken before the sync, so the sync time recorded afterwards must not be earlier than this
    // value.
    long before = System.currentTimeMillis();
    assertTrue(cc.registerAsFailover("127.0.0.1", 9444, "token"));
    cc.syncWithFailover();
    assertTrue(cc.checkPrimaryAlive());
    assertTrue(!cc.getLastFailoverSyncTime().before(new Date(before)));
  }

  @Test
  public void licencesAreRefused() throws Exception {
    // With the PDF header refused as a licence, the seat count and the number of licences deleted
    // both stay zero.
    assertEquals(0, cc.countSeats());
    assertFalse(cc.uploadLicense(textFile("%PDF-1.4")));
    assertEquals(0, cc.deleteAllLicenses());
  }

  @Test
  public void commandCenterAndAgentUpdate() {
    assertEquals("1.0-stand-in", cc.getCommandCenterUpdate().getActiveVersion());
    AgentUpdate agent = cc.updateAgent();
    assertEquals("2.0", agent.getActiveVersion());
    // The agent update moves srv-1 to 2.0 while srv-4 keeps 1.8.
    assertEquals("2.0", cc.getServer("srv-1").getAgentVersion());
    assertEquals("1.8", cc.getServer("srv-4").getAgentVersion());

    Collection<InstallerExecution> executions = cc.getInstallerExecutions();
    assertEquals(4, executions.size());
    Iterator<InstallerExecution> it = executions.iterator();
    assertEquals("FINISHED", it.next().getStatus());
    // Only the first and fourth executions are checked, which relies on the collection's iteration
    // order.
    it.next();
    it.next();
    InstallerExecution failed = it.next();
    assertEquals("FAILED", failed.getStatus());
    assertTrue(failed.getId() > 0);
  }

  @Test
  public void tracesAndMetadata() throws Exception {
    assertTrue(cc.uploadTrace(textFile("trace one"), "eu", "shop"));
    assertTrue(cc.uploadMetadata(textFile("meta"), "eu", "shop"));
    assertEquals("trace one", cc.getTrace("eu", "shop"));
    assertEquals("meta", cc.getMetadata("eu", "shop"));
    assertNull(cc.getTrace("us", "shop"));
  }

  @Test
  public void historyAsCsv() {
    cc.renameServer("srv-1", "first");
    cc.renameServer("srv-2", "second, really");
    cc.removeServer("srv-3");
    // A target that contains a comma is quoted, as CSV requires, and null bounds return the whole
    // history.
    assertEquals("id,user,operation,target\n1,admin,Servers/rename,first\n2,admin,Servers/rename,\"second, really\"\n"
        + "3,admin,Servers/remove,srv-3\n", cc.getHistoryAsCsv(null, null));
    // Bounds 2 and 3 return only entry 2, although entry 3 exists.
    assertEquals("id,user,operation,target\n2,admin,Servers/rename,\"second, really\"\n", cc.getHistoryAsCsv(2L, 3L));
  }
}
