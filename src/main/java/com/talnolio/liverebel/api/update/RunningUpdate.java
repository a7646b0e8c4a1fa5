package com.talnolio.liverebel.api.update;

/**
 * An update that was started.
 */
public interface RunningUpdate {
  Long getId();

  /**
   * Waits until the update is finished or canceled.
   */
  void waitFor();
}
