/*
 * Builds the HelpersRepository from the RequestArbiter plus a local and a server storage, and
 * subscribes one listener for the thread helper type before returning it. Whenever that helper is
 * loaded or updated for a mailbox, the listener writes the helper's state to preferences through a
 * SaveThreadsStateInPrefCommand executed on the arbiter.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.fs.SaveThreadsStateInPrefCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.helpers.Helper;
import ru.pelraro.logic.helpers.HelperType;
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

    public HelpersRepository createHelpersRepository(final MailApplication application) {
        HelpersRepository repository = new HelpersRepositoryImpl(Locator.locate(application, RequestArbiter.class),
                new LocalHelpersStorageImpl(application), new ServerHelpersStorage(application));
        // The threads setting is kept as a helper: its state is what the threads preference holds.
        repository.addListener(HelperType.THREAD_HELPER.getIndex(), new HelpersRepository.HelperUpdateListener() {
            @Override
            public void onHelperUpdated(MailboxContext context, Helper helper) {
                // A new command is made for each callback, carrying that mailbox context and the
                // helper's current state, and the arbiter is located again at each call.
                new SaveThreadsStateInPrefCommand(application, new SaveThreadsStateInPrefCommand.Params(context, helper.getState()))
                        .execute(Locator.locate(application, RequestArbiter.class));
            }

            @Override
            public void onHelperLoaded(MailboxContext context, Helper helper) {
                // Loading is handled like an update, so the preference also matches the helper
                // state read at start, not only the later changes.
                onHelperUpdated(context, helper);
            }
        });
        return repository;
    }

    @Override
    public HelpersRepository create(MailApplication application) {
        return createHelpersRepository(application);
    }
}
