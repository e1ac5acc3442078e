package ru.pelraro.logic.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

/**
 * Builds the ContentProviderOperations for one raw contact and queues them on a shared
 * BatchOperation. The values field is reused and cleared by each builder method.
 */
class ContactOperations {
    private final BatchOperation batch;
    private final ContentValues values;
    private int backReferenceIndex;
    private boolean isRawContactInsert;
    private boolean isSyncAdapter;
    private long rawContactId;
    private boolean yieldAllowed;

    public static ContactOperations forRawContactInsert(Context context, long sourceId, String accountName, boolean isSyncOperation, BatchOperation batchOperation) {
        return new ContactOperations(context, sourceId, accountName, isSyncOperation, batchOperation);
    }

    public static ContactOperations forRawContactUpdate(Context context, long rawContactId, boolean isSyncOperation, BatchOperation batchOperation) {
        return new ContactOperations(context, rawContactId, isSyncOperation, batchOperation);
    }


    public ContactOperations(Context context, boolean isSyncOperation, BatchOperation batchOperation) {
        values = new ContentValues();
        yieldAllowed = true;
        isSyncAdapter = isSyncOperation;
        batch = batchOperation;
    }

    /**
     * Queues the insert of a new raw contact with the specified source id; data rows
     * added later refer back to it.
     */
    public ContactOperations(Context context, long sourceId, String accountName, boolean isSyncOperation, BatchOperation batchOperation) {
        this(context, isSyncOperation, batchOperation);
        // The index this insert will have in the batch; data rows use it as their RAW_CONTACT_ID
        // back reference. For example, with 3 queued operations it is 3. The batch must not
        // execute between this insert and its data rows.
        backReferenceIndex = batch.getOperationCount();
        isRawContactInsert = true;
        values.put(RawContacts.SOURCE_ID, sourceId);
        values.put(RawContacts.ACCOUNT_TYPE, "com.my.mail");
        values.put(RawContacts.ACCOUNT_NAME, accountName);
        // The raw contact insert always allows yield, whatever yieldAllowed holds.
        ContentProviderOperation.Builder builder = newInsertBuilder(RawContacts.CONTENT_URI, isSyncOperation, true)
                .withValues(values);
        batch.addOperation(builder.build());
    }

    /**
     * Create an update operation that is based on the specified localId of a
     * rawContact
     */
    public ContactOperations(Context context, long localId, boolean isSyncOperation, BatchOperation batchOperation) {
        this(context, isSyncOperation, batchOperation);
        isRawContactInsert = false;
        rawContactId = localId;
    }

    /**
     * Adds a display name operation from the rawContact data, or do nothing if
     * the all name fields are empty.
     */
    public ContactOperations withName(String displayName, String firstName, String lastName) {
        values.clear();
        
        // A non-empty display name wins; the given and family names are used only without it.
        if (!TextUtils.isEmpty(displayName)) {
            values.put(StructuredName.DISPLAY_NAME, displayName);
            values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        } else {
            if (!TextUtils.isEmpty(firstName)) {
                values.put(StructuredName.GIVEN_NAME, firstName);
                values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            }
            if (!TextUtils.isEmpty(lastName)) {
                values.put(StructuredName.FAMILY_NAME, lastName);
                values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            }
        }

        if (values.size() > 0) {
            addDataInsert();
        }
        return this;
    }

