/*
 * Finds which addresses of given messages or threads are in the address book, and reports progress
 * while the database lookup runs. A factory builds the lookup, either by mail ids or by thread ids
 * in the current folder. The constructor registers the observer and adds that lookup as the only
 * step, and the lookup's payload replaces the emails set when it carries no exception. The wait on
 * the lookup first lasts one second; only if it times out are observers told to show progress, and
 * the wait then continues in the base class.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetEmailsInAddressbookBase;
import ru.pelraro.data.cmd.database.GetEmailsInAddressbookByMailIds;
import ru.pelraro.data.cmd.database.GetEmailsInAddressbookByThreadsIds;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetEmailsInAddressbookCmd")//NON-NLS
public class GetEmailsInAddressbookCmd extends AuthorizedCommandImpl implements ProgressObservable {

    private static final Log log = Log.getLog(GetEmailsInAddressbookCmd.class);
    /**
     * Copy-on-write, so notifyProgress iterates over a snapshot and observers may be added or
     * removed during a notification.
     */
    private final CopyOnWriteArrayList<ProgressListener<ProgressData>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Empty until a lookup succeeds; then replaced by the response payload rather than merged.
     */
    private Set<String> emails = new HashSet<>();

    @Override
    public void notifyObservers(Object o) {
        // The argument must be a ProgressData, otherwise the cast throws ClassCastException.
        notifyProgress((ProgressData) o);
    }

    public enum ProgressData {
        STARTED,
        NEED_SHOW_PROGRESS,
        FINISH;
    }

    /**
     * Package-private; outside code goes through the factories below. A null observer is stored
     * but skipped when notifying.
     */
    GetEmailsInAddressbookCmd(Context context, MailboxContext mailboxContext, ProgressListener<ProgressData> observer, GetEmailsInAddressbookBase getEmails) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addObserver(observer);
        addCommand(getEmails);
    }

    public static GetEmailsInAddressbookCmd createByMailIds(Context context, MailboxContext mailboxContext, ProgressListener<ProgressData> observer, String[] mailIds) {
        String login = mailboxContext.getProfile().getLogin();
        GetEmailsInAddressbookBase.Params params = new GetEmailsInAddressbookBase.Params(login, mailIds);
        GetEmailsInAddressbookBase getEmails = new GetEmailsInAddressbookByMailIds(context, params);
        return new GetEmailsInAddressbookCmd(context, mailboxContext, observer, getEmails);
    }

    public static GetEmailsInAddressbookCmd createByThreadsIds(Context context, MailboxContext mailboxContext, ProgressListener<ProgressData> observer, String[] threadsIds) {
        String login = mailboxContext.getProfile().getLogin();
        // Threads are looked up within the folder currently selected in the mailbox context.
        long folderId = mailboxContext.getFolderId();
        GetEmailsInAddressbookByThreadsIds.Params params = new GetEmailsInAddressbookByThreadsIds.Params(login, folderId, threadsIds);
        GetEmailsInAddressbookBase getEmails = new GetEmailsInAddressbookByThreadsIds(context, params);
        return new GetEmailsInAddressbookCmd(context, mailboxContext, observer, getEmails);
    }

    public Set<String> getEmails() {
        return emails;
    }

    @SuppressWarnings("unchecked")
    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);

        if (command instanceof GetEmailsInAddressbookBase) {
            AsyncDbHandler.CommonResponse<String, Set<String>> commonResponse = (AsyncDbHandler.CommonResponse<String, Set<String>>) result;
            // A null response, a null payload or an exception leaves emails as it was.
            if (commonResponse != null && hasAddressbookEmails(commonResponse)) {
                emails = (Set<String>) commonResponse.getPayload();
                log.d("in addressbook emails =" + Arrays.toString(emails.toArray()));

            }
        }
        return result;
    }

    private boolean hasAddressbookEmails(AsyncDbHandler.CommonResponse<String, Set<String>> commonResponse) {
        return commonResponse.getPayload() != null && !commonResponse.hasException();
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T getResultFromFuture(Future<T> future) {
        // Null is returned after an error or cancellation; the status set there tells callers why.
        T res = null;
        notifyProgress(ProgressData.STARTED);
        try {
            // Example: a lookup done in 300 ms gives STARTED then FINISH only; one taking 3 s
            // gives STARTED, NEED_SHOW_PROGRESS after 1 s, then FINISH once the base wait returns.
            res = future.get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            setResult(new CommandStatus.ERROR<T>(e));
            // Drops any remaining steps so nothing runs after the failure.
            removeAllCommands();
        } catch (CancellationException e) {
            e.printStackTrace();
            setResult(new CommandStatus.CANCELLED<T>());
            removeAllCommands();
        } catch (TimeoutException e) {
            notifyProgress(ProgressData.NEED_SHOW_PROGRESS);
            // No status is set here; the outcome of the remaining wait comes from the base
            // implementation.
            res = super.getResultFromFuture(future);
        }
        // Sent on every path that returns, whether success, failure or timeout, so observers can
        // hide any progress display.
        notifyProgress(ProgressData.FINISH);
        return res;
    }

    @Override
    public void addObserver(ProgressListener observer) {
        listeners.add(observer);
    }

    @Override
    public void removeObserver(ProgressListener observer) {
        listeners.remove(observer);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return listeners;
    }

    public void notifyProgress(ProgressData PROGRESS_DATA) {
        for (ProgressListener observer : listeners) {
            if (observer != null) {
                observer.updateProgress(PROGRESS_DATA);
            }
        }
    }
}
