/*
 * Keeps detachables in a map keyed by their hashCode, so a caller can hand out an integer id and
 * later take the object back once through unregister. Each entry records when it was added. Stale
 * entries are swept only when unregister misses, using a ten second limit. One lock guards the map
 * for adding, removing and sweeping.
 */
package ru.pelraro.util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.utils.Locator;

public class DetachableRegistryImpl implements DetachableRegistry {

	private static final long ENTRY_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);

	private long timeoutMillis = ENTRY_TIMEOUT_MS;

	private final Map<Integer, StampedEntry> entries = new HashMap<>();

	private final Lock lock = new ReentrantLock();

	@Override
	public Integer register(Object object) {
		// Any object that is not a Detachable fails here with a ClassCastException.
		return addDetachable((Detachable<?>) object);
	}

	public static DetachableRegistry getRegistry(Context context) {
		return Locator.from(context).locate(DetachableRegistry.class);
	}

	public Integer addDetachable(Detachable<?> detachable) {
		try {
			lock.lock();

			// Two detachables with equal hashCode share a key, so the later put replaces the
			// earlier entry.
			int key = detachable.hashCode();
			entries.put(key, new StampedEntry(detachable));
			return key;
		} finally {
			lock.unlock();
		}
	}

	@Override
	@Nullable
	public Detachable<?> unregister(Integer id) {
		try {
			lock.lock();

			// A hit removes and returns the entry whatever its age; only a miss triggers the sweep
			// and yields null.
			if (entries.containsKey(id)) {
				return entries.remove(id).getDetachable();
			} else {
				removeExpired();
				return null;
			}
		} finally {
			lock.unlock();
		}
	}

	private void removeExpired() {
		long currentTime = System.currentTimeMillis();
		Iterator<Map.Entry<Integer, StampedEntry>> iterator = entries.entrySet().iterator();
		while (iterator.hasNext()) {
			// Example: an entry stamped at 1000 ms is dropped by a sweep at 11001 ms but kept at
			// 11000, since the test is strictly greater.
			if (currentTime - iterator.next().getValue().getTimestamp() > timeoutMillis) {
				iterator.remove();
			}
		}
	}

	private static class StampedEntry {
		private final Detachable<?> detachable;
		private final long timestamp;

		private StampedEntry(Detachable<?> detachable) {
			this.detachable = detachable;
			this.timestamp = System.currentTimeMillis();
		}

		public Detachable<?> getDetachable() {
			return detachable;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}
}
