/*
 * A command group that queues only a profile query at construction and grows as each step's result
 * arrives. The onExecuteCommand override inspects every finished command and appends the next one:
 * profile query, then the sync-status update, then the sync request. The accountLogin field is the
 * shared state between steps. It is written while profiles are handled and read when the sync
 * request is built, so that order must hold.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.GetMailboxProfilesCommand;
import ru.pelraro.data.cmd.database.UpdateAccountSyncStatus;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.CollectionToIdsTransformer;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads the mailbox profiles, marks them as not synced and then requests a sync
 * for the account of the first profile.
 */
@LogConfig(
        logLevel = Level.D,
        logTag = "RequestSyncPushFiltersCmd")
public class RequestSyncPushFiltersCmd extends CommandGroup {

    /**
     * Taken from getApplicationContext(), so the group does not retain the caller's own context.
     */
    private final Context appContext;
    /**
     * Stays null when the profile query returns no profiles.
     */
    private String accountLogin;

    public RequestSyncPushFiltersCmd(Context context) {
        this.appContext = context.getApplicationContext();
        addCommand(new GetMailboxProfilesCommand(getAppContext()));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        // The command runs first; the chaining below only reacts to its returned result.
        T result = super.onExecuteCommand(command, selector);
        // A failed profile query appends nothing more, so the group finishes without requesting a
        // sync.
        if (command instanceof GetMailboxProfilesCommand && DatabaseCommandBase.isSuccessful(result)) {
            handleMailboxProfiles((AsyncDbHandler.CommonResponse<MailboxProfile, ?>) result);
        } else if (command instanceof UpdateAccountSyncStatus) {
            addSyncCommand();
        }
        return result;
    }

    private void addSyncCommand() {
        // Only the account of the first profile is synced; other profiles are only marked.
        RequestSyncCommand.Params params = new RequestSyncCommand.Params(
                new Account(accountLogin, "com.my.mail"), "com.my.mailbox.offline", new Bundle());
        addCommand(new RequestSyncCommand(getAppContext(), params));
    }

    private void handleMailboxProfiles(AsyncDbHandler.CommonResponse<MailboxProfile, ?> result) {
        List<MailboxProfile> profiles = result.getItems();
        // A null or empty list queues no update, so addSyncCommand is never reached and
        // accountLogin stays null.
        if (profiles != null && profiles.size() > 0) {
            accountLogin = profiles.get(0).getLogin();
            // Every profile contributes its id, and the update writes false for all of them.
            Collection ids = CollectionUtils.collect(profiles, new CollectionToIdsTransformer());
            addCommand(new UpdateAccountSyncStatus(getAppContext(), new UpdateAccountSyncStatus.Params(ids, false)));
        }
    }

    private Context getAppContext() {
        return appContext;
    }
}
