/*
 * Maps a pool name to a configured ThreadPoolExecutor built through ContextualPriorityExecutors.
 * DATABASE, NETWORK, ADVERTISING and IMAP use dedicated factory methods. The other names get
 * priority executors whose fixed core and maximum sizes are listed per case, each with priority 5
 * and its own thread name prefix.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

import ru.pelraro.util.ContextualPriorityExecutors;

public class MailExecutorServiceFactory implements ExecutorServiceFactory {

    private final Context context;

    public MailExecutorServiceFactory(Context context) {
        this.context = context;
    }

    @Override
    public ThreadPoolExecutor createExecutor(String poolPrefix) {
        // The switch compares exact strings, so case and spelling must match. A null prefix makes
        // the switch throw NullPointerException.
        switch (poolPrefix) {
            case "DATABASE":
                return ContextualPriorityExecutors.createDatabaseExecutor(context, 1);
            case "NETWORK":
                return ContextualPriorityExecutors.createRequestExecutor(context, 4);
            case "ADVERTISING":
                return ContextualPriorityExecutors.createRequestExecutor(context, 1);
            case "COMPUTATION":
                // Core and maximum are both the processor count plus one, so a 4-core device gets
                // 5 computation threads.
                final int count = Runtime.getRuntime().availableProcessors() + 1;
                return ContextualPriorityExecutors.createPriorityExecutor(context, count, count, 5, "Computation");
            case "FILE_IO":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 2, 2, 5, "FileIO");
            case "ADVERTISING_SYNC":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 1, 1, 5, "AdvertisingSync");
            case "SERIAL":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 1, 1, 5, "Serial");
            case "PREVIEW":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 2, 2, 5, "Preview");
            case "SYNC":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 1, 1, 5, "Sync");
            case "IMAP":
                return ContextualPriorityExecutors.createImapExecutor(context);
            case "AUTH":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 1, 1, 5, "AUTH");
            case "IPC":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 2, 2, 5, "IPC");
            case "CACHE_IO":
                return ContextualPriorityExecutors.createPriorityExecutor(context, 1, 1, 5, "CacheIO");
        }
        // Any name not listed above ends up here.
        throw new IllegalStateException("Unable to create executor service for " + poolPrefix + " pool");
    }
}
