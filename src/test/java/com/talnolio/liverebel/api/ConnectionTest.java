package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.impl.NotFound;
import com.talnolio.liverebel.stub.StandInCommandCenter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConnectionTest extends StandInTestSupport {

  @Test
  public void connectsAndAsksTheCommandCenter() throws Exception {
    // The trailing slash is cut from the URL and the connection still works; the last argument
    // turns verbose on for this connection only, while cc stays quiet.
    CommandCenter other = CommandCenterFactory.connectTo(standIn.getUrl().replaceAll("/$", ""), "admin", "secret", true);
    assertTrue(other.isAlive());
    assertEquals("1.0-stand-in", other.getVersion());
    assertTrue(other.getVerbose());
    assertFalse(cc.getVerbose());
    other.close();
  }

  @Test(expected = Forbidden.class)
  public void wrongPasswordIsForbidden() {
    CommandCenterFactory.connectTo(standIn.getUrl(), "admin", "wrong", false).getVersion();
  }

  @Test
  public void noServerCannotBeReached() throws Exception {
    StandInCommandCenter stopped = new StandInCommandCenter(0, "admin", "secret");
    stopped.start();
    CommandCenter gone = CommandCenterFactory.connectTo(stopped.getUrl(), "admin", "secret", false);
    // Stopped after connecting, so connectTo succeeds but later calls find nothing there: isAlive
    // returns false and getVersion throws ConnectException.
    stopped.stop();
    assertFalse(gone.isAlive());
    try {
      gone.getVersion();
      fail();
    } catch (ConnectException expected) {
    }
  }

  @Test(expected = NotFound.class)
  public void missingThingIsNotFound() {
    cc.getServer("no-such-server");
  }

  @Test(expected = Conflict.class)
  public void refusedChangeIsAConflict() {
    // Without a registered failover, the sync is refused with Conflict.
    cc.syncWithFailover();
  }
}
