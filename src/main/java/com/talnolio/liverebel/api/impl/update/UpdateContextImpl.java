/*
 * Wraps the status of one started update. The status is parsed first from the start reply, and
 * each poll then replaces it with a fresh read of Updates/status for the same id. waitFor and
 * waitForPause loop, sleeping between requests, until the status shows the update has ended or
 * paused. The same object serves as the running, pausing and paused view.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.PausingUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;

/**
 * One started update; waiting reads its status from the Command Center until it is finished,
 * canceled or paused.
 */
public class UpdateContextImpl implements RunningUpdate, PausingUpdate, PausedUpdate {

  private static final long POLL_MILLIS = 200;

  private final RestConnection con;
  private final JsonParser parser;
  private UpdateInfoImpl info;

  public UpdateContextImpl(RestConnection con, JsonParser parser, String response) {
    this.con = con;
    this.parser = parser;
    this.info = new UpdateInfoImpl(parser.parseJSONObject(response));
  }

  public Long getId() {
    return info.getId();
  }

  public void waitFor() {
    // There is no time limit, so if the status never becomes finished or canceled this loop never
    // returns.
    while (!info.isFinished() && !info.isCanceled()) {
      refresh();
    }
  }

  public PausedUpdate waitForPause() {
    while (!info.isPaused() && !info.isFinished() && !info.isCanceled()) {
      refresh();
    }
    return this;
  }

  /**
   * Sleeps before each request, so polls are at least 200 ms apart. An interrupt sets the thread's
   * interrupt flag again and ends the wait with IllegalStateException.
   */
  private void refresh() {
    try {
      Thread.sleep(POLL_MILLIS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted while waiting for " + info, e);
    }
    String response = con.get("Updates/status", new ParamsMap().put("id", info.getId()));
    info = new UpdateInfoImpl(parser.parseJSONObject(response));
  }

  @Override
  public String toString() {
    return info.toString();
  }
}
