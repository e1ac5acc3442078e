/*
 * Groups the database loads needed for one page of a mail list and then merges their results. The
 * constructor queues LoadMails and/or LoadThreadRepresentations, depending on the account's thread
 * setting and on the folder, plus LoadMetaThreadsDbCmd when loadMeta is set. Each result is
 * captured as its command finishes. After the last queued load, a UnionMailEntitiesInListCommand
 * is appended with the collected lists, and the size of its output past the requested offset
 * becomes the group's result. The shared object cache stays locked while the whole group runs.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cache.DoubledObjectCache;
import ru.pelraro.data.cmd.database.metathreads.LoadMetaThreadsDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.UnionMailEntitiesInListCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class LoadMailEntities extends CommandGroup {

    private final LoadMailsParams<Long> limitedParams;
    private final LoadMailsParams<Long> params;
    private final Context context;
    @Nullable
    private List<MailMessage> messages;
    @Nullable
    private List<MailThreadRepresentation> threadRepresentations;
    @Nullable
    private List<MetaThread> metaThreads;

    public LoadMailEntities(Context context, LoadMailsParams<Long> params, boolean loadMeta) {
        this.context = context;
        this.params = params;
        // Loads from offset 0 up to offset+limit instead of only the requested window, so the
        // union sees all earlier entries. For example, offset 20 and limit 10 read the first 30
        // rows, and countAfterOffset later subtracts the 20.
        limitedParams = new LoadMailsParams<>(params,
                0,
                params.getOffset() + params.getLimit());
        boolean isThreadEnabled = MailBoxFolder.isThreadEnabled(limitedParams.getContainerId());

        if (!ThreadPreferenceActivity.isThreadEnabledForLogin(context, limitedParams.getAccount())) {
            addCommand(new LoadMails(context, limitedParams));
        }

        if (isThreadEnabled) {
            addCommand(new LoadThreadRepresentations(context, limitedParams));
        } else {
            addCommand(new LoadMails(context, limitedParams));
        }

        if (loadMeta)
            addCommand(new LoadMetaThreadsDbCmd(context, new LoadMetaThreadsDbCmd.Params(limitedParams.getAccount())));
        // This result of 0 stays in place unless the union command completes and replaces it.
        setResult(new AsyncDbHandler.CommonResponse<>(0));
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executorSelector) throws JSONException {
        DoubledObjectCache cache = CommonDataManager.getInstance(context).getObjectCache();
        try {
            // The cache is locked before any command runs and unlocked in finally, so it is
            // released even when a command throws.
            cache.lock();
            return super.onExecute(executorSelector);
        } finally {
            cache.unlock();
        }

    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> cmd, ExecutorSelector executorSelector) throws JSONException {
        R result = super.onExecuteCommand(cmd, executorSelector);
        // A missing or failed response leaves its field null, and nonNullList later turns that
        // into an empty list.
        if (cmd instanceof DatabaseCommandBase) {
            if (cmd instanceof LoadMails) {
                messages = extractResults((AsyncDbHandler.CommonResponse<MailMessage, ?>) ((LoadMails) cmd).getResult());
            } else if (cmd instanceof LoadThreadRepresentations) {
                threadRepresentations = extractResults((AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?>) ((LoadThreadRepresentations) cmd).getResult());
            } else if (cmd instanceof LoadMetaThreadsDbCmd) {
                metaThreads = extractResults((AsyncDbHandler.CommonResponse<MetaThread, ?>) ((LoadMetaThreadsDbCmd) cmd).getResult());
            }
        }
        if (cmd instanceof UnionMailEntitiesInListCommand) {
            int unitedCount = countAfterOffset((List<?>) result);
            setResult(new AsyncDbHandler.CommonResponse<>(unitedCount));
        } else if (!hasMoreCommands()) {
            addCommand(new UnionMailEntitiesInListCommand(new UnionMailEntitiesInListCommand.Params(
                    nonNullList(messages),
                    nonNullList(threadRepresentations),
                    nonNullList(metaThreads),
                    params.getContainerId(),
                    limitedParams.getLimit()
            )));
        }

        return result;
    }

    @Nullable
    private <T> List<T> extractResults(AsyncDbHandler.CommonResponse<T, ?> currentMessagesResponse) {
        return currentMessagesResponse == null
                || currentMessagesResponse.hasException() ? null : currentMessagesResponse.getItems();
    }

    @NonNull
    private <T> List<T> nonNullList(@Nullable List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    private int countAfterOffset(List<?> result) {
        // For example, a union of 27 entries with offset 20 gives 7, and 15 entries give 0 because
        // of the max.
        return result != null ? Math.max(result.size() - params.getOffset(), 0) : 0;
    }
}
