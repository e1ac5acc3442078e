package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ContactManager")
public class ContactManager {

    private static final Log log = Log.getLog(ContactManager.class);

    /**
     * Returns the SOURCE_ID values of every raw contact of the account, read as longs. A null
     * cursor yields an empty list.
     */
    private static List<Long> queryRawContactIds(ContentResolver resolver, String accountType, String accountName) {
        List<Long> result = new ArrayList<>();
        Uri.Builder builder =
                RawContacts.CONTENT_URI
                        .buildUpon()
                        .appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName)
                        .appendQueryParameter(
                                RawContacts.ACCOUNT_TYPE, accountType);
        Cursor c = resolver.query(builder.build(),
                new String[]{RawContacts.SOURCE_ID},
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    result.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Brings the contacts of the account stored in the Contacts Provider in line
     * with {@code mContacts}: stored contacts absent from the list are deleted,
     * the others are updated or inserted.
     *
     * @param context   the context used to reach the Contacts Provider
     * @param mContacts the contacts to store
     */
    public static synchronized void syncContacts(Context context, String accountName, List<RawContact> mContacts, long groupId) {
        log.v("SyncContacts");

        if (!deleteMissingContacts(context, accountName, mContacts)) {
            return;
        }

        upsertContacts(context, accountName, mContacts, groupId);
    }

    /**
     * Deletes all contacts of the account stored in the Contacts Provider that
     * are not in {@code mContacts}. Stored contacts without a local id are skipped.
     *
     * @param context the context used to reach the Contacts Provider
     * @return true if all batches were applied without an exception
     */
    private static boolean deleteMissingContacts(Context context, String accountName, List<RawContact> mContacts) {
        // Deletes are queued and applied in batches. Once a batch holds more than 100 operations
        // it runs at once, and the first failing batch stops the pass with false.
        ContentResolver resolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(resolver);

        // Only raw contacts of the "com.my.mail" account type with this account name are looked
        // at.
        List<Long> remoteIds = queryRawContactIds(resolver, "com.my.mail", accountName);
        for (Long remoteId : remoteIds) {
            // Delete stored contacts that are absent from the new list
            if (containsContact(mContacts, remoteId)) {
                // containsContact returns true when the id is absent from the new list, so this
                // branch handles contacts to delete. A stored contact with no local row, where the
                // id is 0, is skipped.
                long localId = findUserIdBySourceId(resolver, accountName, remoteId);
                if (localId != 0) {
                    deleteRawContact(context, localId, batchOperation);
                } else {
                    continue;
                }
                if (batchOperation.getOperationCount() > 100) {
                    if (batchOperation.execute().hasException()) {
                        return false;
                    }
                }
            }
        }
        BatchOperation.Result batchResult = batchOperation.execute();
        return !batchResult.hasException();
    }

    /**
     * Updates all contacts stored in the Contacts Provider that are also in
     * {@code mContacts}. If a contact is not found in local storage, that
     * contact is added.
     *
     * @param context the context used to reach the Contacts Provider
     * @return true if all batches were applied without an exception
     */
    private static boolean upsertContacts(Context context, String accountName, List<RawContact> mContacts, long groupId) {
        ContentResolver resolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(resolver);
        // Each contact either updates its existing raw contact, found by source id, or queues a
        // full insert. Batches run after 100 operations, as in deleteMissingContacts. The return
        // value is ignored by syncContacts.
        for (RawContact rawContact : mContacts) {
            long localId = findUserIdBySourceId(resolver, accountName, rawContact.getSourceId());
            if (localId != 0) {
                updateContact(context, resolver, rawContact, false, true, true, true, localId, batchOperation);
            } else {
                insertContact(context, accountName, rawContact, groupId, true, batchOperation);
            }
            if (batchOperation.getOperationCount() > 100) {
                BatchOperation.Result batchResult = batchOperation.execute();
                if (batchResult.hasException()) {
                    return false;
                }
            }
        }
        BatchOperation.Result batchResult = batchOperation.execute();
        return !batchResult.hasException();
    }

    /**
     * Returns true if no contact in the list has the specified source id.
     *
     * @param mContacts the list of contacts
     * @param remoteId  the id to search for in the list
     * @return false if the source id is found in mContacts, otherwise true
     */
    private static boolean containsContact(List<RawContact> mContacts, Long remoteId) {
        for (RawContact c : mContacts) {
            // The comparison uses ==, and with the boxed Long parameter its result depends on how
            // getSourceId is typed.
            if (c.getSourceId() == remoteId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a single contact to the platform contacts provider.
     *
     * @param rawContact     the rawContact to be added
     * @param batchOperation allow us to batch together multiple operations
     *                       into a single provider call
     */
    public static void insertContact(Context context, String accountName, RawContact rawContact, long groupId, boolean isSyncOperation, BatchOperation batchOperation) {
        // The raw contact insert is queued first, and every following data insert refers back to
        // its index in the batch.
        ContactOperations contactOp = ContactOperations.forRawContactInsert(context, rawContact.getSourceId(), accountName, isSyncOperation, batchOperation);
        contactOp
                .withName(rawContact.getDisplayName(), rawContact.getFirstName(), rawContact.getLastName())
                .withEmail(rawContact.getEmail())
                .withGroupMembership(groupId)
                .withNickname(rawContact.getNickname());

        // Phones are queued after the name, email, group and nickname rows.
        for (RawContact.RawContactPhone phone : rawContact.getPhones()) {
            contactOp.withPhone(phone.getNumber(), phone.getType());
        }
    }

    /**
     * Updates a contact in the platform contacts provider. Existing phones are
     * replaced by the contact's phones; email and nickname are added if missing.
     *
     * @param resolver       the ContentResolver to use
     * @param rawContact     the contact data to store
     * @param forceAllFields whether the source id of the raw contact is written too
     * @param localId        the local id of the raw contact to update
     */
    public static void updateContact(Context context, ContentResolver resolver, RawContact rawContact, boolean forceAllFields,
                                     boolean forceEmail, boolean forcePhone, boolean isSyncOperation, long localId,
                                     BatchOperation batchOperation) {
        Uri uri;
        String[] projection;

        projection = DataQuery.projection;
        uri = DataQuery.contentUri;

        // Reads all data rows of the raw contact. The column indexes used below follow
        // DataQuery.projection: 0 id, 2 mimetype, 3 data1, 4 data2, 5 data3.
        Cursor c = resolver.query(uri, projection, Data.RAW_CONTACT_ID + "=?",
                new String[]{String.valueOf(localId)}, null);

        ContactOperations contactOp = ContactOperations.forRawContactUpdate(context, localId, isSyncOperation, batchOperation);
        boolean foundEmail = false, foundNickname = false;
        try {
            // The cursor is not checked for null before it is used here.
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String mimeType = c.getString(2);
                Uri existingUri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    // For a name row, data1 is the display name, data2 the given name and data3
                    // the family name.
                    contactOp.updateName(existingUri, c.getString(4), c.getString(5), c.getString(3),
                            rawContact.getFirstName(), rawContact.getLastName(), rawContact.getDisplayName());
                } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {

                    int type = c.getInt(4);

                    log.d("phone type = " + type);
                    // Every stored phone row is deleted; the contact's phones are inserted again
                    // after the loop.
                    contactOp.delete(existingUri);

                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    foundEmail = true;
                    // Only the email row is rewritten, and only when its address differs.
                    contactOp.updateEmail(rawContact.getEmail(), c.getString(3), existingUri);

                } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                    // photos are left unchanged
                } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                    // Existing nicknames are kept as they are; one is added only when none was
                    // found.
                    foundNickname = true;
                }
            }
        } finally {
            c.close();
        }
        for (RawContact.RawContactPhone phone : rawContact.getPhones()) {
            contactOp.withPhone(phone.getNumber(), phone.getType());
        }
        if (!foundEmail) {
            contactOp.withEmail(rawContact.getEmail());
        }
        if (!foundNickname) {
            contactOp.withNickname(rawContact.getNickname());
        }

        if (forceAllFields) {
            Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, localId);
            contactOp.updateSourceId(rawContact.getSourceId(), rawContactUri);
        }
    }

    /**
     * Inserts a Settings row for the account that sets whether its ungrouped contacts are visible
     * (1 shown, 0 hidden).
     */
    public static void setUngroupedVisible(Context context, Account account, boolean value) {
        ContentValues values = new ContentValues();

        values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.Settings.ACCOUNT_TYPE, "com.my.mail");
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, value ? 1 : 0);
        context.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
    }


    /**
     * Deletes a rawContact from the platform contacts provider.
     *
     * @param localId        the local id of the raw contact to delete
     * @param batchOperation allows us batch together multiple operations
     */
    private static void deleteRawContact(Context context, long localId, BatchOperation batchOperation) {
        Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, localId);
        // The delete is queued as a sync adapter call with yield allowed.
        batchOperation.addOperation(ContactOperations.newDeleteBuilder(rawContactUri, true, true).build());
    }

    /**
     * Finds the local platform id of a rawContact by its source id.
     *
     * @param resolver the ContentResolver to use
     * @param accountName the account whose rawContacts are searched
     * @param sourceId the rawContact's source id
     * @return the rawContact's local id, or 0 if it is not found
     */
    private static long findUserIdBySourceId(ContentResolver resolver, String accountName, long sourceId) {
        long id = 0;
        Cursor c = resolver.query(UserIdQuery.contentUri, UserIdQuery.projection,
                RawContacts.ACCOUNT_TYPE + "='" + "com.my.mail" + "' AND " + RawContacts.ACCOUNT_NAME + "=? AND "
                        + RawContacts.SOURCE_ID + "=?",
                new String[]{accountName, String.valueOf(sourceId)},
                null);
        try {
            if ((c != null) && c.moveToFirst()) {
                id = c.getLong(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return id;
    }

    /**
     * Returns whether a client for the contacts authority could be acquired. The client is
     * released at once; on API 24 and later close is used, before that release.
     */
    public static boolean isContactProviderAvailable(Context context) {
        ContentProviderClient contentProviderClient = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentProviderClient = contentResolver.acquireContentProviderClient(android.provider.ContactsContract.AUTHORITY);
        } finally {
            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    contentProviderClient.release();
                }
            }
        }

        // The reference stays non-null after close, so this still reports whether a client was
        // acquired.
        return contentProviderClient != null;
    }

    /**
     * Deletes every raw contact of the account as a sync adapter.
     */
    public static void deleteAccountContacts(Context context, Account account) {
        Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.my.mail")
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
        context.getContentResolver().delete(rawContactUri, null, null);
    }

    /**
     * Deletes the Settings rows that setUngroupedVisible writes for this account.
     */
    public static void deleteAccountSettings(Context context, Account account) {
        context.getContentResolver().delete(ContactsContract.Settings.CONTENT_URI,
                ContactsContract.Settings.ACCOUNT_NAME + " = ?" + " AND " + ContactsContract.Settings.ACCOUNT_TYPE + " = ?",
                new String[]{account.name, "com.my.mail"});
    }

    private static final class DirtyQuery {
        public static final String[] projection = new String[]{
                RawContacts._ID,
                RawContacts.SOURCE_ID,
                RawContacts.DIRTY,
                RawContacts.DELETED,
                RawContacts.VERSION
        };

        public static final Uri contentUri = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }

    private static final class DataQuery {
        public static final String[] projection = new String[]{
                Data._ID,
                RawContacts.SOURCE_ID,
                Data.MIMETYPE,
                Data.DATA1,
                Data.DATA2,
                Data.DATA3,
                Data.DATA15,
                Data.SYNC1};

        public static final Uri contentUri = Data.CONTENT_URI;
    }

    private static final class UserIdQuery {
        public static final String[] projection =
                new String[]{RawContacts._ID, RawContacts.CONTACT_ID};

        public static final Uri contentUri = RawContacts.CONTENT_URI;
    }
}
