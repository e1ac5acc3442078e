/*
 * Registers one fixed Limits object, built eagerly from two constants.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.Limits;

/**
 * Registers the Limits: how long the stored message snippets are and how many messages are
 * requested from the server at a time.
 */
class SetUpLimits extends SetUpService<Limits> {

    /**
     * Both values are passed to Limits in this order: the snippet length first, then the load
     * limit of 60 messages per request.
     */
    private static final int SNIPPET_LENGTH = 150;
    private static final int LOAD_LIMIT = 60;

    protected SetUpLimits() {
        super(Limits.class);
    }

    public Limits createLimits(MailApplication application) {
        return new Limits(SNIPPET_LENGTH, LOAD_LIMIT);
    }

    @Override
    public Limits create(MailApplication application) {
        return createLimits(application);
    }
}
