/*
 * Read-only description of a server with a LiveRebel Agent, as Command Center reports it, covering
 * its connection state, virtual hosts and parent group.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.ServerKind;

import java.util.Set;

public interface ServerInfo {
  String getId();

  String getName();

  String getAgentVersion();

  boolean isConnected();

  boolean isDaemonConnected();

  boolean isRefreshed();

  Set<String> getVirtualHostNames();
  
  String getDefaultVirtualHostName();

  boolean isVirtualHostsSupported();
  
  Long getParentGroupId();

  ServerKind getType();
}
