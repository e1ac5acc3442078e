/*
 * Runs a command group that first retrieves, and so clears, all stored radar events. It then
 * groups them by account and adds one upload command for each batch that RadarSplitter produces.
 * Each child command passes through onExecuteCommand: the retrieve result triggers adding the
 * uploads, and any upload whose status is not OK sets the failed flag. onExecutionComplete turns
 * that flag into an ERROR or OK result for the whole group.
 */
package ru.pelraro.util.analytics.logger.radar;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UploadRadarEventsCmd")
public class UploadRadarEventsCmd extends CommandGroup {

    private final static Log LOG = Log.getLog(UploadRadarEventsCmd.class);

    private Context context;
    /**
     * Set by any failed upload and never reset, so one failed batch makes the whole group report
     * ERROR.
     */
    private boolean failed;
    private final Command<?, Collection<RadarEvent>> eventsCommand;

    public UploadRadarEventsCmd(Context context, RadarEventStore radarEventStore) {
        this.context = context;
        // The retrieve command is added first; uploads are only added once its result is known.
        eventsCommand = radarEventStore.createRetrieveCommand();
        addCommand(eventsCommand);
    }

    @Override
    @Nullable
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector selector) throws JSONException {
        R status = super.onExecuteCommand(command, selector);
        // The instance is compared directly because the retrieve command is the only child that
        // yields events.
        if (command == eventsCommand) {
            // Because the retrieve has already deleted the file, events in a batch whose upload
            // fails are not kept in the store.
            Map<String, Collection<RadarEvent>> userLogs = groupByAccount(eventsCommand.getResult());
            if (!userLogs.isEmpty()) {
                enqueueUploads(userLogs);
            }
        } else if (command instanceof UploadRadarEventsCommand && !ServerCommandBase.statusOK(status)) {
            failed = true;
        }
        return status;
    }

    @Override
    protected void onExecutionComplete() {
        setResult(failed ? new CommandStatus.ERROR() : new CommandStatus.OK());
    }

    private void enqueueUploads(Map<String, Collection<RadarEvent>> logsGroupedByAccount) {
        for (Map.Entry<String, Collection<RadarEvent>> logsForAccount : logsGroupedByAccount.entrySet()) {
            // One account's events can be split into several batches, and each batch becomes its
            // own request.
            List<String> batches = RadarSplitter.splitEvents(logsForAccount.getValue());
            LOG.d("Splitting completed! Total batches: " + batches.size());
            for (String batch : batches) {
                UploadRadarEventsCommand cmd = new UploadRadarEventsCommand(context, new UploadRadarEventsCommand.Params(logsForAccount.getKey(), batch));
                LOG.d("added command for logs upload, batch symbols count: " + batch.length());
                addCommand(cmd);
            }
        }
    }

    /**
     * Groups in encounter order within each account; for example, events for accounts a, b, a give
     * two groups, a with two events and b with one. A null account becomes the null key, which
     * HashMap allows.
     */
    private Map<String, Collection<RadarEvent>> groupByAccount(Collection<RadarEvent> radarEvents) {
        Map<String, Collection<RadarEvent>> userLogs = new HashMap<>();
        for (RadarEvent radarEvent : radarEvents) {
            Collection<RadarEvent> logs = userLogs.get(radarEvent.getAccount());
            if (logs == null) {
                logs = new ArrayList<>();
                userLogs.put(radarEvent.getAccount(), logs);
            }
            logs.add(radarEvent);
        }
        return userLogs;
    }
}
