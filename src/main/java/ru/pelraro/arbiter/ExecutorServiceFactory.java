/*
 * Lets the owner of named executors supply its own thread pools, one for each pool prefix, built
 * when needed.
 */
package ru.pelraro.arbiter;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Creates the thread pool behind each named executor of RequestArbiter ("DATABASE", "NETWORK",
 * ...); a pool is created again when the previous one has terminated.
 */
public interface ExecutorServiceFactory {

    ThreadPoolExecutor createExecutor(String poolPrefix);
}
