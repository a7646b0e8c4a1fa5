/*
 * Holds the id and status of one installer execution, read once from a JSON object when
 * constructed; a key missing from the object leaves its field null.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.InstallerExecution;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

/**
 * @see InstallerExecution
 */
class InstallerExecutionImpl implements InstallerExecution {
  private final Long id;
  private final String status;

  public InstallerExecutionImpl(JSONObject obj) {
    this.id = (Long) obj.get("id");
    this.status = (String) obj.get("status");
  }

  public Long getId() {
    return id;
  }

  public String getStatus() {
    return status;
  }
}
