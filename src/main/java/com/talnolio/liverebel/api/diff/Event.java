package com.talnolio.liverebel.api.diff;

/**
 * One change found in an item.
 */
public interface Event {
  Level getLevel();

  String getDescription();

  String getEffect();
}
