/*
 * Eagerly registers a JobDispatcherCompat that gets a JobDispatcherFactory built on the
 * application, rather than ready-made dispatchers.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobDispatcherCompat;
import ru.pelraro.util.scheduling.JobDispatcherFactory;

/**
 * Registers the JobDispatcher the setups and the app schedule their background jobs with.
 */
class SetUpJobDispatcher extends SetUpService<JobDispatcher> {

    protected SetUpJobDispatcher() {
        super(JobDispatcher.class);
    }

    public JobDispatcher createJobDispatcher(MailApplication application) {
        // Jobs go to the Firebase dispatcher first; urgent ones to the platform scheduler.
        return new JobDispatcherCompat(new JobDispatcherFactory(application), true);
    }

    @Override
    public JobDispatcher create(MailApplication application) {
        return createJobDispatcher(application);
    }
}
