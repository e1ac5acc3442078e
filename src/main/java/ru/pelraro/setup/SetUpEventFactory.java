/*
 * Eagerly builds an EventFactoryImpl and registers it under EventFactory; nothing from the
 * application or the locator is passed to it, so it needs no earlier step's service.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.EventFactoryImpl;

/**
 * Registers the EventFactory the screens get their data events from.
 */
class SetUpEventFactory extends SetUpService<EventFactory> {

    protected SetUpEventFactory() {
        super(EventFactory.class);
    }

    public EventFactory createEventFactory(MailApplication application) {
        return new EventFactoryImpl();
    }

    @Override
    public EventFactory create(MailApplication application) {
        return createEventFactory(application);
    }
}
