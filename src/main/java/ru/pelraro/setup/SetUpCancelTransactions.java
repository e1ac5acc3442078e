/*
 * Schedules a SyncCancelledTransactionsJob with the JobDispatcher at startup. The job requires
 * network and the data manager and retries with an exponential strategy.
 */
package ru.pelraro.setup;

import com.facebook.FacebookSdk;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SyncCancelledTransactionsJob;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.utils.Locator;

public class SetUpCancelTransactions implements SetUp {

    @Override
    public void setUp(MailApplication application) {
        // The locator is reached through the Facebook SDK's application context rather than the
        // application argument, so this step depends on that context being available when it runs.
        Locator.from(FacebookSdk.getApplicationContext()).locate(JobDispatcher.class)
                .schedule(new JobParams.Builder(new SyncCancelledTransactionsJob())
                        .setNetworkRequired()
                        .setRetryStrategy(JobParams.RetryStrategy.EXPONENTIAL)
                        .setDataManagerRequired()
                        .build());
    }
}
