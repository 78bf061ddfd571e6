/*
 * A LinkedHashMap kept in access order that drops its eldest entry whenever a put pushes it past
 * capacity.
 */
package jp.valnovel.android.hsb.media;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most capacity entries, dropping the least recently used one first.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

	private final int capacity;

	public LRUCache(int capacity) {
		// true selects access order, so get moves an entry to the newest end. With capacity 2: put
		// a, put b, get a, put c drops b. With load factor 1 and room for capacity + 1 entries,
		// the brief extra entry before eviction does not force a resize.
		super(capacity + 1, 1f, true);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insertion, so at most one entry goes per put.
		return size() > capacity;
	}
}
