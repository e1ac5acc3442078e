/*
 * Map-backed cache of comparable items keyed by ID, which can tell a ResourceObservable that a URI
 * changed or became invalid. Notifications go out only while the mailbox context has a profile.
 * lock and unlock do nothing, and the items sit in a plain HashMap.
 */
package ru.pelraro.data.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.logic.content.MailboxContext;

public class SimpleCacheImpl<T extends Comparable<T>, ID> implements Cache<T, ID> {

	private final ResourceObservable observable;
	private Map<ID, T> items;
	private final MailboxContext mailboxContext;

	public SimpleCacheImpl(MailboxContext mailboxContext, ResourceObservable observable) {
		this.observable = observable;
		this.mailboxContext = mailboxContext;
		items = new HashMap<ID, T>();
	}

	/**
	 * The ID cast is erased and unchecked, while the item is cast to Comparable at runtime, so a
	 * non-comparable item throws ClassCastException here.
	 */
	public void putUnchecked(Object key, Object item) {
		put((ID) key, (T) (Comparable) item);
	}

	/**
	 * Does not store the item; it only calls the onItemAdded hook, which is empty here, so items
	 * enter the map only through put.
	 */
	@Override
	public void add(T item) {
		onItemAdded((T) (Comparable) item);
	}

	@Override
	public T get(Object key) {
		return fetchItem((ID) key);
	}

	private ResourceObservable getObservable() {
		return observable;
	}

	public void onItemAdded(T item) {
	}

	public void put(ID key, T item) {
		items.put(key, item);
	}

	public T fetchItem(ID key) {
		return items.get(key);
	}

	@Override
	public void remove(ID key) {
		items.remove(key);
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public int size() {
		return items.size();
	}

	protected Map<ID, T> getItems() {
		return items;
	}

	/**
	 * Scans every item and returns the matches in their natural order; with no matches the list is
	 * empty.
	 */
	public List<T> selectItems(SelectCondition<T> condition) {
		List<T> selectedItems = new ArrayList<T>();
		for (Map.Entry<ID, T> entry : items.entrySet()) {
			T item = entry.getValue();
			if (condition.matches(item)) {
				selectedItems.add(item);
			}
		}
		Collections.sort(selectedItems);
		return selectedItems;
	}

	/**
	 * The builder is called only when a profile exists, so no URI is built otherwise.
	 */
	protected void notifyChangedBuilder(SimpleCacheImpl.UriBuilder builder) {
		if (mailboxContext.getProfile() != null) {
			notifyChanged(builder.build());
		}
	}

	protected void notifyInvalidatedBuilder(SimpleCacheImpl.UriBuilder builder) {
		if (mailboxContext.getProfile() != null) {
			notifyInvalidated(builder.build());
		}
	}

	protected void notifyChanged(Uri uri) {
		getObservable().notifyResourceChanged(uri);
	}

	protected void notifyInvalidated(Uri uri) {
		getObservable().notifyResourceInvalidated(uri);
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}

	public MailboxContext getMailboxContext() {
		return mailboxContext;
	}

	public interface SelectCondition<T> {
		boolean matches(T obj);
	}

	public interface UriBuilder {
		Uri build();
	}

}
