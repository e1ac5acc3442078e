/*
 * Empty annotation; without @Retention it gets class retention, so reflection cannot see it at
 * runtime.
 */
package ru.pelraro.analytics;

public @interface MultipleAnalytics {
}
