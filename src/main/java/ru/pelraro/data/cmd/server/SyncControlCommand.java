/*
 * Base command that holds the Android context and gives subclasses a job dispatcher from the
 * service locator, looked up again on every call instead of cached.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

public abstract class SyncControlCommand<P, V> extends Command<P, V> {

    protected final Context context;

    public SyncControlCommand(P params, Context context) {
        super(params);
        this.context = context;
    }

    protected JobDispatcher getJobDispatcher() {
        return Locator.from(context).locate(JobDispatcher.class);
    }
}
