/*
 * Map holding at most max entries, evicting the least recently accessed one.
 */
package de.quasavik.core.resource.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ein Cache, der höchstens die angegebene Anzahl Einträge hält und den am
 * längsten nicht benutzten verwirft.
 */
public class SimpleLRUCache extends LinkedHashMap {

  private final int max;

  public SimpleLRUCache(int max) {
    // The true argument orders entries by access, not insertion.
    super(16, 0.75f, true);
    this.max = max;
  }

  protected boolean removeEldestEntry(Map.Entry eldest) {
    return size() > max;
  }
}
