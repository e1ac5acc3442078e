/*
 * Provides the SyncCommandBuilder service as a DefaultSyncCommandBuilder bound to the application,
 * registered by the inherited SetUpService logic.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.DefaultSyncCommandBuilder;
import ru.pelraro.logic.sync.SyncCommandBuilder;

class SetUpSyncBuilder extends SetUpService<SyncCommandBuilder> {

    /**
     * The constructor is package-private, so this step can only be constructed inside the setup
     * package.
     */
    SetUpSyncBuilder() {
        super(SyncCommandBuilder.class);
    }

    public SyncCommandBuilder createSyncBuilder(MailApplication application) {
        return new DefaultSyncCommandBuilder(application);
    }

    @Override
    public SyncCommandBuilder create(MailApplication application) {
        return createSyncBuilder(application);
    }
}
