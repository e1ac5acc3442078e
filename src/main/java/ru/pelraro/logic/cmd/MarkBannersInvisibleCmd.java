/*
 * Marks the given banners invisible with one database command and turns the affected row count
 * into a status. onExecuteCommand records the count, and onExecute reads it after the group has
 * run, returning OK when at least one row changed and ERROR otherwise.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.MarkBannerInvisibleCommand;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkBannerInvisibleCmd")
public class MarkBannersInvisibleCmd extends CommandGroup {

    /**
     * Stays 0 when the database command returns null, which makes onExecute report ERROR.
     */
    private int affectedCount;

    public MarkBannersInvisibleCmd(Context context, AdvertisingBanner... banners) {
        addCommand(new MarkBannerInvisibleCommand(context, banners));
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) throws JSONException {
        // The group's own result is dropped; the returned status depends only on affectedCount.
        super.onExecute(selector);
        return affectedCount > 0 ? new CommandStatus.OK<Void>() : new CommandStatus.ERROR<Void>();
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        T response = super.onExecuteCommand(cmd, executor);
        if (cmd instanceof MarkBannerInvisibleCommand && response != null) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) response;
            affectedCount = commonResponse.getCount();
        }
        return response;
    }
}
