/*
 * Refreshes cached user profile data for every authorized account at most once per seven-day
 * window, as a chain of sub-commands queued from onExecuteCommand. The constructor queues only the
 * account load; its result decides whether a GetUserDataCommand is queued per eligible account,
 * and each OK result queues a profile insert plus a verified-phone request. requestedLogins and
 * savedEmails grow as these steps finish, and onExecutionComplete compares their sizes to decide
 * whether to stamp a new refresh date.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.InsertUserProfileDataCommand;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.RefreshUserDataSettings;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandEmailParams;

public class RefreshUserDataCmd extends AuthorizedCommandImpl {

    /**
     * Application context taken from the constructor argument; used for every queued sub-command
     * and for the settings lookups.
     */
    private Context appContext;
    /**
     * One entry per GetUserDataCommand queued, added in the same step so its size equals the
     * number of profile requests sent.
     */
    private List<String> requestedLogins = new ArrayList<>();
    /**
     * Emails whose InsertUserProfileDataCommand reported a positive row count.
     */
    private List<String> savedEmails = new ArrayList<>();

    public RefreshUserDataCmd(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));

        appContext = context.getApplicationContext();
        // The only step queued up front; every later step is added from onExecuteCommand as
        // results arrive.
        addCommand(new LoadAccountsInMailCacheCmd(appContext));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executors) throws JSONException {
        // The sub-command runs first; its result is inspected for follow-up work and then returned
        // unchanged.
        T result = super.onExecuteCommand(command, executors);
        if (command instanceof LoadAccountsInMailCacheCmd) {
            if (result != null) {
                AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse)result;
                if (!response.hasException()) {
                    List originalAccounts = response.getItems();
                    if (originalAccounts != null) {
                        // Working copy handed to filterUnauthorized, so the response's own item
                        // list is not the one passed in.
                        List accounts = new LinkedList<>(originalAccounts);
                        RefreshUserDataSettings settings = RefreshUserDataSettings.getInstance(appContext);
                        // refresh only when the last refresh is older than seven days
                        if (settings.getRefreshDate().before(new Date(System.currentTimeMillis() - 604800000L))) {
                            MailboxProfile.filterUnauthorized(appContext, accounts);
                            for (Object profile : accounts) {
                                MailboxContext mailboxContext = new BaseMailboxContext((MailboxProfile) profile);
                                // Accounts without the feature are skipped before their login is
                                // recorded, so they never count toward completion.
                                if (!mailboxContext.hasFeature(MailFeature.REFRESH_USER_DATA)) {
                                    continue;
                                }
                                requestedLogins.add(((MailboxProfile) profile).getLogin());
                                addCommand(new GetUserDataCommand(appContext, new GetUserDataCommand.Params(mailboxContext)));
                            }
                        }
                    }
                }
            }
        } else if (command instanceof GetUserDataCommand) {
            if (result != null) {
                // Non-OK statuses queue no insert, so savedEmails falls short and the refresh date
                // is not advanced.
                if ((result instanceof CommandStatus.OK)) {
                    saveUserProfile((GetUserDataCommand.Result) ((CommandStatus.OK) result).getData());
                    // Queued for the same mailbox right after the insert; its result is not
                    // examined in this class.
                    requestVerifiedPhone(((GetUserDataCommand) command).getParams().getMailboxContext());
                }
            }
        } else if (command instanceof InsertUserProfileDataCommand) {
            if (result != null) {
                // A count of zero is treated as not saved, leaving the email out of savedEmails.
                if (((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
                    UserProfileData data = ((InsertUserProfileDataCommand) command).getParams();
                    savedEmails.add(data.getEmail());
                }
            }
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        // Only sizes are compared: one account that fails at any step keeps the old date, so the
        // whole refresh runs again on the next execution.
        if (requestedLogins.size() > 0 && requestedLogins.size() == savedEmails.size()) {
            RefreshUserDataSettings settings = RefreshUserDataSettings.getInstance(appContext);
            settings.setRefreshDate(new Date());
        }
    }

    /**
     * Maps the server result onto UserProfileData, sets the avatar URL separately, and queues the
     * insert whose count is checked in onExecuteCommand.
     */
    private void saveUserProfile(GetUserDataCommand.Result result) {
        UserProfileData data = new UserProfileData(result.getEmail(), result.getFirstName(), result.getLastName(), result.getBirthday(), null, false);
        data.setAvatar(result.getAvatarUrl());
        addCommand(new InsertUserProfileDataCommand(appContext, data));
    }

    private void requestVerifiedPhone(MailboxContext mailboxContext) {
        addCommand(new GetUserVerifiedPhone(appContext, new ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext))));
    }
}
