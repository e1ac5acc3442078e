package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.logic.helpers.HelpersRepository;
import ru.pelraro.logic.helpers.HelpersRepositoryImpl;
import ru.pelraro.logic.helpers.LocalHelpersStorageImpl;
import ru.pelraro.logic.helpers.ServerHelpersStorage;
import ru.pelraro.utils.Locator;

/**
 * Registers the HelpersRepository. Built at once, not lazily: its constructor waits for the
 * helpers to be read from disk on another thread, which must not happen inside a locator lookup.
 */
class SetUpHelpersRepository extends SetUpService<HelpersRepository> {

    protected SetUpHelpersRepository() {
        super(HelpersRepository.class);
    }

    public HelpersRepository createHelpersRepository(MailApplication application) {
        return new HelpersRepositoryImpl(Locator.locate(application, RequestArbiter.class),
                new LocalHelpersStorageImpl(application), new ServerHelpersStorage(application));
    }

    @Override
    public HelpersRepository create(MailApplication application) {
        return createHelpersRepository(application);
    }
}
