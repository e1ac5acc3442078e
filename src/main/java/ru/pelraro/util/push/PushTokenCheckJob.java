/*
 * A schedulable job that, when run, builds a PushTokenCheckCommand for the given context, with
 * every instance treated as the same job.
 */
package ru.pelraro.util.push;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class PushTokenCheckJob extends Job {

    public PushTokenCheckJob() {
        super("PushTokenCheckJob");
    }

    /**
     * Any PushTokenCheckJob equals any other, and hashCode depends only on getName(), so equal
     * jobs hash alike.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PushTokenCheckJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new PushTokenCheckCommand(context);
    }
}
