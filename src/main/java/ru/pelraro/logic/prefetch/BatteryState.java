/*
 * Two-valued enum with no data, produced by BatteryStateReceiver.
 */
package ru.pelraro.logic.prefetch;

/**
 * Battery level as far as prefetching is concerned: heavy prefetches wait while it is LOW.
 */
public enum BatteryState {
    LOW,
    HIGH
}
