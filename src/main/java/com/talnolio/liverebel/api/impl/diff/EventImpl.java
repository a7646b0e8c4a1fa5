/*
 * Copies the level, description and effect of one event out of a JSON object when constructed.
 */
package com.talnolio.liverebel.api.impl.diff;

import com.talnolio.liverebel.api.diff.Event;
import com.talnolio.liverebel.api.diff.Level;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

/**
 * One event of a diff item read from JSON.
 */
class EventImpl implements Event {

  final Level level;
  final String description;
  final String effect;

  public EventImpl(JSONObject obj) {
    String name = (String) obj.get("level");
    // Level.valueOf throws IllegalArgumentException for a name that is not a Level constant; only
    // a missing level is turned into null.
    this.level = name == null ? null : Level.valueOf(name);
    this.description = (String) obj.get("description");
    this.effect = (String) obj.get("effect");
  }

  @Override
  public Level getLevel() {
    return level;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getEffect() {
    return effect;
  }

  @Override
  public String toString() {
    // A null level prints as the word null, for example "null Entry removed".
    return level + " " + description;
  }
}
