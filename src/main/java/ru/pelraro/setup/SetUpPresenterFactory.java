/*
 * Registers PresenterFactory lazily, as a PresenterFactoryImpl over the application. The
 * implementation resolves its services once when it is built, so they must all be registered
 * before the first lookup, including the data manager, which SetUpFactory registers far below this
 * step.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.PresenterFactoryImpl;

/**
 * Lazy, since the factory resolves the data manager, image loader, thumbnail source and tutorial
 * manager once when it is built.
 */
class SetUpPresenterFactory extends SetUpServiceLazy<PresenterFactory> {

    protected SetUpPresenterFactory() {
        super(PresenterFactory.class);
    }

    public PresenterFactory createPresenterFactory(MailApplication application) {
        return new PresenterFactoryImpl(application);
    }

    @Override
    public PresenterFactory create(MailApplication application) {
        return createPresenterFactory(application);
    }
}
