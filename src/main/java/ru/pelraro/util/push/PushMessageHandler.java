package ru.pelraro.util.push;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ChangeFolderInPushCommand;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.InsertMailMessageFromPushCommand;
import ru.pelraro.data.cmd.database.InsertPushCommand;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.logic.content.FilterChecker;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.prefetch.PrefetcherStateListener;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.sync.PushPrefetcherEventHandler;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.remote_exec.RemoteExecutionJob;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.utils.Locator;

/**
 * What the app does with a received push message. A new-mail push that the push settings let
 * through is stored, shown in the notification bar, its letter is put into the mailbox and its
 * body prefetched; the other pushes change stored data or run a job.
 */
@LogConfig(logLevel = Level.D, logTag = "PushMessageHandler")
class PushMessageHandler implements PushMessageVisitor {

    private static final Log LOG = Log.getLog(PushMessageHandler.class);

    private final Context mContext;

    PushMessageHandler(Context context) {
        mContext = context;
    }

    /**
     * Completes when the notification bar shows the push, or when the push was filtered out.
     */
    @Override
    public Future<Void> visit(@NonNull NewMailPush push) {
        LOG.d("New mail push " + push);
        return toVoid(new NewMailPushCommand(mContext, push).execute(getArbiter()));
    }

    /**
     * The stored push of the letter follows it to its new folder and the notifications are
     * redrawn.
     */
    @Override
    public Future<Void> visit(@NonNull MovePush push) {
        LOG.d("Move push " + push);
        return toVoid(new MovePushCommand(mContext, push).execute(getArbiter()));
    }

    /**
     * The command is replayed as an intent by a job.
     */
    @Override
    public Future<Void> visit(@NonNull RemoteCommandPush push) {
        LOG.d("Remote command push " + push);
        schedule(new JobParams.Builder(new RemoteExecutionJob(createIntent(push))).setUrgent().build());
        return new AlreadyDoneObservableFuture<>(null);
    }

    @Override
    public Future<Void> visit(@NonNull UpdatePaymentMetaPushMessage push) {
        LOG.d("Payment meta push " + push);
        schedule(new JobParams.Builder(new UpdatePaymentMetaJob(push.getAccount(), push.getMessageId(), push.getThreadId(),
                push.getFolderId(), push.getMetaType(), push.getIndex(), push.getUpdatedFieldsJson()))
                .setUrgent()
                .setDataManagerRequired()
                .build());
        return new AlreadyDoneObservableFuture<>(null);
    }

    private RequestArbiter getArbiter() {
        return Locator.locate(mContext, RequestArbiter.class);
    }

    private void schedule(JobParams params) {
        Locator.from(mContext).locate(JobDispatcher.class).schedule(params);
    }

    private static <R> Future<Void> toVoid(ObservableFuture<R> future) {
        return future.map(new ObservableFuture.Mapper<R, Void>() {
            @Override
            public Void apply(R value) {
                return null;
            }
        });
    }

    private static Intent createIntent(RemoteCommandPush push) {
        Intent intent = new Intent(push.getAction());
        if (push.getPackage() != null) {
            intent.setPackage(push.getPackage());
        }
        intent.setDataAndType(push.getUri() == null ? null : Uri.parse(push.getUri()), push.getType());
        if (push.getCategory() != null) {
            intent.addCategory(push.getCategory());
        }
        if (push.getComponentPackage() != null && push.getComponentClassName() != null) {
            intent.setComponent(new ComponentName(push.getComponentPackage(), push.getComponentClassName()));
        }
        if (push.getExtras() != null) {
            for (Map.Entry<String, String> extra : push.getExtras().entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        return intent;
    }

    /**
     * Checks the push against the push settings, then stores it, redraws the account's
     * notifications, puts the letter into the mailbox and asks for its body to be prefetched.
     */
    private static class NewMailPushCommand extends CommandGroup {

        private final Context mContext;
        private final NewMailPush mPush;

        NewMailPushCommand(Context context, NewMailPush push) {
            mContext = context;
            mPush = push;
            addCommand(new LoadFiltersDbCommand(context));
        }

        @Override
        protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
            T result = super.onExecuteCommand(command, selector);
            if (command instanceof LoadFiltersDbCommand) {
                onFiltersLoaded((AsyncDbHandler.CommonResponse<?, ?>) result);
            } else if (command instanceof InsertPushCommand && DatabaseCommandBase.isSuccessful(result)) {
                addCommand(new NotificationUpdater(mContext)
                        .createUpdateCommand(mPush.getProfileId(), Collections.<NewMailPush>emptyList(), false));
                addCommand(new InsertMailMessageFromPushCommand(mContext, mPush,
                        ReferenceTableStateKeeper.getInstance(mContext).getRepoFactory()));
                requestPrefetch();
            }
            return result;
        }

        /**
         * Without loaded filters the default filters apply.
         */
        private void onFiltersLoaded(AsyncDbHandler.CommonResponse<?, ?> response) {
            FilterAccessor accessor = response == null || response.getPayload() == null
                    ? new FilterAccessor()
                    : (FilterAccessor) response.getPayload();
            if (isFilteredOut(accessor)) {
                LOG.i("Push is filtered out by the push settings: " + mPush);
            } else {
                addCommand(new InsertPushCommand(mContext, mPush));
            }
        }

        /**
         * A push is not shown when notifications are switched off, when its account is not in
         * the app, or when the folder filters (and the folders never notified about) exclude its
         * folder.
         */
        private boolean isFilteredOut(FilterAccessor accessor) {
            boolean notificationsOn = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("push", mContext.getResources().getBoolean(R.bool.push_preference_default));
            if (!notificationsOn) {
                return true;
            }
            String login = mPush.getProfileId();
            if (CommonDataManager.from(mContext).getProfileByLogin(login) == null) {
                return true;
            }
            return new FilterChecker(accessor, login).containsId(mPush.getFolderId());
        }

        /**
         * The prefetcher of the account gets the push through a sync request, only for an account
         * the system knows.
         */
        private void requestPrefetch() {
            String login = mPush.getProfileId();
            if (PrefetcherStateListener.isAccountRegistered(mContext, login)) {
                Bundle bundle = new Bundle();
                PushPrefetcherEventHandler.putPushExtras(bundle, mPush);
                PrefetcherStateListener.putEventType(PrefetcherStateListener.PrefetcherEvent.PUSH, bundle);
                CommonDataManager.from(mContext).requestSync(new Account(login, "com.my.mail"),
                        "com.my.mailbox.content", bundle);
            }
        }
    }

    /**
     * Moves the stored push of the letter and redraws the account's notifications without
     * alerting.
     */
    private static class MovePushCommand extends CommandGroup {

        private final Context mContext;
        private final MovePush mPush;

        MovePushCommand(Context context, MovePush push) {
            mContext = context;
            mPush = push;
            addCommand(new ChangeFolderInPushCommand(context, push));
        }

        @Override
        protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
            T result = super.onExecuteCommand(command, selector);
            if (command instanceof ChangeFolderInPushCommand && DatabaseCommandBase.isSuccessful(result)) {
                addCommand(new NotificationUpdater(mContext)
                        .createUpdateCommand(mPush.getProfileId(), Collections.<NewMailPush>emptyList(), true));
            }
            return result;
        }
    }
}
