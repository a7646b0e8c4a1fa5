/*
 * Builds one node of the diff tree from a JSON object. It copies the string fields and recursively
 * turns the "events" and "children" arrays into EventImpl and ItemImpl lists. The getters hand
 * back those lists directly.
 */
package com.talnolio.liverebel.api.impl.diff;

import com.talnolio.liverebel.api.diff.Event;
import com.talnolio.liverebel.api.diff.Item;
import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ItemImpl implements Item {

  final String level;
  final String path;
  final String element;
  final String direction;
  /**
   * Stays null, not empty, when the JSON lacks the key; DiffResultImpl's printer tests for null to
   * skip the event lines and the child block.
   */
  List<Event> events;
  List<Item> children;
  
  public ItemImpl(JSONObject obj) {
    this.level = (String) obj.get("level");
    this.path = (String) obj.get("path");
    this.element = (String) obj.get("element");
    this.direction = (String) obj.get("direction");
    List<JSONObject> array = (List<JSONObject>) obj.get("events");
    if (array != null) {
      events = new ArrayList<Event>(array.size());
      for (JSONObject o : array) {
        events.add(new EventImpl(o));
      }
    }
    List<JSONObject> childArray = (List<JSONObject>) obj.get("children");
    if (childArray != null) {
      children = new ArrayList<Item>(childArray.size());
      for (JSONObject o : childArray) {
        // Recursion depth matches the nesting of the JSON, so each child parses its whole subtree
        // before the next sibling is read.
        children.add(new ItemImpl(o));
      }
    }
  }

  @Override
  public String getMaxLevel() {
    return level;
  }
  
  @Override
  public String getPath() {
    return path;
  }
  
  @Override
  public String getElement() {
    return element;
  }
  
  @Override
  public String getDirection() {
    return direction;
  }
  
  @Override
  public List<Event> getEvents() {
    return events;
  }
  
  @Override
  public List<Item> getChildren() {
    return children;
  }
  
  @Override
  public String toString() {
    return new StringBuilder()
      .append("Item {")
        .append("level:").append(level).append(",")
        .append("path:").append(path).append(",")
        .append("element:").append(element).append(",")
        .append("direction:").append(direction).append(",")
        .append("events:").append(events)
        .append("children:").append(children)
      .append("}")
    .toString();
  }

}
