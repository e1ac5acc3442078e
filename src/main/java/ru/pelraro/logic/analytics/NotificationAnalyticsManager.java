package ru.pelraro.logic.analytics;

import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Provides methods for working with notification statistics.
 */
public interface NotificationAnalyticsManager {

    /**
     * Checks changes in notification settings and send statistics on them.
     */
    void syncState(ExecutorSelector executorSelector);

    /**
     * Sets status of first usage of app.
     */
    void setFirstUsage(boolean isFirstUsage);

    /**
     * Returns status of first start of the application:
     * <p>{@code true} Allows to get status, which was set manually
     */
    boolean isFirstUsage();

    /**
     * Handle situation when user disable push notifications in app settings
     */
    void onNotificationsDisabled();

    /**
     * Handle situation when user enable push notifications in app settings
     */
    void onNotificationsEnabled();
}
