/*
 * Declares the design switches. There are read-only queries for the configuration flag, the
 * enabled state and dark theme availability, and actions that turn the design on or off from each
 * entry point.
 */
package ru.pelraro.logic.design;

/**
 * Decides whether the new ("Leeloo") design is on and keeps the dark theme in line with it. The
 * design is enabled by the configuration, from the settings, or by a secret phrase, the dark theme
 * or a plate; enabling takes effect after a relaunch.
 */
public interface DesignManager {

    boolean isLeelooEnabledInConfig();

    boolean isLeelooEnabled();

    boolean isDarkThemeAllowed();

    boolean isDarkThemeAvailable();

    /**
     * Enables the design when the phrase is one of the configured secret phrases.
     */
    void onSecretPhraseEntered(String phrase);

    void enableByDarkTheme();

    void enableByPlate();

    void enableFromSettings();

    void disableFromSettings();

    /**
     * Brings the dark theme in line with the design and the configuration.
     */
    void applyDesign();
}
