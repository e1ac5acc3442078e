/*
 * Eagerly builds an InitializedDataManager with no arguments and registers it under its own class.
 * It must stay above SetUpDataManager in SetUpFactory, because it has to exist before the data
 * manager that notifies it is built.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.impl.InitializedDataManager;

/**
 * Registers the InitializedDataManager before the data manager, which notifies it once its
 * accounts are loaded, and before the steps that listen to it.
 */
class SetUpInitializedDataManager extends SetUpService<InitializedDataManager> {

    protected SetUpInitializedDataManager() {
        super(InitializedDataManager.class);
    }

    public InitializedDataManager createInitializedDataManager(MailApplication application) {
        return new InitializedDataManager();
    }

    @Override
    public InitializedDataManager create(MailApplication application) {
        return createInitializedDataManager(application);
    }
}
