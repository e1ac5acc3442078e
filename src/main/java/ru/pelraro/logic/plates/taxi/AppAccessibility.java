/*
 * Plain enum with no data; callers pick one of the three cases and act on it.
 */
package ru.pelraro.logic.plates.taxi;

/**
 * What a taxi plate can do with a taxi application: open it, send the user to the store for it,
 * or nothing, when it is not installed and no store is available.
 */
public enum AppAccessibility {
    APP_INSTALLED,
    GO_TO_MARKET,
    NO_PLAY_MARKET
}
