package com.talnolio.liverebel.api.diff;

/**
 * How much a change hinders updating from one version to the other, least first.
 */
public enum Level {
  INFO("Compatible"),
  WARNING("Compatible with warnings"),
  ERROR("Incompatible");

  private final String compatibility;

  Level(String compatibility) {
    this.compatibility = compatibility;
  }

  public String getCompatibility() {
    return compatibility;
  }
}
