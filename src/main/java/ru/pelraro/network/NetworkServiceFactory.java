/*
 * Single-method factory that builds a NetworkService on each call.
 */
package ru.pelraro.network;

import ru.pelraro.network.service.NetworkService;

/**
 * Looked up through the Locator by every NetworkCommand; each command gets its own service.
 */
public interface NetworkServiceFactory {

    NetworkService createService();
}
