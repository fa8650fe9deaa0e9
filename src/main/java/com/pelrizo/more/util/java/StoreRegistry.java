package com.pelrizo.more.util.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

import java.util.Random;

/**
 * A Registry to keep track of stores and their contents, each reachable by a
 * randomly generated key
 * 
 */
public class StoreRegistry {

	/**
	 * Maps a random key string to a Store[]. Reads and writes fan out across the array.
	 */
	protected static final Dictionary2 registry;
	static {
		registry = new Hashtable();
	}

	/**
	 * Creates a new store and returns a reference key to this store
	 */
	public static String createStore(String storeName, int maxElements) {
		return newStore(storeName, maxElements, -1, -1);
	}
	
	/**
	 * Creates a new unlimited size store and returns a reference key to this
	 * store
	 */
	public static String createUnlimitedStore(String storeName) {
		return createStore(storeName, Integer.MAX_VALUE);
	}

	public static int count(String keyStore) {
		Store stores[] = (Store[]) registry.get(keyStore);

		// Only the first store's count is reported.
		if (0 < stores.length) {
			return stores[0].count();
		}
		return 0;
	}

	public static boolean contains(String keyStore, Object key) {
		boolean contains = false;
		Store stores[] = (Store[]) registry.get(keyStore);
		for (int i = 0; i < stores.length; i++) {
			if (stores[i].contains(key)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public static Object get(String keyStore, Object key) {
		Object o = null;
		Store stores[] = (Store[]) registry.get(keyStore);
		for (int i = 0; i < stores.length; i++) {
			// Returns the first non-null value. A stored null looks the same as a missing key.
			if ((o = stores[i].get(key)) != null) {
				return o;
			}
		}
		return null;
	}

	public static void invalidate(String keyStore) {
		Store stores[] = (Store[]) registry.get(keyStore);
		for (int i = 0; i < stores.length; i++) {
			stores[i].invalidate();
		}
	}

	public static void put(String keyStore, Object key, Object value) {
		Store stores[] = (Store[]) registry.get(keyStore);
		// Writes, removals and invalidation reach every store in the array.
		for (int i = 0; i < stores.length; i++) {
			stores[i].put(key, value);
		}
	}

	public static void remove(String keyStore, Object key) {
		Store stores[] = (Store[]) registry.get(keyStore);
		for (int i = 0; i < stores.length; i++) {
			stores[i].remove(key);
		}
	}

	/**
	 * Registers a single named store; the size arguments are not used
	 */
	public static String newStore(String storeBaseName, int maxItems,
			int rmsBaseMaxItems, int rmsMaxSizeMB) {
		return register(new Store[] { new NamedStore(storeBaseName) });
	}

	protected static String register(Store stores[]) {
		String key;
		// Keys are decimal strings of a random int and may be negative. Redrawing on collision
		// keeps a key from being handed out twice while it is registered.
		Random rand = new Random();
		do {
			key = String.valueOf(rand.nextInt());
		} while (registry.contains(key));
		registry.put(key, stores);

		return key;
	}

	/**
	 * @param keyCollection
	 *            key of the Store to retrieve the list for
	 * @return the keys of the first Store that provides a key list, or an
	 *         empty list
	 */
	public static Sequence keysOf(String keyCollection) {
		Store stores[] = (Store[]) registry.get(keyCollection);
		// Stores whose keyList returns null are skipped.
		for (int i = 0; i < stores.length; i++) {
			Sequence keys;
			if ((keys = stores[i].keyList()) != null) {
				return keys;
			}
		}
		return new ArrayList(0);
	}

}
