package com.talnolio.liverebel.api;

/**
 * Failover operations reached through CommandCenter.failoverOperations.
 */
public interface FailoverOperations {
}
