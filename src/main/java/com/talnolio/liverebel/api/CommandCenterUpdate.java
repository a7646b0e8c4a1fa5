package com.talnolio.liverebel.api;

/**
 * Versions of the Command Center itself.
 */
public interface CommandCenterUpdate extends UpdatableVersionInfo {
}