    /**
     * Adds an mail operation from the rawContact data.
     */
    public ContactOperations withEmail(String email) {
        values.clear();

        if (!TextUtils.isEmpty(email)) {
            values.put(Email.DATA, email);
            values.put(Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            addDataInsert();
        }
        return this;
    }

    /**
     * Adds a nickname operation from the rawContact data.
     */
    public ContactOperations withNickname(String nickname) {
        values.clear();

        if (!TextUtils.isEmpty(nickname)) {
            values.put(Nickname.NAME, nickname);
            values.put(ContactsContract.Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
            addDataInsert();
        }
        return this;
    }

    /**
     * Adds an phone operation from the rawContact data.
     */
    public ContactOperations withPhone(String number, int phoneType) {
        values.clear();

        if (!TextUtils.isEmpty(number)) {
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, phoneType);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            addDataInsert();
        }
        return this;
    }

    /**
     * Adds a group membership operation.
     */
    public ContactOperations withGroupMembership(long groupId) {
        values.clear();
        // Always queued, even for a group id of 0.
        values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        addDataInsert();
        return this;
    }

    /**
     * Updates the source id of a raw contact.
     */
    public ContactOperations updateSourceId(long sourceId, Uri rawContactUri) {
        values.clear();
        values.put(RawContacts.SOURCE_ID, sourceId);
        addUpdate(rawContactUri);
        return this;
    }

    /**
     * Updates an mail entry for this user.
     *
     * @param newMail       the new mail from the rawContact
     * @param currentMail   the current mail from the db entry
     * @param existingUri   the Uri of the existing email data row
     */
    public ContactOperations updateEmail(String newMail, String currentMail, Uri existingUri) {
        if (!TextUtils.equals(currentMail, newMail)) {
            values.clear();
            values.put(Email.DATA, newMail);
            addUpdate(existingUri);
        }
        return this;
    }

    /**
     * Updates contact's name information.
     *
     * @param existingUri        the Uri of the contact's name row
     * @param currentFirstName   the contact's current given name
     * @param currentLastName    the contact's current family name
     * @param currentDisplayName the contact's current display name
     */
    public ContactOperations updateName(Uri existingUri, String currentFirstName, String currentLastName,
                                        String currentDisplayName, String newFirstName, String newLastname, String newDisplayName) {
        values.clear();
        // With no new display name, the given and family names are compared and written one by
        // one. Otherwise only the display name is compared and written.
        if (TextUtils.isEmpty(newDisplayName)) {
            if (!TextUtils.equals(currentFirstName, newFirstName)) {
                values.put(StructuredName.GIVEN_NAME, newFirstName);
            }
            if (!TextUtils.equals(currentLastName, newLastname)) {
                values.put(StructuredName.FAMILY_NAME, newLastname);
            }
        } else if (!TextUtils.equals(currentDisplayName, newDisplayName)) {
            values.put(StructuredName.DISPLAY_NAME, newDisplayName);
        }

        if (values.size() > 0) {
            addUpdate(existingUri);
        }
        return this;
    }

    /**
     * Adds an insert operation into the batch for a new ContactsContract.Data row.
     */
    private void addDataInsert() {
        // An update writes the known id directly; an insert instead sets it from the back
        // reference below.
        if (!isRawContactInsert) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        }
        ContentProviderOperation.Builder builder = ContactOperations.newInsertBuilder(Data.CONTENT_URI, isSyncAdapter, yieldAllowed);
        builder.withValues(values);
        if (isRawContactInsert) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReferenceIndex);
        }
        // Yield is allowed only for the first operation
        yieldAllowed = false;
        batch.addOperation(builder.build());
    }

    /**
     * Adds an update operation into the batch
     */
    private void addUpdate(Uri uri) {
        ContentProviderOperation.Builder builder = ContactOperations.newUpdateBuilder(uri, isSyncAdapter, yieldAllowed)
                .withValues(values);
        yieldAllowed = false;
        batch.addOperation(builder.build());
    }

    /**
     * Adds a delete operation into the batch
     */
    private void addDelete(Uri uri) {
        ContentProviderOperation.Builder builder = ContactOperations.newDeleteBuilder(uri, isSyncAdapter, yieldAllowed);
        yieldAllowed = false;
        batch.addOperation(builder.build());
    }

    /**
     * Creates an insert operation builder
     */
    public static ContentProviderOperation.Builder newInsertBuilder(Uri uri, boolean isSyncOperation, boolean yieldAllowed) {
        return ContentProviderOperation.newInsert(ContactOperations.withSyncAdapterFlag(uri, isSyncOperation))
                .withYieldAllowed(yieldAllowed);
    }

    /**
     * Creates an update operation builder
     */
    public static ContentProviderOperation.Builder newUpdateBuilder(Uri uri, boolean isSyncOperation, boolean yieldAllowed) {
        return ContentProviderOperation.newUpdate(ContactOperations.withSyncAdapterFlag(uri, isSyncOperation))
                .withYieldAllowed(yieldAllowed);
    }

    /**
     * Creates a delete operation builder
     */
    public static ContentProviderOperation.Builder newDeleteBuilder(Uri uri, boolean isSyncOperation, boolean yieldAllowed) {
        return ContentProviderOperation.newDelete(ContactOperations.withSyncAdapterFlag(uri, isSyncOperation))
                .withYieldAllowed(yieldAllowed);
    }

    /**
     * Adds SYNCADAPTER flag to a Uri
     */
    private static Uri withSyncAdapterFlag(Uri uri, boolean isSyncOperation) {
        // Adds CALLER_IS_SYNCADAPTER=true so the provider treats the change as coming from the
        // sync adapter.
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        } else {
            return uri;
        }
    }

    public ContactOperations delete(Uri dataUri) {
        addDelete(dataUri);
        return this;
    }
}
