package com.talnolio.liverebel.api.update;

/**
 * An update started to pause before it switches the servers.
 */
public interface PausingUpdate {
  /**
   * Waits until the update pauses, or ends without pausing.
   */
  PausedUpdate waitForPause();
}
