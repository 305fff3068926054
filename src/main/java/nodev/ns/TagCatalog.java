package nodev.ns;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * TagCatalog is used to manage a collection of active objects with a generated key. The TagCatalog
 * supports register, remove, and lookup operations.
 */
public class TagCatalog {

  /**
   * Source of keys: "0", "1", and so on. It is reset by clean(), so keys are reused afterwards,
   * and it wraps to a negative value after Integer.MAX_VALUE.
   */
  private int m_uq;

  private Map<String, Object> m_entries;

  private NavigableSet<OwnerLink> m_possessions;

  private static class OwnerLink implements Comparable<OwnerLink> {

    public String owner;
    public String entry;

    public OwnerLink() {}

    @Override
    public int compareTo(OwnerLink other) {
      // Links sort by owner and then by entry, so all links of one owner are adjacent. Null fields
      // throw.
      int order = owner.compareTo(other.owner);
      if (order != 0) {
        return order;
      }
      return entry.compareTo(other.entry);
    }
  }

  /** Constructs an empty catalog. */
  public TagCatalog() {
    m_entries = new HashMap<String, Object>();
    m_possessions = new TreeSet<OwnerLink>();
  }

  /**
   * Registers an entry and returns its generated key.
   */
  public String register(Object value) {
    final String key = Integer.toString(m_uq);
    m_uq += 1;
    m_entries.put(key, value);
    return key;
  }

  /**
   * Removes an entry in the catalog.
   */
  public void expunge(String qLocalKey) {
    m_entries.remove(qLocalKey);

    OwnerLink questing = new OwnerLink();
    questing.owner = qLocalKey;
    questing.entry = "";
    // The scan starts just after (qLocalKey, "") and walks forward while the owner still matches.
    OwnerLink pos = m_possessions.higher(questing);
    while (pos != null && pos.owner.equals(qLocalKey)) {
      OwnerLink next = m_possessions.higher(pos);
      m_possessions.remove(pos);
      pos = next;
    }
  }

  /**
   * Looks up an object within the container.
   */
  public Object find(String qLocalKey) {
    return m_entries.get(qLocalKey);
  }

  /**
   * Resets the container to an empty state and attempts to dispose of all of its resources in an
   * automatic manner, if applicable.
   */
  public void clean() {
    // Entries are copied before the maps are cleared, so close() runs on entries that are already
    // detached. An IOException from close is ignored.
    Object[] entries = m_entries.values().toArray();
    m_uq = 0;
    m_entries.clear();
    m_possessions.clear();
    for (Object oeach : entries) {
      if (oeach instanceof Closeable) {
        Closeable close = (Closeable) oeach;
        try {
          close.close();
        } catch (IOException skipIgnore) {
        }
      }
    }
  }
}
