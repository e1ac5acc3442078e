/*
 * Eagerly registers a LocalPushPollingStrategyDefault, built with no arguments, under
 * LocalPushPollingStrategy; create delegates to createPollingStrategy. It is listed in
 * SetUpFactory's push group, after SetUpPushMessagesTransport and SetUpPushUpdater.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.LocalPushPollingStrategy;
import ru.pelraro.util.push.LocalPushPollingStrategyDefault;

/**
 * Registers the strategy that picks the folders polled for local pushes.
 */
class SetUpLocalPushPollingStrategy extends SetUpService<LocalPushPollingStrategy> {

    protected SetUpLocalPushPollingStrategy() {
        super(LocalPushPollingStrategy.class);
    }

    public LocalPushPollingStrategy createPollingStrategy(MailApplication application) {
        return new LocalPushPollingStrategyDefault();
    }

    @Override
    public LocalPushPollingStrategy create(MailApplication application) {
        return createPollingStrategy(application);
    }
}
