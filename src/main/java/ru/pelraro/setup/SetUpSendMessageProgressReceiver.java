/*
 * Builds a fresh SendMessageProgressReceiver and hands it to SetUpService, whose setUp registers
 * it in the locator under the SendMessageProgressReceiver class; create only delegates to
 * createProgressReceiver, which does not use the application argument.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.SendMessageProgressReceiver;

/**
 * Registers the one receiver of the sending progress, which keeps the last status for the screens
 * that attach later.
 */
class SetUpSendMessageProgressReceiver extends SetUpService<SendMessageProgressReceiver> {

    protected SetUpSendMessageProgressReceiver() {
        super(SendMessageProgressReceiver.class);
    }

    /**
     * Public factory step that create calls, so a subclass can put another receiver in its place
     * without overriding create.
     */
    public SendMessageProgressReceiver createProgressReceiver(MailApplication application) {
        return new SendMessageProgressReceiver();
    }

    @Override
    public SendMessageProgressReceiver create(MailApplication application) {
        return createProgressReceiver(application);
    }
}
