/*
 * Eagerly registers whatever BuildConfig.pushFactory creates for the application under
 * PushMessagesTransport; no code here chooses between transports. SetUpPushUpdater locates this
 * registration, so this step must run before it.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.BuildConfig;
import ru.pelraro.util.push.PushMessagesTransport;

/**
 * Registers the push transport of the build's push type (BuildConfig.pushFactory).
 */
class SetUpPushMessagesTransport extends SetUpService<PushMessagesTransport> {

    protected SetUpPushMessagesTransport() {
        super(PushMessagesTransport.class);
    }

    public PushMessagesTransport createPushTransport(MailApplication application) {
        return BuildConfig.pushFactory.createPushMessagesTransport(application);
    }

    @Override
    public PushMessagesTransport create(MailApplication application) {
        return createPushTransport(application);
    }
}
