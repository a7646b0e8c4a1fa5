package com.talnolio.liverebel.api;

import java.util.List;

/**
 * A server group with its servers and child groups.
 */
public interface ServerGroup {
  Long getId();

  String getName();

  String getDescription();

  List<ServerInfo> getServers();

  List<ServerGroup> getChildren();
}
