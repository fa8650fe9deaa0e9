/*
 * Stores rows of differently shaped dictionaries compactly: keys maps each column name to an
 * Integer position, and each row is an Object array indexed by those positions. add grows the key
 * map and writes arrays, get rebuilds a dictionary with every known column, and optimize reorders
 * and trims all arrays, then renumbers keys to match. Rows and keys must change together, since
 * every array is read through the current key positions.
 */
package com.pelrizo.more.util.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Enumerable;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A set of rows with columns which can be of different schema.
 */
public class TableData implements Enumerable, Serializable {
	final private Dictionary2 keys;
	final private Sequence values;

	private static final long serialVersionUID = 6869750187469185859L;

	public TableData() {
		this(new Hashtable(), new ArrayList());
	}

	public TableData(Dictionary2 keys, Sequence values) {
		this.keys = keys;
		this.values = values;
	}

	public TableData(Sequence rows, boolean optimize) {
		this();
		for (int i = 0; i < rows.count(); i++) {
			add((Dictionary2) rows.get(i));
		}
		if (optimize) {
			optimize();
		}
	}

	public void Clear() {
		keys.clear();
		values.clear();
	}

	/**
	 * New columns take the next position, keys.count(). The array is sized to the highest position
	 * holding a non-null value plus one, so trailing nulls are dropped; for example, keys
	 * {a:0,b:1} and row {a:7,b:null,c:null} add c:2 and store [7]. An all-null row still gets a
	 * length-one array.
	 */
	public void add(Dictionary2 newRow) {
		Enumeration en = newRow.keys();
		int newMaxKeyIndex = 0;
		while (en.hasMoreElements()) {
			Object key = en.nextElement();
			if (!keys.contains(key)) {
				keys.put(key, keys.count());
			}
			if (newRow.get(key) != null)
				if (((Integer) keys.get(key)).intValue() > newMaxKeyIndex) {
					newMaxKeyIndex = ((Integer) keys.get(key)).intValue();
				}
		}

		Object cols[] = new Object[newMaxKeyIndex + 1];

		en = newRow.keys();
		while (en.hasMoreElements()) {
			Object key = en.nextElement();
			int index = ((Integer) keys.get(key)).intValue();
			if (index < cols.length) {
				cols[index] = newRow.get(key);
			}
		}

		values.add(cols);
	}

	public int count() {
		return values.count();
	}

	public Object get(int index) {
		Dictionary2 results = new Hashtable();
		Object objArray[] = null;
		// Rows may be stored here as an ArrayList or an Object array, while optimize accepts only
		// Object arrays.
		Object currentValues = values.get(index);
		if (currentValues instanceof Sequence) {
			objArray = ((ArrayList) currentValues).toArray();
		} else {
			objArray = (Object[]) currentValues;
		}

		Enumeration en = keys.keys();
		while (en.hasMoreElements()) {
			Object key = en.nextElement();
			int keyIndex = ((Integer) keys.get(key)).intValue();
			// Columns beyond this row's array length read as null.
			if (keyIndex < objArray.length) {
				results.put(key, objArray[keyIndex]);
			} else {
				results.put(key, null);
			}
		}

		return results;
	}

	@Override
	public Enumeration getEnumeration() {
		return new TableDataEnumeration(this, this);
	}

	public Dictionary2 getKeys() {
		return keys;
	}

	public Sequence getValues() {
		return values;
	}

	/**
	 * Rewrites each row in key order without its trailing nulls and renumbers
	 * the keys to match
	 */
	public void optimize() {
		if (count() > 0) {
			Object objEmpties[] = new Object[keys.count()];
			Object objMaxIndexes[] = new Object[keys.count()];

			int hashKeyIndex = 0;
			Enumeration en = keys.keys();
			while (en.hasMoreElements()) {
				Object key = en.nextElement();
				int currKeyIndex = ((Integer) keys.get(key)).intValue();

				int empties = 0;
				for (int i = 0; i < values.count(); i++) {
					Object valsArray[] = (Object[]) values.get(i);
					if (currKeyIndex >= valsArray.length
							|| (valsArray[currKeyIndex] == null)) {
						empties++;
					}
				}
				objEmpties[hashKeyIndex] = new Integer(empties);
				objMaxIndexes[hashKeyIndex] = key;
				hashKeyIndex++;
			}

			// Rewrites each row in the key order captured in objMaxIndexes and cuts it after its
			// last non-null value in that order; for example, with keys {a:0,b:1} enumerated b
			// then a, row [1,2] becomes [2,1] and row [1] becomes [null,1].
			for (int i = 0; i < values.count(); i++) {
				Object valsArray[] = (Object[]) values.get(i);
				int maxIndex = objMaxIndexes.length;
				while (maxIndex > 0) {
					int key = ((Integer) keys.get(objMaxIndexes[maxIndex - 1]))
							.intValue();
					if (key < valsArray.length && !(valsArray[key] == null)) {
						break;
					}
					maxIndex--;
				}
				Object newVals[] = new Object[maxIndex];
				for (int j = 0; j < newVals.length; j++) {
					int key = ((Integer) keys.get(objMaxIndexes[j]))
							.intValue();
					if (key < valsArray.length)
						newVals[j] = valsArray[key];
					else
						newVals[j] = null;
				}
				values.set(i, newVals);
			}

			// Renumbering must wait until all rows are rewritten, because the loop above reads the
			// old positions.
			keys.clear();
			for (int i = 0; i < objMaxIndexes.length; i++) {
				keys.put(objMaxIndexes[i], i);
			}
		}
	}

	public void removeAt(int index) {
		values.removeAt(index);
	}

}
