/*
 * Keeps a set of integers as a sorted list of inclusive ranges, so a run of consecutive values
 * costs one entry. Every lookup uses Collections.binarySearch with an int key, which works because
 * each Range compares itself to a value as below it, containing it or above it. add merges every
 * range it overlaps or touches, which keeps stored ranges apart.
 */
package nodev.coll.data;

import java.util.ArrayList;
import java.util.Collections;

public class IndexSet
{
  /**
   * Sorted ascending, so binarySearch returns the index of the range holding a value, or minus its
   * insertion point minus one.
   */
  private ArrayList<Range> m_ranges = new ArrayList<>();

  //  Accessor  //

  public int size()
  {
    // Counts ranges, not members: the set {1, 2, 3, 7} gives 2.
    return m_ranges.size();
  }

  /**
   * Gives each range's first value in ascending order; toIndexes gives the matching last values at
   * the same positions.
   */
  public int[] fromIndexes()
  {
    int size = m_ranges.size();
    int[] indexes = new int[size];
    for (int i = 0; i < size; i++)
      indexes[i] = m_ranges.get(i).m_from;
    return indexes;
  }

  public int[] toIndexes()
  {
    int size = m_ranges.size();
    int[] indexes = new int[size];
    for (int i = 0; i < size; i++)
      indexes[i] = m_ranges.get(i).m_to;
    return indexes;
  }

  public void clear()
  {
    m_ranges.clear();
  }

  //  Mutator  //

  public void add(int index)
  {
    add(index, index);
  }

  public void add(int first, int last)
  {
    int i1 = Collections.binarySearch(m_ranges, first);
    int i2 = Collections.binarySearch(m_ranges, last);
    // Extend to the range containing or directly preceding the first index
    if (i1 >= 0)
      first = m_ranges.get(i1).m_from;
    else if ((i1 = -i1 - 1) > 0 && m_ranges.get(i1 - 1).m_to + 1 == first)
      first = m_ranges.get(--i1).m_from;
    // Extend to the range containing or directly following the last index
    if (i2 >= 0)
    {
      last = m_ranges.get(i2).m_to;
      // i2 moves past the last range to be absorbed, so i1 up to i2 is a half-open span of ranges
      // to replace.
      i2++;
    }
    else if ((i2 = -i2 - 1) < m_ranges.size() && last + 1 == m_ranges.get(i2).m_from)
    {
      last = m_ranges.get(i2).m_to;
      i2++;
    }
    // With ranges 1..3 and 7..9, add(4, 6) gives i1 = 0 because 3 touches 4 and i2 = 2 because 7
    // touches 6, so range 0 becomes 1..9 and range 1 is removed; equal indexes mean nothing was
    // touched and a new range is inserted.
    if (i1 == i2)
    {
      Range startRange = new Range(first, last);
      m_ranges.add(i1, startRange);
    }
    else
    {
      // Merge the covered ranges into the first one
      Range startRange = m_ranges.get(i1);
      startRange.m_from = first;
      startRange.m_to = last;
      if (++i1 != i2)
        m_ranges.subList(i1, i2).clear();
    }
  }

  //  Retrieval  //

  public boolean contains(int index)
  {
    return contains(index, index);
  }

  public boolean contains(int first, int last)
  {
    int it = Collections.binarySearch(m_ranges, first);
    // True only when a single stored range holds both first and last.
    return it >= 0 && last <= m_ranges.get(it).m_to;
  }

  /**
   * Smallest member above value, or Integer.MAX_VALUE if there is none; with 1..3 and 7..9,
   * higher(2) is 3 and higher(3) and higher(5) are both 7.
   */
  public int higher(int value)
  {
    int index = Collections.binarySearch(m_ranges, value);
    if (index >= 0 && value < m_ranges.get(index).m_to)
      return value + 1;
    else
    {
      if (index >= 0)
        index++;
      else
        index = -index - 1;
      if (index < m_ranges.size())
        return m_ranges.get(index).m_from;
      else
        return Integer.MAX_VALUE;
    }
  }

  /**
   * Largest member below value, or Integer.MIN_VALUE if there is none; with 1..3 and 7..9,
   * lower(7) and lower(5) are both 3.
   */
  public int lower(int value)
  {
    int index = Collections.binarySearch(m_ranges, value);
    if (index >= 0 && value > m_ranges.get(index).m_from)
      return value - 1;
    else
    {
      if (index < 0)
        index = -index - 1;
      if (index > 0)
        return m_ranges.get(index - 1).m_to;
      else
        return Integer.MIN_VALUE;
    }
  }

  //  Diagnostic
  public void print()
  {
    for (Range range : m_ranges)
      System.out.println("Range " + range.m_from + " : " + range.m_to);
  }

  //  Internal Tool  //

  private static class Range implements Comparable<Integer>
  {
    private int m_from;
    private int m_to;

    public Range(int from, int to)
    {
      m_from = from;
      m_to = to;
    }

    @Override
    public int compareTo(Integer value)
    {
      // Gives -1 when the range lies wholly below value, 1 when wholly above it and 0 when it
      // holds it, the order binarySearch expects.
      if (m_to < value)
        return -1;
      else if (value < m_from)
        return 1;
      else
        return 0;
    }
  }
}
