/*
 * Holds the application's services in two maps keyed by lookup class: ready instances, and
 * factories that have not run yet. The static from finds the Locator through a context that is a
 * Host, or whose application context is one. locate checks the instances first, runs and caches a
 * factory on demand, and fails when neither map has the class. register and registerLazy each
 * clear the other map's entry, so a class is never in both maps. All instance methods are
 * synchronized on the locator.
 */
package ru.pelraro.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's service registry, keyed by the class a service is looked up under. The
 * application owns one instance and exposes it through {@link Host}; the setups fill it at start.
 * A service is registered either as a ready instance or as a factory that runs on the first
 * lookup. A later registration for the same class replaces the earlier one, whichever kind it was.
 */
public class Locator {

    /**
     * Created instances, filled by register and by the first successful locate of a lazy service.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();
    /**
     * Factories that have not run yet; an entry leaves this map once its instance is stored in
     * services.
     */
    private final Map<Class<?>, LazyInitialisable<?>> factories = new HashMap<>();

    /**
     * The locator of the application the context belongs to. The context itself is used when it
     * is the host, otherwise its application context, which must be a {@link Host}.
     */
    @NonNull
    public static Locator from(Context context) {
        // A context that is itself the Host, such as the application object, is used directly
        // without calling getApplicationContext.
        if (context instanceof Host) {
            return ((Host) context).getLocator();
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Host) {
            return ((Host) applicationContext).getLocator();
        }
        throw new IllegalStateException("Context " + context + " does not lead to a Locator.Host");
    }

    @NonNull
    public static <T> T locate(Context context, Class<T> serviceClass) {
        return from(context).locate(serviceClass);
    }

    /**
     * Returns the service registered under the class. A lazily registered service is created on
     * the first call and the same instance is returned afterwards; a failing factory stays
     * registered, so the next lookup tries again.
     *
     * @throws IllegalStateException when nothing is registered under the class or its factory
     *                               fails
     */
    @NonNull
    public synchronized <T> T locate(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service != null) {
            // Class.cast checks the stored object against the requested class.
            return serviceClass.cast(service);
        }
        LazyInitialisable<?> factory = factories.get(serviceClass);
        if (factory == null) {
            throw new IllegalStateException("No service registered for " + serviceClass.getName());
        }
        try {
            // The factory runs while the lock is held, so concurrent lookups wait and a successful
            // factory runs only once. Because Java monitors are reentrant, a factory may itself
            // call locate for other services on the same thread.
            service = factory.initialise();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to initialise " + serviceClass.getName(), e);
        }
        if (service == null) {
            throw new IllegalStateException("Factory of " + serviceClass.getName() + " returned null");
        }
        // The factory is dropped only when the instance is in place.
        factories.remove(serviceClass);
        services.put(serviceClass, service);
        return serviceClass.cast(service);
    }

    public synchronized <T> void register(Class<T> serviceClass, T service) {
        // Removing a pending factory stops a later locate from replacing this instance.
        factories.remove(serviceClass);
        services.put(serviceClass, service);
    }

    /**
     * The factory runs on the first {@link #locate} for the class, not now.
     */
    public synchronized <T> void registerLazy(Class<T> serviceClass, LazyInitialisable<T> factory) {
        // Removing the old instance makes the next locate run this factory instead of returning
        // that instance.
        services.remove(serviceClass);
        factories.put(serviceClass, factory);
    }

    /**
     * Builds a service when it is first looked up.
     */
    public interface LazyInitialisable<T> {
        T initialise() throws Exception;
    }

    /**
     * Implemented by the application object, which owns the locator.
     */
    public interface Host {
        Locator getLocator();
    }
}
