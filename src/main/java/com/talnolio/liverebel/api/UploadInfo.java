package com.talnolio.liverebel.api;

/**
 * The application and version an upload was stored as.
 */
public interface UploadInfo {
  String getApplicationId();

  String getVersionId();
}
