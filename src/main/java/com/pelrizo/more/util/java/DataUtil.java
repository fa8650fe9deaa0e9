package com.pelrizo.more.util.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.java.util.TimeSpan;

import java.util.Enumeration;

/**
 * Generic utilities for dictionaries and lists
 * 
 */
public class DataUtil {

	/**
	 * Joins elements of a list together, separating with a comma
	 */
	public static String formatList(final Sequence objs) {
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		for (int i = 0; i < objs.count(); i++) {
			Object obj = objs.get(i);
			if (null == obj) {
				obj = "(null)";
			}
			if (i != 0) {
				buf.append(",");
			}
			buf.append(valueToString(obj));
		}
		return buf.append("]").toString();
	}

	/**
	 * Joins elements of a list together, separating with a line end
	 */
	public static String formatLines(final Sequence objs) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < objs.count(); i++) {
			Object obj = objs.get(i);
			if (null == obj) {
				obj = "(null)";
			}
			// The comma comes before every line but the first, e.g. a, b gives "a\n,b\n".
			if (i != 0) {
				buf.append(",");
			}
			buf.append(valueToString(obj));
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Create a dictionay out of the pair elements in the list
	 * 
	 * @param objs
	 *            components in the list are pairs and should contain key/value
	 *            pairs
	 * @return the pair elements as a dictionay
	 */
	public static Dictionary2 pairsToMap(final Sequence objs) {
		Dictionary2 result = new Hashtable();
		// Expects an even count with keys at even positions, e.g. [k1, v1, k2, v2]. A repeated key
		// keeps its last value.
		for (int i = 0; i < objs.count(); i = i + 2) {
			result.put(objs.get(i), objs.get(i + 1));
		}
		return result;
	}

	/**
	 * Basic sort routine which uses a provided sort compare to determine the
	 * sort direction.
	 * 
	 * @param set
	 *            input rows, each row is a dictionary containing at least the
	 *            values for the columns (by name) in the criteria
	 * @param compare
	 *            method to compare two objects and decide on the sign
	 * @param criteria
	 *            list of SortColumns describing the sorting and if
	 *            ascending
	 * @return A sorted collection containing references to mapped rows
	 *         (dictionaries).
	 */
	public static Sequence sortRows(Sequence set, RowCompare compare, Sequence criteria) {

		// Insertion sort: each row goes before the first placed row it should precede, otherwise
		// it is appended. Equal rows keep input order.
		ArrayList results = new ArrayList();

		for (int i = 0; i < set.count(); i++) {
			Dictionary2 row = (Dictionary2) set.get(i);
			for (int j = 0; j < results.size(); j++) {
				ComparisonResult result = compare.compare(row, (Dictionary2) results.get(j), criteria);

				// Direction comes from the column that decided the comparison, so each criterion
				// keeps its own ascending flag.
				int ord = ((SortColumn) criteria.get(result.index)).ascending ? Ordering.less : Ordering.greater;

				if (result.result == ord) {
					results.insertElementAt(row, j);
					break;
				}
			}
			// Before this row, results held exactly i rows, so the size is still i only when no
			// insertion happened.
			if (i >= results.size()) {
				results.addElement(row);
			}
		}

		return results;
	}

	/**
	 * Nulls sort before non-nulls and two nulls are equal. Numbers, dates and spans need obj2 to
	 * be of the same type as obj1. Unlisted types compare as 0.
	 */
	public static int compare(final Object obj1, Object obj2) {
		int result = 0;
		if (!(null == obj2 && null == obj1)) {
			if (null == obj1) {
				result = -1;
			} else if (null == obj2) {
				result = 1;
			} else if (!obj1.equals(obj2)) {
				// Strings are clamped to -1..1 because callers match results against the Ordering
				// values.
				if (obj1 instanceof String)
					result = Math.max(Math.min(((String) obj1).compareTo((String) obj2), 1), -1);
				else if (obj1 instanceof Double)
					result = ((Double) obj1).doubleValue() > ((Double) obj2).doubleValue() ? 1 : -1;
				else if (obj1 instanceof Float)
					result = ((Float) obj1).floatValue() > ((Float) obj2).floatValue() ? 1 : -1;
				else if (obj1 instanceof Integer)
					result = ((Integer) obj1).intValue() > ((Integer) obj2).intValue() ? 1 : -1;
				else if (obj1 instanceof Long)
					result = ((Long) obj1).longValue() > ((Long) obj2).longValue() ? 1 : -1;
				else if (obj1 instanceof DateTime) {
					// DateTime returns its own compareTo value unchanged.
					result = ((DateTime) obj1).compareTo((DateTime) obj2);
				} else if (obj1 instanceof TimeSpan) {
					result = ((TimeSpan) obj1).getTotalMillis() > ((TimeSpan) obj2).getTotalMillis() ? 1 : -1;
				} else if (obj1 instanceof Boolean) {
					// Values are already known to differ here, so true sorts above false.
					result = ((Boolean) obj1).booleanValue() ? 1 : -1;
				}
			}
		}
		return result;
	}

	/**
	 * The first column where the rows differ decides. If all columns are equal, the last column's
	 * result is returned; with no criteria the result is null.
	 */
	public static ComparisonResult compareRows(Dictionary2 context1,
			Dictionary2 context2, Sequence searchCriteria) {
		ComparisonResult result = null;
		for (int i = 0; i < searchCriteria.count(); i++) {
			String key = ((SortColumn) searchCriteria.get(i)).name;
			Object obj1 = context1.get(key);
			Object obj2 = context2.get(key);

			result = new ComparisonResult(DataUtil.compare(obj1, obj2), key, i);
			if (result.result != Ordering.equal) {
				break;
			}
		}
		return result;
	}

	/**
	 * Copies every entry of source into target.
	 * 
	 */
	public static void copyInto(Dictionary2 source, Dictionary2 target) {
		// A null source or target does nothing. Target entries with the same key are overwritten.
		if (source == null || target == null) {
			return;
		}
		Enumeration e = source.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			target.put(key, source.get(key));
		}
	}

	/**
	 * Copies the entries of source into a new Hashtable
	 * 
	 * @return Copy of source or null if null was passed in
	 */
	public static Dictionary2 copyMap(Dictionary2 source) {
		if (source == null) {
			return null;
		}
		Dictionary2 target = new Hashtable(source.count());
		copyInto(source, target);
		return target;
	}

	/**
	 * Groups rows by the value of one of their attributes
	 * 
	 * @param key
	 *            attribute whose value decides the group of a row
	 * @param rows
	 *            elements formated as map of attributes
	 * @return a dictionary mapping each distinct value to the list of rows
	 *         having it
	 */
	public static Dictionary2 groupBy(String key, Sequence rows) {
		Dictionary2 groups = new Hashtable();
		for (Enumeration e = rows.elements(); e.hasMoreElements();) {
			Dictionary2 row = (Dictionary2) e.nextElement();
			String index = (String) row.get(key);
			Sequence group;
			// Group keys are the attribute values cast to String. Rows keep input order within
			// each group.
			if (groups.contains(index)) {
				// use existing group
				group = (Sequence) groups.get(index);
			} else {
				// create new group
				group = new ArrayList();
				groups.put((String) row.get(key), group);
			}
			// store row in group @index
			group.add(row);
		}
		return groups;
	}

	/**
	 * Indexes each row in the rows array into a dictionary, using the key
	 * argument to create the index key
	 * 
	 * @param key
	 *            attribute to create action keys to be indexed within the maps.
	 * @param rows
	 *            elements formated as map of attributes
	 * @return a hash table like dictionary containing the indexed elements by
	 *         key
	 */
	public static Dictionary2 indexBy(String key, Sequence rows) {
		Dictionary2 index = new Hashtable();

		for (Enumeration e = rows.elements(); e.hasMoreElements();) {

			Dictionary2 row = (Dictionary2) e.nextElement();

			// A later row with the same key value replaces the earlier one.
			index.put((String) row.get(key), row);
		}
		return index;
	}

	/* HELPER UTILITY METHODS */

	public static String formatMap(final Dictionary2 context) {
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		for (Enumeration e = context.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object obj = context.get(key);
			if (null == obj) {
				obj = "(null)";
			}
			// Only "[" is in the buffer before the first entry, so commas fall between entries.
			if (buf.length() > 2) {
				buf.append(",");
			}
			// Keys containing "pass" have their value masked.
			if (key.toString().indexOf("pass") == -1)
				buf.append(key.toString()).append("=").append(valueToString(obj));
			else
				buf.append(key.toString()).append("=")
				.append("**********");
		}
		return buf.append("]").toString();
	}

	/**
	 * Converts a Dictionary2 to a String formated in lines of key=value
	 */
	public static String formatMapLines(final Dictionary2 context) {
		StringBuffer buf = new StringBuffer();
		for (Enumeration e = context.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object obj = context.get(key);
			if (null == obj) {
				obj = "(null)";
			}
			if (buf.length() > 2) {
				buf.append(",");
			}
			if (key.toString().indexOf("pass") == -1)
				buf.append(key.toString()).append("=")
				.append(valueToString(obj));
			else
				buf.append(key.toString()).append("=").append("**********")
				;
			buf.append("\n");
		}
		return  buf.toString();
	}

	public static String bytesToString(final byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		if (bytes == null) {
			buf.append("(null)");
		} else {
			buf.append("[");
			// Arrays under 100 bytes print decimal values with no separator and a line break every
			// 50 values, e.g. {1,2,3} gives "[\n123]". Longer arrays print only their length.
			if (bytes.length < 100) {
				for (int i = 0; i < bytes.length; i++) {
					if (i % 50 == 0)
						buf.append("\n");
					buf.append(bytes[i]);
				}
			} else {
				buf.append("byte[").append(bytes.length).append("]");
			}
			buf.append("]");
		}
		return buf.toString();
	}

	/**
	 * Creates a dictionary from an array of alternating keys and values
	 */
	public static Dictionary2 arrayToMap(final Object[] objectList) {
		return pairsToMap(new ArrayList(objectList));
	}

	/**
	 * Sorts rows comparing their column values with compareRows.
	 * 
	 */
	public static Sequence sortRowsDefault(Sequence set, Sequence criteria) {
		return sortRows(set, new DefaultRowCompare(), criteria);
	}

	public static String valueToString(Object obj) {
		if (obj == null)
			return "(null)";
		// A formatted dictionary becomes a String and then goes through the toString branch.
		if (obj instanceof Dictionary2)
			obj = DataUtil.formatMap(((Dictionary2) obj));
		if (obj instanceof byte[])
			obj = DataUtil.bytesToString((byte[]) obj);
		else if (obj instanceof Sequence)
			obj = DataUtil.formatList((Sequence) obj);
		else if (obj instanceof Object[])
			obj = DataUtil.formatList(new ArrayList((Object[]) obj));
		else {
			obj = obj.toString();
		}

		return (String) obj;
	}

}
