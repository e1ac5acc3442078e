/*
 * Syncs push-notification settings for a list of mailbox profiles with the server by queuing
 * sub-commands, each added in onExecuteCommand from the result of the one before. Profiles without
 * MailFeature.httpOnlyFeatureI are committed and marked synced at once. The rest are marked
 * unsynced and their push filters are loaded. If the push token changed, the old token is
 * unsubscribed before new subscribe settings are built and sent. The send result then decides
 * whether filters are committed or rolled back and how each profile's sync status ends up.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.UpdateAccountSyncStatus;
import ru.pelraro.data.cmd.database.pushfilters.CommitPushFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.CommitPushFiltersForProfilesDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.RollbackPushFiltersDbCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.CollectionToIdsTransformer;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.MultiAccountSettings;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.UnsubscribePushSettings;

@LogConfig(logTag = "SendPushSettingsCmd", logLevel = Level.D)
public class SendPushSettingsCmd extends DependentStatusCmd {

    private static final Log log = Log.getLog(SendPushSettingsCmd.class);
    /**
     * Holds only the profiles that support the feature, or an empty list when none do; it is never
     * null after construction.
     */
    private final List<MailboxProfile> mailboxProfiles;
    /**
     * Set only when LoadFiltersDbCommand finishes; building subscribe settings and committing or
     * reading the last action id rely on that command having run first.
     */
    private FilterAccessor filterAccessor;

    public SendPushSettingsCmd(Context context, MailboxContext mailboxContext, List<MailboxProfile> mailboxProfiles) {
        super(context, SendPushSettingsCommand.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        // select keeps the supported profiles in input order and subtract gives the rest, e.g.
        // profiles A, B, C where only B lacks the feature give [A, C] and [B].
        List<MailboxProfile> notificationSupportedProfiles = ListUtils.select(mailboxProfiles, new IsNotificationsSuppportedPredicate());
        List<MailboxProfile> notSupportedProfiles = ListUtils.subtract(mailboxProfiles, notificationSupportedProfiles);
        if (notSupportedProfiles.size() > 0) {
            Collection<String> syncedIds = CollectionUtils.collect(notSupportedProfiles, new CollectionToIdsTransformer());
            // Unsupported profiles get no server call: their filter actions are committed and they
            // are marked synced (true) right away.
            addCommand(new CommitPushFiltersForProfilesDbCommand(getContext(), new CommitPushFiltersForProfilesDbCommand.Params(syncedIds)));
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.Params(syncedIds, true)));
        }

        if (notificationSupportedProfiles.size() > 0) {
            this.mailboxProfiles = notificationSupportedProfiles;
            Collection<String> profileIds = CollectionUtils.collect(this.mailboxProfiles, new CollectionToIdsTransformer());
            // Supported profiles stay unsynced (false) until a send succeeds; queuing
            // LoadFiltersDbCommand starts the rest of the chain, so with no supported profiles
            // nothing is sent.
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.Params(profileIds, false)));
            addCommand(new LoadFiltersDbCommand(getContext()));
        } else {
            this.mailboxProfiles = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector selector) throws JSONException {
        // The sub-command runs first; each branch below only queues the next step from its result,
        // giving the chain: load filters, optional unsubscribe of the old token, build subscribe
        // settings, send.
        R result = super.onExecuteCommand(command, selector);
        if (command instanceof LoadFiltersDbCommand) {
            handleFilterLoaded((AsyncDbHandler.CommonResponse) result);
        } else if (command instanceof CreateSubscribePushSettingsCmd) {
            /**
             * subscribe settings are ready, send them
             */
            addSendPushSettingsCommand((MultiAccountSettings) result);
        } else if (command instanceof CreateUnsubscribePushSettingCmd) {
            /**
             * unsubscribe settings for the old token are ready, unsubscribe by it
             */
            addUnsubscribeByTokenCommand((UnsubscribePushSettings) result);
        } else if (command instanceof UnsubscribeByTokenCommand) {
            /**
             * after unsubscribe call now do subscribe for new token
             */
            addSubscribePushSettingsCommand();
        } else if (command instanceof SendPushSettingsCommand) {
            // The status logged is the command's result; handleSendPushSettingsResult reads it
            // again from the command itself.
            log.d("SendPushSettingsCommand completed; Status: " + result);
            handleSendPushSettingsResult((SendPushSettingsCommand) command);
        }
        return result;
    }

    private void addUnsubscribeByTokenCommand(UnsubscribePushSettings unsubscribePushSettings) {
        addCommand(new UnsubscribeByTokenCommand(getContext(), unsubscribePushSettings));
    }

    private void addSubscribePushSettingsCommand() {
        // The token and the push-enabled setting are read at call time, both on the direct path
        // and after UnsubscribeByTokenCommand completes.
        String currentToken = ((MailApplication)getContext().getApplicationContext()).getPushTransport().getToken();
        boolean notificationsOn = BaseSettingsActivity.isPushEnabled(getContext());
        CreateSubscribePushSettingsCmd.Params params =
                new CreateSubscribePushSettingsCmd.Params(notificationsOn, currentToken, mailboxProfiles, filterAccessor, getLogin(), getFolderState());
        addCommand(new CreateSubscribePushSettingsCmd(getContext(), params));
    }

    private void addSendPushSettingsCommand(final MultiAccountSettings multiAccountSettings) {
        addCommand(new SendPushSettingsCommand(getContext(), multiAccountSettings));
    }

    @Override
    protected void onCommandStatus(CommandStatus<?> status) {
        String statusName;
        // A null status is reported as the text "null" instead of failing on getClass().
        if(status == null) {
            statusName = "null";
        } else {
            statusName = status.getClass().getSimpleName();
        }
        sendAuthAnalytics(statusName);
        super.onCommandStatus(status);
    }

    @Analytics
    private void sendAuthAnalytics(@Analytics.Param String status) {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("status", String.valueOf(status));
        // No analytics event is logged when the command runs with a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("SendPushSettingsCmdAuth_Event", map);
        }
    }

    private void handleFilterLoaded(AsyncDbHandler.CommonResponse loadFilterResponse) {
        // The payload is cast to FilterAccessor, so a payload of any other type fails here.
        filterAccessor = (FilterAccessor) loadFilterResponse.getPayload();
        PushMessagesTransport pushMessagesTransport = ((MailApplication)getContext().getApplicationContext()).getPushTransport();
        String oldToken = pushMessagesTransport.getExpiredToken();
        String currentToken = pushMessagesTransport.getToken();

        // Unsubscribe is needed only when both tokens are present and differ: an expired "a" with
        // a current "b" takes the else branch, while an empty expired token or equal tokens go
        // straight to subscribe.
        if (TextUtils.isEmpty(currentToken)
                || TextUtils.isEmpty(oldToken)
                || currentToken.equals(oldToken)) {
            addSubscribePushSettingsCommand();
        } else {
            boolean notificationsOn = BaseSettingsActivity.isPushEnabled(getContext());
            CreateSubscribePushSettingsCmd.Params params =
                    new CreateSubscribePushSettingsCmd.Params(notificationsOn, currentToken, mailboxProfiles, filterAccessor, getLogin(), getFolderState());
            // Unsubscribe settings are built from the same params as subscribe; their result
            // queues UnsubscribeByTokenCommand, whose completion then queues the subscribe step.
            addCommand(new CreateUnsubscribePushSettingCmd(getContext(), params));
        }
    }

    private void handleSendPushSettingsResult(final SendPushSettingsCommand command) {
        Collection<String> profileIds = CollectionUtils.collect(mailboxProfiles, new CollectionToIdsTransformer());
        CommandStatus sendStatus = (CommandStatus) command.getResult();
        // On success the commands still queued are dropped, the profiles are marked synced and
        // filters are committed up to the accessor's last action id.
        if (ServerCommandBase.statusOK(sendStatus)) {
            removeAllCommands();
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.Params(profileIds, true)));
            addCommand(new CommitPushFiltersDbCommand(getContext(), filterAccessor.getLastActionId()));
        } else if (sendStatus instanceof NetworkCommandStatus.NO_AUTH_MULTIPLE) {
            List<NoAuthInfo> noAuthInfos = ((NetworkCommandStatus.NO_AUTH_MULTIPLE)sendStatus).getNoAuthInfos();
            Collection<String> authIds = CollectionUtils.collect(noAuthInfos, new IdFromNoAuthInfoTransformer());
            if (authIds == null || authIds.isEmpty()) {
                CommitPushFiltersForProfilesDbCommand.Params commitParams = new CommitPushFiltersForProfilesDbCommand.Params(filterAccessor.getLastActionId(), profileIds);
                addCommand(new CommitPushFiltersForProfilesDbCommand(getContext(), commitParams));
                addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.Params(profileIds, true)));
            } else {
                // at least one account needs authorization, keep the profiles unsynced
                addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.Params(profileIds, false)));
            }
        } else if (SyncMailItemsCommand.isCommandFailed(command)) {
            // A failed command queues no rollback; it only leaves the profiles unsynced.
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.Params(profileIds, false)));
        } else {
            // Any other status rolls back the pending filter changes and leaves the profiles
            // unsynced.
            addCommand(new RollbackPushFiltersDbCommand<>(getContext()));
            addCommand(new UpdateAccountSyncStatus(getContext(), new UpdateAccountSyncStatus.Params(profileIds, false)));
        }
    }

    /**
     * Decides which profiles take part in the server call.
     */
    private static class IsNotificationsSuppportedPredicate implements Predicate<MailboxProfile> {

        @Override
        public boolean evaluate(MailboxProfile profile) {
            return isNotificationsSupported(profile);
        }

        public boolean isNotificationsSupported(final MailboxProfile profile) {
            // A BaseMailboxContext is built for each profile only to check for
            // MailFeature.httpOnlyFeatureI.
            return new BaseMailboxContext(profile).hasFeature(MailFeature.httpOnlyFeatureI);
        }

    }

    /**
     * Maps each no-auth entry to its email; the result is used only to test whether any entry is
     * present.
     */
    private static class IdFromNoAuthInfoTransformer implements Transformer<NoAuthInfo, String> {

        @Override
        public String transform(NoAuthInfo noAuthInfo) {
            return getId(noAuthInfo);
        }

        public String getId(final NoAuthInfo noAuthInfo) {
            return noAuthInfo.getEmail();
        }
    }
}
