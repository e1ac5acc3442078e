/*
 * Schedules the storage analytics job at startup through the JobDispatcher found in the
 * application's locator.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.storage.StorageAnalyticsJob;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.utils.Locator;

class SetUpStorageAnalytics implements SetUp {
    @Override
    public void register(MailApplication application) {
        // Depends on a JobDispatcher being available from the locator at the time this step runs.
        JobDispatcher jobDispatcher = Locator.from(application).locate(JobDispatcher.class);
        jobDispatcher.schedule(new JobParams.Builder(new StorageAnalyticsJob()).build());
    }
}
