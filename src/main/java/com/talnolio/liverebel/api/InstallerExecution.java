package com.talnolio.liverebel.api;

/**
 * One run of an installer.
 */
public interface InstallerExecution {
  Long getId();

  String getStatus();
}
