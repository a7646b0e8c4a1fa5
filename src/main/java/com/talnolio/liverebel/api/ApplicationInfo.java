package com.talnolio.liverebel.api;

import java.util.List;

/**
 * An application stored in the Command Center with its uploaded versions.
 */
public interface ApplicationInfo {
  String getName();

  List<String> getVersions();
}
