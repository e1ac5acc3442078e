/*
 * A sync adapter that, for accounts with a given feature, fetches the server address book and
 * spreads it to local data. syncAddressBook builds a minimal profile from the account name and
 * stored type and skips unauthorized logins. It then runs the fetch inside a DependentStatusCmd on
 * the request arbiter and blocks for the result. A successful result with contacts is merged into
 * local contacts and reported to analytics. After that, app shortcuts are refreshed and a
 * contacts-provider sync is requested if permissions allow. All of this runs synchronously on the
 * sync thread.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.account_manager.GetContactsCmd;
import ru.pelraro.data.cmd.server.AddressBookFetchV2;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.util.ShortcutUpdater;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "SyncAdapter")
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final Log log = Log.getLog(SyncAdapter.class);

    private final AccountManagerWrapper accountManager;
    private final Context context;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        log.d("Created SyncAdapter");
        this.context = context;
        accountManager = Authenticator.getAccountManagerWrapper(this.context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        log.d("onPerformSync: account=" + account.name);
        // Accounts without the feature finish the sync with no work done.
        boolean hasFeature = CommonDataManager.getInstance(context).checkFeatureForLogin(account.name, MailFeature.httpOnlyFeatureH);
        if (hasFeature) {
            syncAddressBook(account);
        }

    }

    private void syncAddressBook(final Account account) {
        MailboxProfile profile = new MailboxProfile(account.name, null);
        // The account type is kept in the auth token slot named "type"; a null or empty value
        // falls back to the default type.
        final String serializedType = accountManager.peekAuthToken(account, "type");
        profile.setType(TextUtils.isEmpty(serializedType) ? Authenticator.Type.getDefaultType() : Authenticator.Type.valueOf(serializedType));
        MailboxContext mailboxContext = new BaseMailboxContext(profile);
        // Unauthorized logins stop here, before any request is built.
        if (MailboxProfile.isUnauthorized(mailboxContext.getProfile().getLogin(), accountManager)) {
            return;
        }

        RequestArbiter requestArbiter = Locator.locate(getContext(), RequestArbiter.class);

        try {
            AddressBookFetchV2 addressBookCommand = new AddressBookFetchV2(context,
                    new ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)));
            // The dependent command wraps the fetch, and the wrapper is what gets executed, so the
            // fetch runs under its handling.
            DependentStatusCmd command = new DependentStatusCmd(getContext(), AddressBookFetchV2.class,
                    MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            command.addCommand(addressBookCommand);

            Object commandResult = command.execute(requestArbiter).get();
            // A non-OK status, missing data or null contacts ends the sync silently. Otherwise the
            // steps run in order: merge and report, then shortcuts, then contacts sync. An
            // ExecutionException from updateShortcuts therefore skips requestContactsSync.
            if (ServerCommandBase.statusOK(commandResult)) {
                CommandStatus addressBookStatus = (CommandStatus) commandResult;
                if (null != addressBookStatus.getData()
                        && ((AddressBookFetchV2.Result) (addressBookStatus.getData())).getContacts() != null) {
                    AddressBookFetchV2.Result result = (AddressBookFetchV2.Result) addressBookStatus.getData();
                    reportAddressBook(result.getContacts(), account);
                    updateShortcuts(requestArbiter);
                    requestContactsSync();
                }
            }
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private void requestContactsSync() {
        // Both read and write contacts permissions are required; missing either skips the request.
        if (!Permission.READ_CONTACTS.isGranted(getContext()) || !Permission.WRITE_CONTACTS.isGranted(getContext())) {
            return;
        }
        // Requests a sync of the Android contacts provider authority for the current account.
        CommonDataManager.getInstance(getContext()).requestCurrentAccountSync("com.android.contacts");
    }

    private void updateShortcuts(RequestArbiter requestArbiter) throws InterruptedException, ExecutionException {
        // Blocks on the contacts command and passes its list straight to ShortcutUpdater.
        GetContactsCmd contactsCommand = new GetContactsCmd(context, new GetContactsCmd.Params(3, true));
        List<Contact> contacts = (List) contactsCommand.execute(requestArbiter).get();
        Locator.from(context).locate(ShortcutUpdater.class).updateShortcuts(contacts);
    }

    @Analytics
    private void reportAddressBook(@Analytics.Param List<Contact> contactList, final Account account) {
        log.d("loadAddressBook mLoadedContactsList.size =" + contactList.size());
        // Merges the fetched contacts under this account's name, then logs the count.
        new MergeContacsLocal(context, account.name, contactList).mergeContacts();
        reportLocalContactCount(getContext(), contactList);
    }

    private void reportLocalContactCount(Context context, List<Contact> contactList) {
        Map<String, String> params = new LinkedHashMap<>();
        // The "size" parameter is the evaluator's formatting of the contact count. The event is
        // logged only when the context is not a DummyContext and abort() returns false.
        AddressBookFragment.ContactsEvaluator contactsEvaluator = new AddressBookFragment.ContactsEvaluator("50");
        params.put("size", String.valueOf(contactsEvaluator.formatDuration(contactList.size())));
        boolean isTest = contactsEvaluator.abort();
        if (!(context instanceof DummyContext) && !isTest) {
            AnalyticsLogger.getEventLogger(context).logEvent("Addr_Book_Local_State", params);
        }
    }
}
