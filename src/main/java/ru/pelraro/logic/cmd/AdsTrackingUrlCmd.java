/*
 * Sends a tracking request for a stored advertising URL, follows redirects, and then deletes or
 * updates the stored record. Each server result decides the next command. That command is placed
 * at the front of the group, so it runs before anything else queued. Database results are only
 * logged.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteAdvertisingUrlCommand;
import ru.pelraro.data.cmd.database.UpdateTrackingUrlCommand;
import ru.pelraro.data.cmd.server.TrackAdvertisingUrlCommand;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AdsTrackingUrlCmd")
public class AdsTrackingUrlCmd extends CommandGroup {

    private static final Log LOG = Log.getLog(AdsTrackingUrlCmd.class);

    private final Context context;
    /**
     * The same entity is reused for redirect requests and is changed in place when an attempt
     * fails.
     */
    private final AdvertisingUrl advertisingUrl;

    public AdsTrackingUrlCmd(Context context, AdvertisingUrl advertisingUrl) {
        this.context = context;
        this.advertisingUrl = advertisingUrl;
        TrackAdvertisingUrlCommand.Params params = new TrackAdvertisingUrlCommand.Params(advertisingUrl.getUrl());
        addCommand(new TrackAdvertisingUrlCommand<>(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof TrackAdvertisingUrlCommand && result != null) {
            // A redirect carries the target URL as its String data. A new tracking command for
            // that URL runs next, so a chain of redirects is followed one hop at a time.
            if (ServerCommandBase.statusRedirect(result)) {
                LOG.d("redirect success completed");
                String redirectUrl = (String) ((NetworkCommandStatus.REDIRECT) result).getData();
                TrackAdvertisingUrlCommand.Params params = new TrackAdvertisingUrlCommand.Params(redirectUrl);
                Command<?, ?> redirectCommand = new TrackAdvertisingUrlCommand<>(context, params);
                addCommandAtFront(redirectCommand);
            } else if (ServerCommandBase.statusOK(result) || advertisingUrl.getAttemptCount() >= 4) {
                LOG.d("post redirect or single command success completed. Url = " + advertisingUrl.getUrl());
                addCommandAtFront(new DeleteAdvertisingUrlCommand(context, advertisingUrl));
            } else if (!ServerCommandBase.statusOK(result)) {
                LOG.d("redirect failed");
                advertisingUrl.setAttemptCount(advertisingUrl.getAttemptCount() + 1);
                addCommandAtFront(new UpdateTrackingUrlCommand(context, advertisingUrl));
            }
        } else if ((command instanceof DeleteAdvertisingUrlCommand
                || command instanceof UpdateTrackingUrlCommand) && result instanceof AsyncDbHandler.CommonResponse) {
            // A count of zero means no row was affected. It is only logged as invalid and does not
            // change the returned result.
            if (((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
                LOG.d(String.format("SUCCESS database operation. Cmd : %s", command.toString()));
            } else {
                LOG.d(String.format("INVALID database operation. Cmd : %s", command.toString()));
            }
        }
        return result;
    }
}
