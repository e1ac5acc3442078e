/*
 * Polls mail for every stored profile. For each profile it asks LocalPushPollingStrategy for the
 * checked folders of that login. It then runs a background messages sync for each folder through
 * the RequestArbiter, one after another, waiting up to two minutes for each. Errors in one folder
 * are logged and the loop moves on to the next folder; the command always returns OK.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.LocalPushPollingStrategy;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PollLocalPushesCommand")
public class PollLocalPushesCommand extends Command {
    private static final Log LOG = Log.getLog(PollLocalPushesCommand.class);

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getDefaultExecutor();
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return syncAllProfiles(selector);
    }

    private final Context context;

    public PollLocalPushesCommand(Context context) {
        // This command takes no parameters, so null is passed to Command.
        super(null);
        this.context = context;
    }

    @Nullable
    protected CommandStatus<?> syncAllProfiles(ExecutorSelector selector) {
        for (MailboxProfile account : getProfiles()) {
            syncProfile(account);
        }
        return new CommandStatus.OK<>();
    }

    /**
     * Profiles are read from CommonDataManager each time the command runs.
     */
    protected List<MailboxProfile> getProfiles() {
        return CommonDataManager.getInstance(context).getProfiles();
    }

    private void syncProfile(MailboxProfile account) {
        LOG.d("Syncing account " + account.getLogin());
        Collection<Long> folders = loadCheckedFolders(account.getLogin());

        LOG.d("Syncing account " + account.getLogin() + " folders.size() = " + folders.size());

        for (Long folderId : folders) {
            try {
                // Each folder gets a fresh BaseMailboxContext built around the profile.
                LoadMailsParams<Long> loadParams = new LoadMailsParams<>(new BaseMailboxContext(account), folderId, 0, 10, true);
                LOG.d("Syncing account " + account.getLogin() + " folderId = " + folderId);
                // get with a two-minute timeout bounds the wait for each folder, so three folders
                // that all time out take about six minutes in total; on a timeout only the wait
                // stops, because the future is not cancelled here.
                SyncCommandBuilder.obtain(context).withInitiator(RequestInitiator.BACKGROUND)
                        .messagesCommand(loadParams).execute(Locator.locate(context, RequestArbiter.class)).get(2, TimeUnit.MINUTES);
            } catch (NumberFormatException e) {
                // Only this error goes to the log; the other failures below are printed to
                // standard error.
                LOG.e("error while sync" + e);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    private Collection<Long> loadCheckedFolders(String login) {
        return Locator.from(context).
                locate(LocalPushPollingStrategy.class)
                .getCheckedFolders(context, login);
    }
}
