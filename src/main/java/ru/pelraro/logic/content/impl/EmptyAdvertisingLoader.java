/*
 * Cache loader that never loads anything: each load hands back a future that is already done with
 * an empty list of advertising content.
 */
package ru.pelraro.logic.content.impl;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.ObservableFuture;

class EmptyAdvertisingLoader extends BaseEntityManager.FromCacheLoader<Void, AdvertisingContent<?>, EmptyAdvertisingLoader> {

	@Override
	protected ObservableFuture<List<AdvertisingContent<?>>> doLoad() throws AccessibilityException {
		return emptyFuture();
	}

	protected ObservableFuture<List<AdvertisingContent<?>>> emptyFuture() {
		// Each call returns a new completed future, and its list is the shared immutable empty
		// list.
		return new AlreadyDoneObservableFuture<>(Collections.<AdvertisingContent<?>>emptyList());
	}

}
