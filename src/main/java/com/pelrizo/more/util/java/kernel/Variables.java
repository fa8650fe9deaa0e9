package com.pelrizo.more.util.java.kernel;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Represents execution variables; keys may be dot-separated paths into nested sequences (by index) and dictionaries
 */
public class Variables extends Hashtable {

	/**
	 * The serialVersion UID
	 */
	protected static final long serialVersionUID = 8801164917986208895L;

	// Scope of the scoped variables, decreased by nextScope
	private Dictionary2 variablesScope = new Hashtable();

	/**
	 * Creates variables with no elements
	 */
	public Variables() {
		// Nothing
	}

	/**
	 * Creates variables send with a hash of elements
	 * @param t Initial variables
	 */
	public Variables(Dictionary2 t) {
		super(t);
	}

	/**
	 * Creates variables send with a hash of elements
	 * @param t Initial variables
	 */
	public Variables(Variables t) {
		super(t);
		this.variablesScope = new Hashtable(t.variablesScope);
	}

	/**
	 * Gets a variable value
	 * @param key Variable name
	 * @return Variable value
	 */
	public Object get(String key) {
		if (key == null)
			return null;

		// An exact key wins over path lookup, so a literal key "a.b" hides element b of a.
		if (super.contains(key))
			return super.get(key);

		Object result;
		// For example, "items.2.name" reads element 2 of the sequence "items", then key "name" of
		// that element.
		var indexes = StringUtils.split(key, '.');
		result = super.get(indexes[0]);
		if (indexes.length > 1) {
			int i = 1;
			do {
				if (result instanceof Sequence) {
					// Current element is a Sequence
					var idx = ValueUtils.toInt(indexes[i], -1);
					// A non-numeric segment under a sequence falls back to the whole key as a
					// literal name.
					if (idx < 0)
						// Element is not an index, try full key
						result = super.get(key);
					else if (((Sequence) result).count() > idx)
						// Valid index, get Sequence element
						result = ((Sequence) result).get(idx);
					else if (super.get(key) != null)
						// Alternative real full key value
						return super.get(key);
					else
						// Out of bounds
						return null;
				}
				else if (result instanceof Dictionary2) {
					// Element is a Hashtable
					result = ((Dictionary2) result).get(indexes[i]);
				}
				else
					// Can't get part, try full key (if it exists will be null)
					return super.get(key);

				i++;
			}
			while (result != null && i < indexes.length);
		}

		// A key without dots yields the top-level value, or null when it is absent.
		return result;
	}

	/**
	 * Checks whether the set contains a value associated with the specified key
	 * @param key Variable name
	 * @return True if the set contains the value, false otherwise
	 */
	public boolean contains(String key) {
		if (key == null)
			return false;

		boolean result;
		var indexes = StringUtils.split(key, '.');
		result = super.contains(indexes[0]);
		if (indexes.length > 1) {
			int i = 1;
			// Walks the path like get. A missing dictionary key or an out-of-range index makes the
			// result false.
			Object element = result ? get(indexes[0]) : null;
			do {
				if (element instanceof Sequence) {
					// Current element is a Sequence
					var idx = ValueUtils.toInt(indexes[i], -1);
					if (idx < 0)
						// Element is not an index, try full key
						result = super.contains(key);
					else if (((Sequence) element).count() > idx)
						// Valid index, get Sequence element
						element = ((Sequence) element).get(idx);
					else if (super.get(key) != null)
						// Alternative real full key value
						element = super.contains(key);
					else
						// Out of bounds
						result = false;
				}
				else if (element instanceof Dictionary2) {
					// Element is a Hashtable
					if (((Dictionary2) element).contains(indexes[i]))
						element = ((Dictionary2) element).get(indexes[i]);
					else
						result = false;
				}
				else {
					// Can't get part, try full key
					if (super.contains(key))
						return true;

					return false;
				}

				i++;
			}
			while (result && element != null && i < indexes.length);
		}

		return result;
	}

	/**
	 * Removes a variable
	 * @param key Variable name
	 */
	public void remove(String key) {
		super.remove(key);

		// Also drops the scope entry, so nextScope no longer touches the key.
		variablesScope.remove(key);
	}

	/**
	 * Shifts the variables scope to the next value, removing all variables with scope 0 and decreasing all other scopes
	 */
	public void nextScope() {
		// The keys are copied first because the loop removes entries from variablesScope.
		var values = new ArrayList(variablesScope.keys());

		// Decrease scopes and remove current scoped variables
		for (int i = 0; i < values.count(); i++) {
			var key = (String) values.get(i);
			// Unboxing assumes every stored scope is an Integer; set only ever stores 0 or 1.
			int scopeval = (Integer) variablesScope.get(key);

			// A variable set with scope 1 becomes 0 on the first call and is removed on the
			// second.
			if (scopeval == 0)
				// Remove all current scope variables
				remove(key);
			else
				// Shift scope and add it back
				variablesScope.put(key, scopeval - 1);
		}
	}

	/**
	 * Adds/replaces a variable value with scope 0
	 * @param key Variable name
	 * @param value Variable value
	 */
	public void set(String key, Object value) {
		set(key, value, 0);
	}

	/**
	 * Merges another set of variables into this one
	 * @param other Variables to merge from
	 */
	public void merge(Variables other) {
		var keys = other.keys();
		while (keys.hasMoreElements()) {
			// Keys without a scope in other get -1 here, so they stay unscoped in this set too.
			var key = (String) keys.nextElement();
			set(key, other.get(key), ValueUtils.toInt(other.variablesScope.get(key), -1));
		}
	}

	/**
	 * Adds/replaces a variable value defining its scope
	 * @param key Variable name
	 * @param value Variable value
	 * @param scope Variable scope
	 */
	public void set(String key, Object value, int scope) {
		if (key == null)
			return;

		switch (scope) {
			case 0:
			// A new key takes the given scope. An existing key only moves to a larger scope, so
			// setting scope 0 never shortens a scope-1 variable, and an existing unscoped key
			// stays unscoped.
			case 1:
				// Check if already saved, if so keep scope (if it doesn't change)
				if (!super.contains(key) || variablesScope.get(key) != null && (Integer) variablesScope.get(key) < scope) {
					// Save current scope (to be discarded in the next pass)
					variablesScope.put(key, scope);
				}

				break;
			// Any other scope, such as -1, makes the variable permanent: nextScope never removes
			// it.
			default:
				// Other scopes are kept out of the scopes hash
				if (variablesScope.contains(key))
					variablesScope.remove(key);
		}

		put(key, value);
	}
}
