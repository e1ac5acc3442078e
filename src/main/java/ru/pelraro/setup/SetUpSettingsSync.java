/*
 * Provides the AppSettingsSync service, built around the application and registered through the
 * inherited SetUpService logic.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.AppSettingsSync;

public class SetUpSettingsSync extends SetUpService<AppSettingsSync> {

    /**
     * The constructor is package-private, so only code in this package can instantiate the step.
     */
    SetUpSettingsSync() {
        super(AppSettingsSync.class);
    }

    public AppSettingsSync createSettingsSync(MailApplication application) {
        return new AppSettingsSync(application);
    }

    @Override
    public AppSettingsSync create(MailApplication application) {
        return createSettingsSync(application);
    }
}
