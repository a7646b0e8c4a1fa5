package com.talnolio.liverebel.api;

/**
 * Versions of the agent after an agent update was asked for.
 */
public interface AgentUpdate extends UpdatableVersionInfo {
}
