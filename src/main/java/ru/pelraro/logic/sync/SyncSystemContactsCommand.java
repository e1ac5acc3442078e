/*
 * Copies mail contacts into the system contact store for the accounts of type "com.my.mail". The
 * run needs an account in the params bundle, both contact permissions and an available contact
 * provider. After that, a login feature check decides whether any work is done. Depending on the
 * contacts sync setting, each account either gets its contacts loaded from the app's provider,
 * mapped to RawContacts and synced, or has its system contacts and settings deleted. A per-account
 * sync marker in the account user data records whether a merge has happened, which controls the
 * first-sync visibility setting.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.BaseRequestImpl;

@LogConfig(
        logLevel = Level.D,
        logTag = "SyncSystemContactsCommand"
)
public class SyncSystemContactsCommand extends Command {
    private static final Log log = Log.getLog(SyncSystemContactsCommand.class);
    private final Context context;

    @Override
    @Nullable
    protected Object onExecute(ExecutorSelector executorSelector) {
        return runSync(executorSelector);
    }

    public SyncSystemContactsCommand(Context context, Bundle params) {
        super(params);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // Runs on the default executor from the selector.
        return executorSelector.getDefaultExecutor();
    }

    @Nullable
    protected CommandStatus<?> runSync(ExecutorSelector executorSelector) {
        // The task id is only logged. It does not affect the run.
        log.d("Syncing contacts task with ID " + ((Bundle) getParams()).getInt("bundle_id"));
        Account account = ((Bundle) getParams()).getParcelable("bundle_account");
        // A missing account throws, so the caller sees an exception and not a status.
        if (account == null) {
            log.e("Exiting with exception");
            throw new IllegalArgumentException("task cannot be executed without account");
        } else if (Permission.READ_CONTACTS.isGranted(context)
                && Permission.WRITE_CONTACTS.isGranted(context)) {
            // Missing permissions and an unavailable provider both fall through to OK. Only a
            // failed syncAccountContacts yields ERROR.
            if (!ContactManager.isContactProviderAvailable(context)) {
                log.e("Contact provider is not accessible. Exiting with RESULT_FAILURE");
            } else if (!syncAccountContacts(account)) {
                return new CommandStatus.ERROR<>();
            }
        } else {
            log.e("Exiting contacts sync with RESULT_RESCHEDULE");
        }
        return new CommandStatus.OK<>();
    }

    private boolean syncAccountContacts(Account account) {
        final CommonDataManager ds = CommonDataManager.getInstance(context);
        // If the feature is off for this login, nothing is synced and the method reports success.
        if (ds.checkFeatureForLogin(account.name, MailFeature.httpOnlyFeatureH)) {

            BaseRequestImpl<Boolean, Context> syncHandler =
                    new BaseRequestImpl<Boolean, Context>(context) {
                        @Override
                        protected Boolean executeWith(Context context) {
                            // The setting is read at run time. Every account of the type is
                            // processed, not only the one in the params.
                            syncAllAccounts(BaseSettingsActivity.isContactsSyncEnabled(context));
                            log.e("Exiting contacts sync with RESULT_SUCCESS");
                            return true;
                        }
                    };

            // onErrorReturn2(false) makes a failure inside executeWith yield false, which runSync
            // turns into ERROR.
            return syncHandler
                    .onErrorReturn2(false)
                    .execute();
        }
        return true;
    }

    private void syncAllAccounts(boolean merge) {
        for (Account account : Authenticator.getAccountManagerWrapper(context.getApplicationContext())
                .getAccountsByType("com.my.mail")) {
            if (merge) {
                mergeContacts(account, loadContacts(account.name));
            } else {
                ContactManager.deleteAccountContacts(context, account);
                ContactManager.deleteAccountSettings(context, account);
                setSyncMarker(account, 0);
            }
        }
    }

    private void mergeContacts(Account account, List<Contact> contacts) {
        log.d("mergeContacts()");
        // A missing or empty marker reads as 0, so an account that has never merged makes
        // ungrouped contacts visible once.
        boolean isFirstSync = getSyncMarker(account) == 0;
        if (isFirstSync) {
            ContactManager.setUngroupedVisible(context, account, true);
        }
        // The marker is set to 1 only after syncContacts returns. If the sync throws, the account
        // is still treated as first-sync next time.
        ContactManager.syncContacts(context, account.name, toRawContacts(account.name, contacts), 0);
        setSyncMarker(account, 1L);
    }

    private List<RawContact> toRawContacts(String account, List<Contact> contacts) {
        List<RawContact> rawContacts = new ArrayList<>();
        for (Contact contact : contacts) {
            // The id is the int hash of account plus email, widened to long. The same pair always
            // gives the same id. Different pairs can collide: account "a" with email "b" hashes
            // the same as account "ab" with an empty email. A null email is concatenated as
            // "null".
            final long sourceId = (account + contact.getEmail()).hashCode();
            String avatarUrl = AvatarUrlCreator.create(context, contact.getEmail(),
                    contact.getName(), AvatarUrlCreator.AvatarSize.IMAGE_SIZE_90x90.getSize());
            final List<RawContact.RawContactPhone> phones = new ArrayList<>();
            for (Phone phone : contact.getPhones()) {
                phones.add(new RawContact.RawContactPhone(phone.getPhoneNumber(), phone.getType()));
            }
            RawContact rawContact = RawContact.create(null, contact.getName(), contact.getLastName(),
                    contact.getNick(), contact.getEmail(), avatarUrl, sourceId, phones);
            rawContacts.add(rawContact);
        }
        return rawContacts;
    }

    private List<Contact> loadContacts(String account) {
        final String[] CONTACT_PROJECTION = new String[]{
                BaseColumns._ID, "email", "name",
                "lastname", "display_name", "priority", "account"};
        // Filters the app's contact provider by account name. A null cursor yields an empty list.
        Cursor cursor = context.getContentResolver().query(Contact.CONTENT_URI, CONTACT_PROJECTION,
                "account = ?", new String[]{account}, null);
        List<Contact> result = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(contactFromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    private static Contact contactFromCursor(Cursor cursor) {
        // Each looked-up column is in the query projection, so getColumnIndex finds it. _ID is
        // queried but not read.
        String email = cursor
                .getString(cursor.getColumnIndex("email"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String lastName = cursor
                .getString(cursor.getColumnIndex("lastname"));
        String displayName = cursor.getString(cursor
                .getColumnIndex("display_name"));
        int priority = cursor.getInt(cursor
                .getColumnIndex("priority"));
        String account = cursor.getString(cursor.getColumnIndex("account"));
        return new Contact(email, name, lastName, displayName,
                priority, account);
    }

    private long getSyncMarker(Account account) {
        String syncMarker = Authenticator.getAccountManagerWrapper(context).getUserData(account, "ru.pelraro.android.sync.marker");
        // A null or empty value gives 0. Any other value must be a valid long, otherwise parseLong
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(syncMarker)) {
            return Long.parseLong(syncMarker);
        } else {
            return 0;
        }
    }

    private void setSyncMarker(Account account, long syncMarker) {
        Authenticator.getAccountManagerWrapper(context).setUserData(account, "ru.pelraro.android.sync.marker",
                Long.toString(syncMarker));
    }
}
