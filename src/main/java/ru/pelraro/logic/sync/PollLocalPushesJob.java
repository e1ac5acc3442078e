/*
 * A scheduled job that creates a PollLocalPushesCommand when run. Every instance equals every
 * other, and hashCode comes from the fixed job name, so all instances are interchangeable as map
 * or set keys.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class PollLocalPushesJob extends Job {

    public PollLocalPushesJob() {
        super("PollLocalPushesJob");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PollLocalPushesJob;

    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new PollLocalPushesCommand(context);
    }
}
