/*
 * Parses a diff result from a JSON object into a maximum level and a tree of items, then prints
 * that tree as indented text. The constructor builds one ItemImpl per entry of the "items" array,
 * and each item builds its own events and children in turn. print writes the compatibility line,
 * then walks the items recursively, adding two spaces of indent for each deeper level.
 */
package com.talnolio.liverebel.api.impl.diff;

import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.api.diff.Event;
import com.talnolio.liverebel.api.diff.Item;
import com.talnolio.liverebel.api.diff.Level;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiffResultImpl implements DiffResult {

  final Level maxLevel;
  final List<Item> items;
  
  public DiffResultImpl(JSONObject obj) {
    String name = (String) obj.get("maxLevel");
    // A missing "maxLevel" key leaves the level null, and getCompatibility then returns null
    // instead of asking the level.
    this.maxLevel = name == null ? null : Level.valueOf(name);
    List<JSONObject> array = (List<JSONObject>) obj.get("items");
    items = new ArrayList<Item>(array.size());
    for (JSONObject o : array) {
      items.add(new ItemImpl(o));
    }
  }

  @Override
  public Level getMaxLevel() {
    return maxLevel;
  }

  @Override
  public String getCompatibility() {
    return maxLevel == null ? null : maxLevel.getCompatibility();
  }

  @Override
  public List<Item> getItems() {
    return items;
  }
  
  @Override
  public String toString() {
    return new StringBuilder()
      .append("Item {")
        .append("maxLevel:").append(maxLevel).append(",")
        .append("items:").append(items)
      .append("}")
    .toString();
  }

  @Override
  public void print(PrintStream out) {
    out.print("Compatibility: "); out.println(getCompatibility());
    out.println();
    print(items, out);
  }
  
  private static void print(List<Item> items, PrintStream out) {
    print(items, "", out);
  }
  
  /**
   * Each item prints one line with its direction and its path, or its element when the path is
   * null. One " - " line per event follows. Children come after a blank line with the prefix grown
   * by two spaces, so a grandchild starts with four spaces. A blank line separates siblings, but
   * none follows the last one.
   */
  private static void print(List<Item> items, String prefix, PrintStream out) {
    for (Iterator<Item> it = items.iterator(); it.hasNext();) {
      Item item = it.next();
      if (item.getPath() != null) {
        out.format("%s%s\t%s%n", prefix, item.getDirection(), item.getPath());
      } else {
        out.format("%s%s\t%s%n", prefix, item.getDirection(), item.getElement());
      }
      // getEvents() is null when the JSON had no "events" key; such an item prints no events.
      List<Event> events = item.getEvents();
      if (events != null) {
        for (Event event : events) {
          out.format("%s - %s\t%s\t%s%n", prefix, event.getLevel(), event.getDescription(), toString(event.getEffect()));
        }
      }
      List<Item> children = item.getChildren();
      if (children != null) {
        out.println();
        print(children, prefix + "  ", out);
      }
      if (it.hasNext()) {
        out.println();
      }
    }
  }
  
  /**
   * Returns an empty string for null, so an event without an effect ends with a tab rather than
   * the text null.
   */
  private static String toString(Object obj) {
    return obj == null ? "" : obj.toString();
  }

}
