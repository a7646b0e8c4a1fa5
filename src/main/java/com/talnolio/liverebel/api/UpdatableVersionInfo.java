package com.talnolio.liverebel.api;

/**
 * Versions of an updatable component: the one running, and the ones prepared, downloaded and
 * available for download.
 */
public interface UpdatableVersionInfo {
  String getActiveVersion();

  String getPreparedVersion();

  String getDownloadedVersion();

  String getDownloadableVersion();
}
