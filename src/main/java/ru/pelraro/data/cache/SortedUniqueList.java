/*
 * Keeps elements in ascending compareTo order with no two comparing equal by inserting at the
 * binary-search position. contains and remove also use binary search, so they depend on that order
 * being kept.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SortedUniqueList<T extends Comparable<T>> extends ArrayList<T> implements Copyable<SortedUniqueList<T>> {

	public SortedUniqueList() {
	}

	public SortedUniqueList(Collection<T> items) {
		for (T selement : items) {
			add(selement);
		}
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		for (T selement : collection) {
			add(selement);
		}
		return true;
	}

	@Override
	public boolean add(T object) {
		if (object == null) {
			return false;
		}
		// For [2, 5, 9], adding 7 gives -3 and ~(-3) = 2, so the list becomes [2, 5, 7, 9]; adding
		// 5 finds index 1 and returns false.
		int foundPosition = Collections.binarySearch(this, object);
		if (foundPosition < 0) {
			super.add(~foundPosition, object);
			return true;
		}
		return false;
	}

	/**
	 * Positional add and set write straight through without ordering checks, so callers must keep
	 * the order themselves.
	 */
	@Override
	public void add(int index, T object) {
		super.add(index, object);
	}

    @Override
    public T set(int index, T object) {
        return super.set(index, object);
    }

	@Override
	public boolean contains(Object object) {
		if (object == null) {
			return false;
		}
		int foundPosition = Collections.binarySearch(this, (T) object);
		return foundPosition >= 0;
	}

	/**
	 * Linear scan that removes each item whose extracted key is in ids, keeping the order of the
	 * rest.
	 */
	public <K> boolean removeById(Collection<K> ids, Evaluator<K, T> evaluator) {
		boolean modified = false;
		Iterator<T> it = iterator();
		while (it.hasNext()) {
			T item = it.next();
			K key = evaluator.extractKey(item);
			if (ids.contains(key)) {
				it.remove();
				modified = true;
			}
		}
		return modified;
	}

	@Override
	public boolean remove(Object o) {
		if (o == null) {
			return false;
		}
		int foundPosition = Collections.binarySearch(this, (T) o);
		boolean result = false;
		if (foundPosition >= 0) {
			super.remove(foundPosition);
			result = true;
		}
		return result;
	}


	/**
	 * Re-adds each element into a new list, so the copy shares the element objects.
	 */
	@Override
	public SortedUniqueList<T> copy() {
		return new SortedUniqueList<T>(this);
	}

	interface Evaluator<K, T> {
		K extractKey(T item);
	}
}
