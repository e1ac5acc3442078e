/*
 * Eagerly builds the RequestArbiter over a new MailExecutorServiceFactory bound to the
 * application. It is listed early in SetUpFactory because SetUpHelpersRepository, SetUpNavigator
 * and the configuration repository locate it or take it when they are built.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.MailExecutorServiceFactory;
import ru.pelraro.arbiter.RequestArbiter;

/**
 * Registers the RequestArbiter that runs every command; its pools are made by
 * MailExecutorServiceFactory when a command first asks for them.
 */
class SetUpRequestArbiter extends SetUpService<RequestArbiter> {

    protected SetUpRequestArbiter() {
        super(RequestArbiter.class);
    }

    public RequestArbiter createRequestArbiter(MailApplication application) {
        return new RequestArbiter(new MailExecutorServiceFactory(application));
    }

    @Override
    public RequestArbiter create(MailApplication application) {
        return createRequestArbiter(application);
    }
}
