/*
 * Provides the ShortcutUpdater service as a new instance bound to the application, using the
 * inherited SetUpService registration.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.ShortcutUpdater;

public class SetUpShortcutUpdater extends SetUpService<ShortcutUpdater> {

    protected SetUpShortcutUpdater() {
        super(ShortcutUpdater.class);
    }
    public ShortcutUpdater createShortcutUpdater(MailApplication application) {
        return new ShortcutUpdater(application);
    }

    @Override
    public ShortcutUpdater create(MailApplication application) {
        // Overriding createShortcutUpdater in a subclass changes what gets registered.
        return createShortcutUpdater(application);
    }
}
