/*
 * Provides the SessionTracker service as a SessionTrackerImpl tied to the application, and
 * inherits registration from SetUpService.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.SessionTrackerImpl;
import ru.pelraro.utils.analytics.SessionTracker;

public class SetUpSessionTracker extends SetUpService<SessionTracker>{
    public SetUpSessionTracker() {
        super(SessionTracker.class);
    }

    public SessionTracker createSessionTracker(MailApplication application) {
        return new SessionTrackerImpl(application);
    }

    @Override
    public SessionTracker create(MailApplication application) {
        // Delegates to createSessionTracker, which a subclass can override to swap the
        // implementation.
        return createSessionTracker(application);
    }
}
