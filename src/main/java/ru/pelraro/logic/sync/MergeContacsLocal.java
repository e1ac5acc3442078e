/*
 * Reconciles one account's stored contacts with a given contact list through a contacts content
 * provider. mergeContacts queries the account's existing rows (_id and email), and mergeWithCursor
 * then works in three phases. First, a contact whose email is already stored gets an update and a
 * delete of its phones, and any other contact gets an insert. Second, the phones of every given
 * contact are inserted. Third, stored rows whose email is not in the list are deleted. All phases
 * share one operation list that is flushed in batches, and at the end a contacts-invalidated
 * notice is posted to the main thread.
 */
package ru.pelraro.logic.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeContacsLocal")
public class MergeContacsLocal {

    private static final Log LOG = Log.getLog(MergeContacsLocal.class);

    private Context context;
    private final String accountName;
    private final Set<Contact> contacts;
    /**
     * flushIfFull applies only when the size exceeds 50, so a batch can hold up to 52 operations:
     * 50 pending, plus the update and phone delete added together for an existing contact.
     */
    private final int batchSize = 50;

    public MergeContacsLocal(Context context, String accountName, List<Contact> contacts) {
        this.context = context;
        this.accountName = accountName;
        // The HashSet drops contacts equal under Contact.equals, and later phases iterate it in no
        // fixed order.
        this.contacts = new HashSet<>(contacts);
    }

