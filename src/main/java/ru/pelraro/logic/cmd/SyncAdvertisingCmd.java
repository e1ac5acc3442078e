/*
 * Loads all stored tracking URLs and queues one AdsTrackingUrlCmd for each of them. The select
 * command comes from an overridable factory method. Only a SelectAllTrackingUrlsCommand result
 * triggers the per-URL commands, because onExecuteCommand checks for that type. The group never
 * sets a result of its own.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectAllTrackingUrlsCommand;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SyncAdvertisingCmd")
public class SyncAdvertisingCmd extends CommandGroup {

    private static final Log LOG = Log.getLog(SyncAdvertisingCmd.class);

    private final Context context;

    public SyncAdvertisingCmd(Context context) {
        this.context = context;
        addCommand(createSelectCommand(context));
    }

    /**
     * This is called from the constructor, so an override runs before any subclass constructor
     * body has set its fields.
     */
    protected Command createSelectCommand(Context context) {
        return new SelectAllTrackingUrlsCommand(context, null);
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(command, executorSelector);

        // A null result queues nothing, and an exception in the response is not checked here.
        if (command instanceof SelectAllTrackingUrlsCommand && result != null) {
            List<AdvertisingUrl> list;
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // Null items are treated as an empty list, so the log line still runs and no command
            // is queued.
            if (response.getItems() == null) {
                list = Collections.emptyList();
            } else {
                list = response.getItems();
            }
            // Logs every loaded URL at debug level.
            LOG.d("data :" + Arrays.toString(list.toArray()));
            for (AdvertisingUrl url : list) {
                addCommand(new AdsTrackingUrlCmd(context, url));
            }
        }

        return result;
    }
}
