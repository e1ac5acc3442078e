/*
 * Provides the AppStartStatisticSender service and subscribes it to app visibility changes so it
 * hears about foreground and background transitions.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.AppStartStatisticSender;

public class SetUpStartStatisticSender extends SetUpService<AppStartStatisticSender> {
    protected SetUpStartStatisticSender() {
        super(AppStartStatisticSender.class);
    }

    public AppStartStatisticSender createStatisticSender(MailApplication application) {
        AppStartStatisticSender statisticSender = new AppStartStatisticSender();
        // Subscribing here ties it to creation: each sender built is already listening for
        // visibility events when it is returned.
        application.getLifecycleHandler().addAppVisibilityListener(statisticSender);
        return statisticSender;
    }

    @Override
    public AppStartStatisticSender create(MailApplication application) {
        return createStatisticSender(application);
    }
}
