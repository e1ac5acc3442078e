/*
 * A scheduled job that runs SyncSystemContactsCommand with the extras bundle it was built with.
 * Equality and hashing depend only on those extras.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableBundle;

public class SyncSystemContactsJob extends Job {

    @NonNull
    private final SerializableBundle mExtra;

    public SyncSystemContactsJob(@NonNull Bundle extra) {
        super("SyncSystemContactsJob");
        // The bundle is wrapped, and value() unwraps it when the command is created.
        mExtra = new SerializableBundle(extra);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new SyncSystemContactsCommand(context, mExtra.value());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SyncSystemContactsJob that = (SyncSystemContactsJob) o;

        // Two jobs are equal exactly when their wrapped extras are equal. This matches hashCode
        // below, which also uses only the extras.
        return mExtra.equals(that.mExtra);

    }

    @Override
    public int hashCode() {
        return mExtra.hashCode();
    }
}
