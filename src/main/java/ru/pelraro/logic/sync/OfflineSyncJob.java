/*
 * A scheduled job that keeps its sync extras in a SerializableBundle and, when run, creates an
 * OfflineSyncCommand from the unwrapped Bundle. Two jobs count as equal when their wrapped extras
 * are equal, and hashCode follows the same rule.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableBundle;

public class OfflineSyncJob extends Job {

    @NonNull
    private final SerializableBundle mExtra;

    public OfflineSyncJob(@NonNull Bundle extra) {
        super("OfflineSyncJob");
        mExtra = new SerializableBundle(extra);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new OfflineSyncCommand(context, mExtra.value());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OfflineSyncJob that = (OfflineSyncJob) o;
        // Jobs built from equal extras compare equal even when they are different instances.
        return mExtra.equals(that.mExtra);
    }

    @Override
    public int hashCode() {
        return mExtra.hashCode();
    }
}
