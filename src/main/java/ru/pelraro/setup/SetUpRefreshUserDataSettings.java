/*
 * Eagerly builds RefreshUserDataSettings from the application and registers it under its own
 * class. Its constructor gets only the application, so its place among SetUpFactory's plain
 * services matters only to the steps that look it up.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.RefreshUserDataSettings;

/**
 * Registers the RefreshUserDataSettings kept in the default preferences.
 */
class SetUpRefreshUserDataSettings extends SetUpService<RefreshUserDataSettings> {

    protected SetUpRefreshUserDataSettings() {
        super(RefreshUserDataSettings.class);
    }

    public RefreshUserDataSettings createRefreshUserDataSettings(MailApplication application) {
        return new RefreshUserDataSettings(application);
    }

    @Override
    public RefreshUserDataSettings create(MailApplication application) {
        return createRefreshUserDataSettings(application);
    }
}
