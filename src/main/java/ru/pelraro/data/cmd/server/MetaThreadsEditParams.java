/*
 * Adds the meta_threads_enabled flag as a GET parameter on top of what UserEditCommand.Params
 * already carries. Two such params are equal only when the base params and the flag both match.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * A user edit that turns the meta threads (mail gathered by category) on or off; sent as
 * meta_threads_enabled.
 */
public class MetaThreadsEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "meta_threads_enabled")
    private final boolean mEnabled;

    MetaThreadsEditParams(MailboxContext mailboxContext, boolean enabled) {
        super(mailboxContext);
        mEnabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        return mEnabled == ((MetaThreadsEditParams) o).mEnabled;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The base hash is scaled by 31, then 1 is added for true and 0 for false, so params that
        // differ only in the flag hash differently.
        result = 31 * result + (mEnabled ? 1 : 0);
        return result;
    }
}
