/*
 * Schedulable job that creates a StorageAnalyticsCommandV2 for the given context; equals and
 * hashCode use identity, so two separately created jobs never compare equal.
 */
package ru.pelraro.util.analytics.storage;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class StorageAnalyticsJob extends Job {

    public StorageAnalyticsJob() {
        super("StorageAnalyticsJob");
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new StorageAnalyticsCommandV2(context);
    }
}
