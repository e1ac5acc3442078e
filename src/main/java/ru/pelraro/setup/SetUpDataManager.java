/*
 * Gives the SetUpService base a DefaultDataManagerImpl bound to MailContentProvider.AUTHORITY.
 * create only forwards to createDataManager, which a subclass can override to supply another
 * manager.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;

/**
 * Registers the data manager, named after the authority of the mail content it manages. It loads
 * the accounts from the main thread's queue, so after every setup has run.
 */
class SetUpDataManager extends SetUpService<CommonDataManager> {

    protected SetUpDataManager() {
        super(CommonDataManager.class);
    }

    public CommonDataManager createDataManager(MailApplication application) {
        return new DefaultDataManagerImpl(application, MailContentProvider.AUTHORITY);
    }

    @Override
    public CommonDataManager create(MailApplication application) {
        return createDataManager(application);
    }
}
