package com.talnolio.liverebel.api;

/**
 * Agent token operations reached through CommandCenter.agentTokenOperations.
 */
public interface AgentTokenOperations {
}
