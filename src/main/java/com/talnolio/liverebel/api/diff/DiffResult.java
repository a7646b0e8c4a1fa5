package com.talnolio.liverebel.api.diff;

import java.io.PrintStream;
import java.util.List;

/**
 * Differences between two versions of an application.
 */
public interface DiffResult {
  Level getMaxLevel();

  String getCompatibility();

  List<Item> getItems();

  /**
   * Prints the compatibility, then every item with its events and children.
   */
  void print(PrintStream out);
}
