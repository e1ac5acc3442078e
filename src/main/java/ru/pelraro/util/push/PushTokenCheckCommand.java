/*
 * Runs the app's push update as a command: on execution it logs, calls updatePushTransport on the
 * application and reports success. The command takes no parameters, so it passes null to Command,
 * and it always asks the selector for the "COMPUTATION" executor.
 */
package ru.pelraro.util.push;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Checks the push registration through the app's push updater, which registers the transport
 * again when its token is missing.
 */
@LogConfig(logLevel = Level.D, logTag = "PushTokenCheckCommand")
public class PushTokenCheckCommand extends Command<Void, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(PushTokenCheckCommand.class);

    private final Context mContext;

    public PushTokenCheckCommand(Context context) {
        super(null);
        mContext = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("COMPUTATION");
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        LOG.d("Checking push token");
        ((MailApplication) mContext.getApplicationContext()).updatePushTransport();
        // OK is returned whatever the update did, since no result of updatePushTransport is looked
        // at here.
        return new CommandStatus.OK<>();
    }
}
