/*
 * One method that produces a screen's ToolbarConfiguration.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

/**
 * Builds the toolbar configuration of a screen for the design currently on.
 */
public interface ToolbarConfigurationCreator {
    ToolbarConfiguration createToolbarConfiguration();
}
