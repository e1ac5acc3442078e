/*
 * Removes the directories of removed accounts, then trims stored attachment files login by login,
 * and finally cleans .nomedia files. The chain is driven from onExecuteCommand, where each
 * finished step queues the next: remove directories, collect every file under the kept
 * directories, load one login's attaches from the database, clean them, repeat for each remaining
 * login, clean the .nomedia files, then set OK. Logins are taken one at a time from pendingLogins,
 * and the collected file sets are shared by every per-login clean step. The result starts as
 * NOT_EXECUTED and ends as OK or ERROR.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadAllAttachesFromDbCmd;
import ru.pelraro.data.cmd.fs.AttachDirCondition;
import ru.pelraro.data.cmd.fs.CleanAttachesCmd;
import ru.pelraro.data.cmd.fs.CleanNoMediaFilesCmd;
import ru.pelraro.data.cmd.fs.CollectAllFilesOnDirectoriesRecursiveCmd;
import ru.pelraro.data.cmd.fs.RemoveAccountsDir;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;

public class ShrinkFilesCmd extends CommandGroup {

    private final Context context;
    /**
     * Holds every collected file not named .nomedia, and the same set is handed to each
     * CleanAttachesCmd.
     */
    private final Set<File> attachFiles;
    private final Set<File> noMediaFiles;

    /**
     * Holds the kept directories, which are used both as the roots for collecting files and as the
     * AttachDirCondition given to each clean command.
     */
    private final Set<File> directories;

    /**
     * Comes from the soft-mode period setting in days and is passed unchanged to CleanAttachesCmd
     * as its last argument.
     */
    private final int filesLimit;
    private final long maxFileSizeBytes;

    /**
     * Holds the logins not yet handled; a login is removed from the head when its load command is
     * queued.
     */
    private final LinkedList<String> pendingLogins = new LinkedList<>();

    public ShrinkFilesCmd(Context context,
                          DirectoryRepository.ShrinkFilesData shrinkFilesData,
                          List<String> logins) {
        setResult(new CommandStatus.NOT_EXECUTED());
        this.context = context;
        this.attachFiles = new HashSet<>();
        this.noMediaFiles = new HashSet<>();
        this.directories = shrinkFilesData.getKeptFiles();
        pendingLogins.addAll(logins);
        final Configuration configuration = ConfigurationRepository.getInstance(context).getConfiguration();
        // configured value is in megabytes
        this.maxFileSizeBytes = configuration.getShrinkAttachmentsLimitSizeMb() * 1048576L;
        this.filesLimit = configuration.getShrinkSoftModePeriodInDays();
        // Only the first step is queued here; each later step is queued by onExecuteCommand when
        // the one before it finishes.
        addCommand(new RemoveAccountsDir(shrinkFilesData.getRemovedFiles()));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        final R result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof RemoveAccountsDir) {
            // The RemoveAccountsDir result is not checked, so file collection always follows.
            addCommand(new CollectAllFilesOnDirectoriesRecursiveCmd(directories));
        } else if (command instanceof CollectAllFilesOnDirectoriesRecursiveCmd) {
            // A null collection result means collection failed, and onFilesCollected turns that
            // into ERROR.
            onFilesCollected((Collection<File>) result);
        } else if (command instanceof LoadAllAttachesFromDbCmd) {
            // The load command's params are the login string it was built with in loadNextLogin.
            onAttachesLoaded((String) command.getParams(), (AsyncDbHandler.CommonResponse) result);
        } else if (command instanceof CleanAttachesCmd) {
            onAttachesCleaned();
        } else if (command instanceof CleanNoMediaFilesCmd) {
            // The .nomedia clean result is not inspected; finishing that command always sets OK.
            setOkStatus();
        }
        return result;
    }

    private void onFilesCollected(Collection<File> result) {
        if (result == null) {
            setErrorStatus();
            return;
        }
        for (File file : result) {
            if (file.getName().equals(".nomedia")) {
                noMediaFiles.add(file);
            } else {
                attachFiles.add(file);
            }
        }
        // The database load is skipped entirely when no attachment file was found or there are no
        // logins. For example, an empty login list goes straight to .nomedia cleaning.
        if (attachFiles.size() != 0 && hasPendingLogins()) {
            loadNextLogin();
        } else {
            cleanNoMediaOrFinish();
        }
    }

    private void onAttachesLoaded(String login, AsyncDbHandler.CommonResponse result) {
        // A failed load for one login moves on to the next login. Only a failure on the last login
        // ends the group with ERROR, and in that case no .nomedia cleaning is queued.
        if (!result.hasException()) {
            final CleanAttachesCmd.Param cleanAttachesParam =
                    new CleanAttachesCmd.Param(new AttachDirCondition(directories),
                            (List) result.getPayload(),
                            attachFiles,
                            login,
                            maxFileSizeBytes,
                            filesLimit);
            addCommand(new CleanAttachesCmd(context, cleanAttachesParam));
        } else if (hasPendingLogins()) {
            loadNextLogin();
        } else {
            setErrorStatus();
        }
    }

    private void loadNextLogin() {
        // The guard makes this a no-op once every login has been taken.
        if (hasPendingLogins()) {
            final String login = pendingLogins.removeFirst();
            addCommand(new LoadAllAttachesFromDbCmd(context, login));
        }
    }

    private void onAttachesCleaned() {
        // Each successful clean is followed by the next login's load, so logins are processed
        // strictly one after another.
        if (hasPendingLogins()) {
            loadNextLogin();
        } else {
            cleanNoMediaOrFinish();
        }
    }

    private boolean hasPendingLogins() {
        return (pendingLogins.size() > 0);
    }

    private void cleanNoMediaFiles() {
        final CleanNoMediaFilesCmd.Param cleanNoMediaParam =
                new CleanNoMediaFilesCmd.Param(new AttachDirCondition(directories), noMediaFiles);
        addCommand(new CleanNoMediaFilesCmd(cleanNoMediaParam));
    }

    /**
     * When no .nomedia file was found, the group finishes as OK without queuing a final command.
     */
    private void cleanNoMediaOrFinish() {
        if (noMediaFiles.size() != 0) {
            cleanNoMediaFiles();
        } else {
            setOkStatus();
        }
    }

    @SuppressWarnings("unchecked")
    private void setOkStatus() {
        setResult(new CommandStatus.OK());
    }

    @SuppressWarnings("unchecked")
    private void setErrorStatus() {
        setResult(new CommandStatus.ERROR());
    }
}
