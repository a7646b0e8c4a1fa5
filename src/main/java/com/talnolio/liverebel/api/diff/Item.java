package com.talnolio.liverebel.api.diff;

import java.util.List;

/**
 * One changed entry of a compared archive, with its events and changed children; events and
 * children are null when there are none.
 */
public interface Item {
  String getMaxLevel();

  String getPath();

  String getElement();

  String getDirection();

  List<Event> getEvents();

  List<Item> getChildren();
}
