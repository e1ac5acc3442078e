/*
 * Registers ErrorReporter as a lazily built service. On the first lookup, create delegates to
 * createErrorReporter, which pulls the SessionTracker and SoundService from the application's
 * locator, so both must be registered by that first lookup, not by the time this step runs.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.reporter.AppErrorReporter;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.analytics.SessionTracker;

/**
 * Lazy; the reporter takes the SessionTracker and SoundService and the lifecycle handler when it
 * is built.
 */
class SetUpErrorReporter extends SetUpServiceLazy<ErrorReporter> {

    protected SetUpErrorReporter() {
        super(ErrorReporter.class);
    }

    public ErrorReporter createErrorReporter(MailApplication application) {
        // One Locator is fetched and reused for both lookups below.
        Locator locator = application.getLocator();
        return new AppErrorReporter(application, locator.locate(SessionTracker.class), locator.locate(SoundService.class));
    }

    @Override
    public ErrorReporter create(MailApplication application) {
        return createErrorReporter(application);
    }
}
