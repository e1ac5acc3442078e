/*
 * Thread counterpart of the message smart-status command. The inherited batch logic runs
 * unchanged, and only the threads collection of the parsed result is selected.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collection;

import ru.pelraro.data.cmd.server.parser.SmartStatusParser;
import ru.pelraro.data.entities.MailThread;

@SuppressWarnings("deprecation")
@Deprecated
public class SmartThreadStatusCommand extends BatchSmartStatusCommand<MailThread> {

    public SmartThreadStatusCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Collection<MailThread> extractItems(SmartStatusParser.Result result) {
        return result.getThreads();
    }
}
