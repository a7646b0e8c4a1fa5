/*
 * Mutable holder of four version strings read from one JSON object, used as both a
 * CommandCenterUpdate and an AgentUpdate. A missing key leaves its field null, and the setters
 * overwrite fields after construction without any checks.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.AgentUpdate;
import com.talnolio.liverebel.api.CommandCenterUpdate;
import com.talnolio.liverebel.api.UpdatableVersionInfo;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

/**
 * @see UpdatableVersionInfo
 */
class UpdatableVersionInfoImpl implements CommandCenterUpdate, AgentUpdate {

  /**
   * Package-private, so other classes in this package can also change these fields without going
   * through the setters.
   */
  String activeVersion;
  String preparedVersion;
  String downloadedVersion;
  String downloadableVersion;

  public UpdatableVersionInfoImpl(JSONObject obj) {
    // Each value is cast to String, so a key holding a number or another non-string JSON value
    // throws ClassCastException here.
    this.activeVersion = (String) obj.get("activeVersion");
    this.preparedVersion = (String) obj.get("preparedVersion");
    this.downloadedVersion = (String) obj.get("downloadedVersion");
    this.downloadableVersion = (String) obj.get("downloadableVersion");
  }

  public String getActiveVersion() {
    return activeVersion;
  }

  public void setActiveVersion(String activeVersion) {
    this.activeVersion = activeVersion;
  }

  public String getPreparedVersion() {
    return preparedVersion;
  }

  public void setPreparedVersion(String preparedVersion) {
    this.preparedVersion = preparedVersion;
  }

  public String getDownloadedVersion() {
    return downloadedVersion;
  }

  public void setDownloadedVersion(String downloadedVersion) {
    this.downloadedVersion = downloadedVersion;
  }

  public String getDownloadableVersion() {
    return downloadableVersion;
  }

  public void setDownloadableVersion(String downloadableVersion) {
    this.downloadableVersion = downloadableVersion;
  }

  /**
   * Null fields print as "null"; an empty JSON object gives "Info
   * {activeVersion:null,preparedVersion:null,downloadedVersion:null,downloadableVersion:null}".
   */
  public String toString() {
    return new StringBuilder()
        .append("Info {")
        .append("activeVersion:").append(activeVersion).append(",")
        .append("preparedVersion:").append(preparedVersion).append(",")
        .append("downloadedVersion:").append(downloadedVersion).append(",")
        .append("downloadableVersion:").append(downloadableVersion)
        .append("}")
        .toString();
  }
}
