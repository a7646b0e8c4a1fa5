package com.talnolio.liverebel.api.update;

/**
 * A paused update; its id is the one CommandCenter.resumeUpdate and cancelUpdate take.
 */
public interface PausedUpdate {
  Long getId();
}
