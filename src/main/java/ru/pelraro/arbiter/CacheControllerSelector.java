/*
 * Keeps one lazily built CacheController per controller class. getController looks the class up in
 * a map, creates an instance by reflection on the first request, stores it for later calls and
 * returns it cast to the requested type.
 */
package ru.pelraro.arbiter;

import java.util.Hashtable;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CacheController;

public class CacheControllerSelector {

	private final Map<Class<? extends CacheController>, CacheController> controllers;

	public CacheControllerSelector() {
		controllers = new Hashtable<Class<? extends CacheController>, CacheController>();
	}

	@SuppressWarnings("unchecked")
	public <T extends CacheController> T getController(Class<T> controllerClass) {
		CacheController cacheController = controllers.get(controllerClass);

		if (cacheController == null) {
			cacheController = createController(controllerClass);
			controllers.put(controllerClass, cacheController);
		}

		return (T) cacheController;
	}

	private CacheController createController(Class<? extends CacheController> controllerClass) {
		try {
			// This needs an accessible no-argument constructor. Reflection's checked failures are
			// rethrown unchecked, so the caller gets a RuntimeException and nothing is stored in
			// the map.
			return controllerClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
