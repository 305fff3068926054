/*
 * Walks a tree depth-first, one record per step, with the caller supplying each node's children
 * when the walk reaches that node. After a step the caller may call newLevel, then concatNode for
 * each child, then commit or sortAndCommit with the record, and then stepDown to enter the
 * children; otherwise stepFurtherOrUp moves to the next sibling. A used-up level returns to its
 * parent, which is reported again as Upward, and running out of nodes at the top gives End.
 */
package nodev.cflow.coll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class HierLoop {

	public static class Record {
		private Movement m_movement;
		private int m_depth;
		private CharSequence m_path;
		private CharSequence m_name;
		private Object m_extra;

		public Movement getMovement() {
			return m_movement;
		}

		public int getDepth() {
			return m_depth;
		}

		public CharSequence getName() {
			return m_name;
		}

		public CharSequence getPath() {
			return m_path;
		}

		public <T> T getExtra(Class<T> clazz) {
			return clazz.cast(m_extra);
		}
	}

	public enum Movement {
		End, Forward, Downward, Upward
	}

	private static final String EMPTY_NAME = "";

	/**
	 * Shared path buffer that every non-root record's path refers to, so a caller keeping a path
	 * across steps must copy it.
	 */
	private StringBuilder m_holder = new StringBuilder();

	private List<String> m_nextNames = new ArrayList<String>();
	private List<Object> m_nextExtras = new ArrayList<Object>();
	private Level m_nextLevel;
	private int m_nextMaxLength;

	private int m_currDepth;
	private int m_currPosition;
	private Level m_currLevel;
	private Object m_rootExtra;

	public Record stepRoot(Record record, Object rootExtra) {
		m_currDepth = 0;
		m_currLevel = null;
		m_holder.setLength(0);
		rollback();
		m_rootExtra = rootExtra;
		return rootRecord(record, Movement.Forward);
	}

	public Record stepFurtherOrUp(Record record) {
		return contStep(record, Movement.Forward);
	}

	/**
	 * Enters the level last committed; with inDir, a slash goes between the parent path and the
	 * child names, so parent a and child b give a/b instead of ab.
	 */
	public Record stepDown(Record record, boolean inDir) {
		Level nextLevel = m_nextLevel;
		m_nextLevel = null;
		m_currDepth++;
		m_currLevel = nextLevel;
		m_currPosition = 0;
		if (inDir) {
			m_holder.append('/');
			nextLevel.prefixLength++;
		}
		return contStep(record, Movement.Downward);
	}

	private Record contStep(Record record, Movement movement) {
		if (m_currLevel == null) {
			return rootRecord(record, Movement.End);
		}

		// The level is used up, so the walk goes back to the parent's level and position. That
		// position points past the parent, so the decrement emits the parent again as Upward; for
		// example, an empty committed level returns its parent at once.
		if (m_currPosition >= m_currLevel.names.length) {
			Level returningLevel = m_currLevel;
			m_currDepth--;
			m_currLevel = returningLevel.returningLevel;
			m_currPosition = returningLevel.returningPosition;
			if (m_currLevel == null) {
				return rootRecord(record, Movement.End);
			}
			m_currPosition--;
			movement = Movement.Upward;
		}
		record.m_movement = movement;
		record.m_depth = m_currDepth;
		record.m_name = m_currLevel.names[m_currPosition];
		// Truncating to the level's prefix drops the previous sibling's name before this one is
		// appended.
		m_holder.setLength(m_currLevel.prefixLength);
		m_holder.append(record.m_name);
		record.m_path = m_holder;
		record.m_extra = m_currLevel.extras[m_currPosition];
		m_currPosition++;
		return record;
	}

	private Record rootRecord(Record record, Movement movement) {
		record.m_movement = movement;
		record.m_depth = 0;
		record.m_name = EMPTY_NAME;
		record.m_path = EMPTY_NAME;
		record.m_extra = m_rootExtra;
		return record;
	}

	public HierLoop newLevel() {
		Level level = new Level();
		rollback();
		m_nextLevel = level;
		m_nextMaxLength = 0;
		return this;
	}

	/**
	 * The name is copied to a String, so passing a record's path, which the walk later rewrites,
	 * still stores the name as it was.
	 */
	public HierLoop concatNode(CharSequence name, Object extra) {
		String nameToConcat = name.toString();
		m_nextNames.add(nameToConcat);
		if (nameToConcat.length() > m_nextMaxLength) {
			m_nextMaxLength = nameToConcat.length();
		}
		m_nextExtras.add(extra);
		return this;
	}

	public HierLoop rollback() {
		m_nextLevel = null;
		m_nextNames.clear();
		m_nextExtras.clear();
		return this;
	}

	/**
	 * Links the pending level from newLevel to the record's node: the walk returns to the current
	 * position when the level is used up, and child names follow the record's path length.
	 */
	public Record commit(Record record) {
		Level attachedLevel = m_nextLevel;
		attachedLevel.returningPosition = m_currPosition;
		attachedLevel.returningLevel = m_currLevel;
		attachedLevel.prefixLength = record.m_path.length();
		attachedLevel.names = m_nextNames.toArray(new String[0]);
		m_nextNames.clear();
		attachedLevel.extras = m_nextExtras.toArray();
		m_nextExtras.clear();
		return record;
	}

	public Record sortAndCommit(Record record, Comparator<Record> nameComparator) {
		int count = m_nextNames.size();
		Integer[] indices = new Integer[count];
		for (int i = 0; i < count; i++) {
			indices[i] = new Integer(i);
		}
		final Record record1 = new Record();
		final Record record2 = new Record();
		// The comparator sees scratch records that hold only a name and an extra; Arrays.sort on
		// objects is stable, so equal names keep the order they were added in.
		Arrays.sort(indices, (index1, index2) -> {
			record1.m_name = m_nextNames.get(index1);
			record1.m_extra = m_nextExtras.get(index1);
			record2.m_name = m_nextNames.get(index2);
			record2.m_extra = m_nextExtras.get(index2);
			return nameComparator.compare(record1, record2);
		});

		// Write the names and extras into the pending level in sorted order.
		Level attachedLevel = m_nextLevel;
		attachedLevel.names = new String[count];
		attachedLevel.extras = new Object[count];
		for (int i = 0; i < count; i++) {
			int index = indices[i].intValue();
			attachedLevel.names[i] = m_nextNames.get(index);
			attachedLevel.extras[i] = m_nextExtras.get(index);
		}
		m_nextNames.clear();
		m_nextExtras.clear();

		attachedLevel.returningPosition = m_currPosition;
		attachedLevel.returningLevel = m_currLevel;
		attachedLevel.prefixLength = record.m_path.length();
		return record;
	}

	/**
	 * One set of sibling names and extras, with the prefix length of their paths and the level and
	 * position at which the walk resumes once this set is used up.
	 */
	private static class Level {
		private Object[] extras;
		private String[] names;
		private int prefixLength;
		private Level returningLevel;
		private int returningPosition;
	}
}
