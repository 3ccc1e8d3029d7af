/*
 * Groups string values under the class that produced them. put creates each class's list on first
 * use and keeps duplicates and insertion order.
 */
package msh.app.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

public class MultiRecipientsMapDesc {
  /**
   * The getter returns the field itself, so callers can change the map.
   */
  private @Getter final Map<Class<?>, List<String>> collection = new HashMap<>();

  public void put(Class<?> c, String value) {
    collection.computeIfAbsent(c, k -> new ArrayList<>()).add(value);
  }
}
