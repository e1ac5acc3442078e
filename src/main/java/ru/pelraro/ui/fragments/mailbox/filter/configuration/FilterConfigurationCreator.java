/*
 * Lets the filter list choose its look when it is made, for instance by design feature.
 */
package ru.pelraro.ui.fragments.mailbox.filter.configuration;

/**
 * Makes the look of the mail list filters.
 */
public interface FilterConfigurationCreator {

    FilterConfiguration createConfiguration();
}
