/*
 * Keeps the application and version ids read once from an upload reply's JSON object; a key absent
 * from the object makes its getter return null.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.UploadInfo;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

/**
 * @see UploadInfo
 */
class UploadInfoImpl implements UploadInfo {
  private final String applicationId;
  private final String versionId;

  public UploadInfoImpl(JSONObject obj) {
    this.applicationId = (String) obj.get("applicationId");
    this.versionId = (String) obj.get("versionId");
  }

  public String getApplicationId() {
    return applicationId;
  }

  public String getVersionId() {
    return versionId;
  }
}