    public void mergeContacts() {
        LOG.d("saveContacts() start");

        Cursor contactsCursor = null;
        // Any exception from the query or from any merge phase is logged and swallowed; the cursor
        // is closed in finally either way.
        try {
            Uri uri = Contact.CONTENT_URI.buildUpon().appendPath("account").appendPath(accountName).build();
            // _id is column 0, which addDeleteOperations reads by index, and email is looked up by
            // name.
            contactsCursor = context.getContentResolver().query(uri, new String[]{"_id", "email"}, null, null, null);
            mergeWithCursor(contactsCursor);
        } catch (Exception e) {
            LOG.e("mergeContacts Exception", e);
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
        // Cleared even after a failure, so this instance no longer holds the contact list.
        contacts.clear();
        LOG.d("saveContacts() end");
    }

    private Set<String> collectEmails() {
        Set<String> emails = new HashSet<>();
        for (Contact c : contacts) {
            emails.add(c.getEmail());
        }
        return emails;
    }

    private void mergeWithCursor(Cursor contactsCursor) {
        LOG.d("merge start");

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // A null cursor gives an empty set, so every contact then takes the insert branch.
        Set<String> emails = readEmails(contactsCursor);

        for (Contact c : contacts) {
            if (emails.contains(c.getEmail())) {
                operations.add(buildUpdateOperation(c));
                // The old phones are deleted here because phones are re-inserted later for every
                // contact, including updated ones.
                operations.add(buildPhoneDeleteOperation(c));
                flushIfFull(operations);
            } else {
                operations.add(buildInsertOperation(c));
            }
            flushIfFull(operations);
        }
        emails.clear();

        // Flushing here means the contact inserts and updates are applied before any phone insert
        // of the next phase is sent.
        applyBatch(operations);

        addPhoneOperations(operations);

        LOG.d("merge add/update ops end");

        // The same cursor is used again; addDeleteOperations rewinds it with moveToFirst before
        // walking it.
        addDeleteOperations(contactsCursor, operations);

        applyBatch(operations);

        LOG.d("merge end");

        // The notice is posted to the main looper, so the invalidation runs on the main thread
        // after this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new NotifyDataSetInvalidatedEvent(context));
    }


    private void addPhoneOperations(ArrayList<ContentProviderOperation> operations) {
        for (Contact contact : contacts) {
            for (Phone phone : contact.getPhones()) {
                operations.add(buildPhoneInsertOperation(phone));
                flushIfFull(operations);
            }
        }
    }

    /**
     * Compares each stored row against the emails of the given list, so a stored contact survives
     * only if some given contact has the same email.
     */
    private void addDeleteOperations(Cursor contactsCursor, ArrayList<ContentProviderOperation> operations) {
        //check for deletes
        final Set<String> allEmails = collectEmails();
        contactsCursor.moveToFirst();
        while (!contactsCursor.isAfterLast()) {
            String email = contactsCursor.getString(contactsCursor.getColumnIndex("email"));
            if (!allEmails.contains(email)) {
                // Index 0 is _id because of the projection used in mergeContacts; the row is
                // deleted by that id.
                long id = contactsCursor.getLong(0);
                operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Contact.CONTENT_URI, id)).build());
                flushIfFull(operations);
            }
            contactsCursor.moveToNext();
        }
        LOG.d("merge delete ops end");
    }

    private void flushIfFull(ArrayList<ContentProviderOperation> operations) {
        if (operations.size() > batchSize) {
            applyBatch(operations);
        }
    }

    /**
     * An empty list makes no provider call. Errors are only printed, and the list is cleared in
     * finally, so the operations of a failed batch are dropped and never retried.
     */
    private void applyBatch(ArrayList<ContentProviderOperation> operations) {
        if (operations.size() == 0) {
            return;
        }

        try {
            context.getContentResolver().applyBatch("com.my.mailbox.contacts", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            operations.clear();
        }
    }

    private Set<String> readEmails(Cursor contactsCursor) {
        Set<String> emails = new HashSet<>();
        if (contactsCursor != null) {
            contactsCursor.moveToFirst();
            while (!contactsCursor.isAfterLast()) {
                emails.add(contactsCursor.getString(contactsCursor.getColumnIndex("email")));
                contactsCursor.moveToNext();
            }
        }
        return emails;
    }

    /**
     * Matches the row by email under the account URI and rewrites every field, including account
     * and email, with the contact's values.
     */
    private ContentProviderOperation buildUpdateOperation(Contact contact) {
        return ContentProviderOperation.newUpdate(Contact.CONTENT_URI.buildUpon()
                .appendPath("account").appendPath(accountName).build())
                .withSelection("email = ?", new String[]{contact.getEmail()})
                .withValue("account", accountName)
                .withValue("email", contact.getEmail())
                .withValue("display_name", contact.getDisplayName())
                .withValue("name", contact.getName())
                .withValue("lastname", contact.getLastName())
                .withValue("priority", contact.getPriority())
                .withValue("email_words", contact.getEmailWords())
                .withValue("name_words", contact.getNameWords())
                .build();
    }

    private ContentProviderOperation buildInsertOperation(Contact contact) {
        return ContentProviderOperation.newInsert(Contact.CONTENT_URI)
                .withValue("account", accountName)
                .withValue("email", contact.getEmail())
                .withValue("display_name", contact.getDisplayName())
                .withValue("name", contact.getName())
                .withValue("lastname", contact.getLastName())
                .withValue("priority", contact.getPriority())
                .withValue("email_words", contact.getEmailWords())
                .withValue("name_words", contact.getNameWords())
                .build();
    }

    /**
     * The URI is built from the email of the phone's own contact, as returned by
     * phone.getContact(), and from the account name.
     */
    private ContentProviderOperation buildPhoneInsertOperation(Phone phone) {
        return ContentProviderOperation.newInsert(Contact.CONTENT_URI.buildUpon()
                .appendPath("contact_phones").appendPath(accountName).appendPath(phone.getContact().getEmail()).build())
                .withValue("type", phone.getType())
                .withValue("phone_number", phone.getPhoneNumber())
                .build();
    }

    private ContentProviderOperation buildPhoneDeleteOperation(Contact contact) {
        return ContentProviderOperation.newDelete(Contact.CONTENT_URI.buildUpon()
                .appendPath("contact_phones").appendPath(accountName).appendPath(contact.getEmail()).build())
                .build();
    }

    /**
     * Keeps only the application context and, when run, notifies the contacts URI of whichever
     * mailbox is current; nothing is sent when there is no current mailbox or it has no profile.
     */
    private static class NotifyDataSetInvalidatedEvent implements Runnable {

        private final Context mContext;

        private NotifyDataSetInvalidatedEvent(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            CommonDataManager dataManager = CommonDataManager.getInstance(mContext);
            MailboxContext current = dataManager.getCurrentMailbox();
            if (current != null) {
                MailboxProfile profile = current.getProfile();
                if (profile != null) {
                    Uri contactsUri = MailboxProfile.getContentUri(profile.getLogin())
                            .buildUpon().appendPath("contacts").build();
                    dataManager.notifyResourceInvalidated(contactsUri);
                }
            }
        }
    }
}
