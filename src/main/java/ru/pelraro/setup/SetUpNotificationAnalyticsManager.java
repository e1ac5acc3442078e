/*
 * Eagerly builds a NotificationAnalyticsManagerImpl from the application through
 * createNotificationAnalyticsManager, to which create delegates. It is listed in SetUpFactory
 * after SetUpDataManager and the analytics steps, so their services are already registered when it
 * is built.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.analytics.NotificationAnalyticsManagerImpl;

/**
 * Registers a NotificationAnalyticsManagerImpl under NotificationAnalyticsManager.
 */
class SetUpNotificationAnalyticsManager extends SetUpService<NotificationAnalyticsManager> {

    protected SetUpNotificationAnalyticsManager() {
        super(NotificationAnalyticsManager.class);
    }

    public NotificationAnalyticsManager createNotificationAnalyticsManager(MailApplication application) {
        return new NotificationAnalyticsManagerImpl(application);
    }

    @Override
    public NotificationAnalyticsManager create(MailApplication application) {
        return createNotificationAnalyticsManager(application);
    }
}
