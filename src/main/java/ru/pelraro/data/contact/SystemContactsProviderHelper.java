/*
 * Reads the device's system contacts through ContactsContract and turns Data rows into Contact
 * objects. Each public entry point works in two steps. It first collects raw contact ids into a
 * "raw_contact_id IN (...)" clause limited to name, email, phone and nickname rows; the ids come
 * from all raw contacts, a name filter, or email rows matching patterns or exact addresses. It
 * then queries the Data table with that clause. getContacts groups the rows by raw contact id into
 * one Contact each and, except where asked, drops contacts without an email. The account type
 * named in rejectMailRuAccountsCondition is excluded by the filter, pattern and full-list paths
 * (the last unless its flag keeps it), but not by exact email matching.
 */
package ru.pelraro.data.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.addressbook.AddressbookAutoCompleteAdapter;
import ru.pelraro.logic.addressbook.ContactSuggestion;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SystemContactsProviderHelper")
public class SystemContactsProviderHelper {

    private static final Log LOG = Log.getLog(SystemContactsProviderHelper.class);

    /**
     * Indexes into the five-column projections used below: raw contact id, MIME type, then the
     * generic DATA1 to DATA3 columns.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_MIMETYPE = 1;
    public static final int COLUMN_DATA1 = 2;
    public static final int COLUMN_DATA2 = 3;
    public static final int COLUMN_DATA3 = 4;


    /**
     * Per-kind aliases of those indexes, since DATA1 to DATA3 mean different fields for each MIME
     * type. DATA1 holds the display name, email address, phone number or nickname; DATA2 holds the
     * given name or the email/phone type; DATA3 holds the family name.
     */
    public static final int COLUMN_FULL_NAME = 2;
    public static final int COLUMN_EMAIL_ADDRESS = 2;
    public static final int COLUMN_PHONE_NUMBER = 2;
    public static final int COLUMN_GIVEN_NAME = 3;
    public static final int COLUMN_EMAIL_TYPE = 3;
    public static final int COLUMN_PHONE_TYPE = 3;
    public static final int COLUMN_FAMILY_NAME = 4;
    public static final int COLUMN_NICK_NAME = 2;

    /**
     * isShowMailRuAccounts keeps raw contacts of the rejected account type in the result, and
     * addEmptyEmails keeps contacts that have no email row. A null cursor from the resolver gives
     * an empty list.
     */
    public static List<Contact> getSystemContacts(Context context, boolean isShowMailRuAccounts, boolean addEmptyEmails) {
        Cursor cursor = null;
        final String[] PROJECTION = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3,
        };
        cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                PROJECTION, getWhereString(context, isShowMailRuAccounts), null, null);
        if (cursor == null) {
            return new ArrayList<Contact>();
        }
        return getContacts(cursor, addEmptyEmails);
    }

    /**
     * Variant used by the search paths, which always drops contacts without an email.
     */
    private static List<Contact> getContacts(Cursor cursor) {
        return getContacts(cursor, false);
    }

    /**
     * Each row holds one data item, so several rows share a raw contact id; the map makes them
     * fill a single Contact. Because it is a HashMap, the returned list has no defined order. The
     * cursor is closed even if reading throws.
     */
    private static List<Contact> getContacts(Cursor cursor, boolean addEmptyEmails) {
        Map<Long, Contact> contacts = new HashMap<Long, Contact>();
        try {
            while (cursor.moveToNext()) {
                Long rawContactId = cursor.getLong(COLUMN_ID);
                Contact contact = contacts.get(rawContactId);
                if (contact != null) {
                    setValue(contact, cursor);
                } else {
                    contact = new Contact();
                    contacts.put(rawContactId, contact);
                    setValue(contact, cursor);
                }
            }
        } finally {
            cursor.close();
        }
        return addEmptyEmails ? new ArrayList<Contact>(contacts.values())
                : removeEmptyEmails(contacts.values());
    }

    /**
     * Removes entries in place through the iterator, so passing a map's values view also deletes
     * those entries from the map. A contact counts as empty when its email is null or of zero
     * length.
     */
    static List<Contact> removeEmptyEmails(Collection<Contact> contacts) {
        Iterator<Contact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            Contact contact = iterator.next();
            if (TextUtils.isEmpty(contact.getEmail())) {
                iterator.remove();
            }
        }
        return new ArrayList<Contact>(contacts);
    }

    /**
     * Builds the selection for getSystemContacts by listing every accepted raw contact id inline,
     * so the clause grows with the number of raw contacts. Example: ids 7 and 9 give
     * "raw_contact_id IN ( 7,9,", which appendMimeTypeSelection turns into "raw_contact_id IN (
     * 7,9) AND mimetype IN (...)".
     */
    private static String getWhereString(Context context, boolean isShowMailRuAccounts) {
        LOG.d("getWhereString start");
        StringBuilder whereString = new StringBuilder();

        LOG.d("getWhereString query 1 end");
        String where = null;
        // A null selection lists every raw contact, so the account-type filter applies only when
        // isShowMailRuAccounts is false.
        if (!isShowMailRuAccounts) {
            where = rejectMailRuAccountsCondition();
        }
        whereString.append(ContactsContract.Data.RAW_CONTACT_ID);
        whereString.append(" IN ( ");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                    where, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    whereString.append(String.valueOf(cursor.getLong(0)));
                    whereString.append(",");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        appendMimeTypeSelection(whereString);
        LOG.d("getWhereString end");
        return whereString.toString();
    }

    /**
     * Dispatches one Data row by its MIME type; rows of any other type leave the contact
     * unchanged. Names come from DATA2 and DATA3, not from the display name in DATA1.
     */
    private static void setValue(Contact contact, Cursor cursor) {
        final String mimetype = cursor.getString(COLUMN_MIMETYPE);
        switch (mimetype) {
            case CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                setPhone(contact, cursor);
                break;
            case CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                contact.setEmail(cursor.getString(COLUMN_EMAIL_ADDRESS));
                break;
            case StructuredName.CONTENT_ITEM_TYPE:
                contact.setName(cursor.getString(COLUMN_GIVEN_NAME));
                contact.setLastName(cursor.getString(COLUMN_FAMILY_NAME));
                break;
            case Nickname.CONTENT_ITEM_TYPE:
                contact.setNick(cursor.getString(COLUMN_NICK_NAME));
                break;
        }
    }

    /**
     * Phone rows with an empty number are skipped. Each kept number becomes a Phone linked to the
     * contact, with its type read as an int from DATA2.
     */
    private static void setPhone(Contact contact, Cursor cursor) {
        String number = cursor.getString(COLUMN_PHONE_NUMBER);
        if (!TextUtils.isEmpty(number)) {
            final Phone phone = new Phone(contact, cursor.getInt(COLUMN_PHONE_TYPE), number);
            contact.getPhones().add(phone);
        }
    }

    /**
     * Applies the same id-list pattern to the contact_id column, for use as the selection on
     * RawContacts, which maps contact ids to raw contact ids of accepted account types. It closes
     * the cursor it is given. Example: ids 3 and 4 give "contact_id IN ( 3,4) AND (account_type IS
     * NULL OR ...)".
     */
    private static String buildWhereContactIdString(Cursor cursor) {
        StringBuilder whereString= new StringBuilder();
        whereString.append(ContactsContract.Data.CONTACT_ID);
        whereString.append(" IN ( ");
        try {
            while (cursor.moveToNext()) {
                whereString.append(String.valueOf(cursor.getLong(0)));
                whereString.append(",");
            }
        } finally {
            cursor.close();
        }
        if (whereString.length() > 1)
            whereString.setLength(whereString.length() - 1);
        whereString.append(") AND " + rejectMailRuAccountsCondition());
        return whereString.toString();
    }

    /**
     * Turns a cursor whose first column is a raw contact id into the Data selection for the search
     * paths, and closes that cursor. When one contact has several email rows, its id simply
     * repeats in the list.
     */
    private static String buildWhereRawContactIdString(Cursor cursor) {
        StringBuilder whereString= new StringBuilder();
        whereString.append(ContactsContract.Data.RAW_CONTACT_ID);
        whereString.append(" IN ( ");
        try {
            while (cursor.moveToNext()) {
                whereString.append(String.valueOf(cursor.getLong(0)));
                whereString.append(",");
            }
        } finally {
            cursor.close();
        }

        appendMimeTypeSelection(whereString);


        return whereString.toString();
    }

    /**
     * Replaces the last character, the trailing comma after the last id, with the closing
     * parenthesis. With no ids, the character removed is the space after "IN (", giving an empty
     * "IN ()" list. The MIME list restricts rows to the four kinds that setValue handles.
     */
    private static void appendMimeTypeSelection(StringBuilder whereString) {
        if (whereString.length() > 1)
            whereString.setLength(whereString.length() - 1);
        whereString.append(") AND ");
        whereString.append(ContactsContract.Data.MIMETYPE);
        whereString.append(" IN ('");
        whereString.append(StructuredName.CONTENT_ITEM_TYPE);
        whereString.append("','");
        whereString.append(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        whereString.append("','");
        whereString.append(CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        whereString.append("','");
        whereString.append(Nickname.CONTENT_ITEM_TYPE);
        whereString.append("')");
    }

    /**
     * Filters contacts by the text through the Contacts filter URI, with a limit query parameter
     * capping how many contacts match. The text is URI-encoded so that slashes or spaces stay
     * within one path segment. The contact ids found are then mapped to raw contact ids.
     */
    private static Cursor getRawContactsId(ContentResolver resolver, String text, int limit) {
        Uri baseContentUri = ContactsContract.Contacts.CONTENT_FILTER_URI;
        Uri filterContentURI = Uri.withAppendedPath(baseContentUri, Uri.encode(text));
        Uri limitContentUri = filterContentURI.buildUpon().appendQueryParameter("limit", String
                .valueOf(limit)).build();
        Cursor cursorContactId = null;
        cursorContactId = resolver.query(limitContentUri, new String[]{ContactsContract.Contacts._ID},
                null, null, null);
        LOG.d("\u0441ursorContactId.getCount =" + cursorContactId.getCount());
        Cursor cursorRawContactIdFromContactId = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                buildWhereContactIdString(cursorContactId),
                null, null);
        return cursorRawContactIdFromContactId;
    }

    /**
     * Builds name-based suggestions: contact ids from the filter, then raw contact ids, then their
     * Data rows, dropping contacts without an email.
     */
    public static List<Contact> getSuggestions(Context context, String text, int limit) {
        List<Contact> contacts;
        ContentResolver resolver = context.getContentResolver();

        Cursor cursorRawContactIdFromContactId = getRawContactsId(resolver, text, limit);
        LOG.d("getRawContactsId count =" + cursorRawContactIdFromContactId.getCount());
        final String[] PROJECTION = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3,
        };
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION,
                buildWhereRawContactIdString(cursorRawContactIdFromContactId), null, null);
        contacts = getContacts(cursor);
        return contacts;
    }

    /**
     * The elements of text are bound as the LIKE arguments, so wildcards must be inside the
     * strings themselves, e.g. "ann%". LIMIT is appended to the sort order, so at most limit email
     * rows are taken, highest raw contact ids first.
     */
    private static String getWhereStringFromRawContacts(ContentResolver resolver, String[] text, int limit) {

        final String[] PROJECTION_RAW_CONTACT_ID = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1
        };

        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION_RAW_CONTACT_ID,
                getWhereString(text), text,
                ContactsContract.Data.RAW_CONTACT_ID + " DESC"
                        + " LIMIT " + String.valueOf(limit));
        LOG.d("getEmailStartWithSudggestions email match count =" + cursor.getCount());
        return buildWhereRawContactIdString(cursor);
    }

    /**
     * Exact-address counterpart of the above: it takes email rows whose DATA1 equals one of the
     * emails, with no limit and no account-type filter.
     */
    private static String getWhereInStringFromRawContacts(ContentResolver resolver, String[] emails) {

        final String[] PROJECTION_RAW_CONTACT_ID = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1
        };

        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION_RAW_CONTACT_ID,
                getWhereInString(emails), emails,ContactsContract.Data.RAW_CONTACT_ID);
        LOG.d("getEmailStartWithSudggestions email match count =" + cursor.getCount());
        return buildWhereRawContactIdString(cursor);
    }

    /**
     * Each resulting Contact is wrapped with the caller's type into a ContactSuggestion, in
     * getContacts' unordered grouping.
     */
    public static List<ContactSuggestion> getEmailStartWithSuggestions(Context context, String[] text, int limit, AddressbookAutoCompleteAdapter.SuggestionType type) {
        List<Contact> contacts;
        ContentResolver resolver = context.getContentResolver();

        final String[] PROJECTION = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3,
        };
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION,
                getWhereStringFromRawContacts(resolver, text, limit), null, null);
        contacts = getContacts(cursor);
        final ArrayList<ContactSuggestion> suggestions = new ArrayList<>();
        for (Contact contact:
                contacts) {
            suggestions.add(new ContactSuggestion(contact, type));
        }
        return suggestions;
    }

    /**
     * Returns the contacts that have at least one email among emails, each with all its name,
     * email, phone and nickname rows.
     */
    public static List<Contact> matchEmails(Context context, String[] emails) {
        List<Contact> contacts;
        ContentResolver resolver = context.getContentResolver();

        final String[] PROJECTION = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3,
        };
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION,
                getWhereInStringFromRawContacts(resolver, emails), null, null);
        contacts = getContacts(cursor);
        return new ArrayList<>(contacts);

    }

    /**
     * Example with two patterns: "mimetype ='<email type>' AND (account condition) AND ( data1
     * LIKE ?  OR data1 LIKE ? )". The number of placeholders equals text.length, matching the
     * arguments passed alongside.
     */
    private static String getWhereString(String[] text) {
        StringBuilder whereString= new StringBuilder();
        whereString.append(ContactsContract.Data.MIMETYPE);
        whereString.append(" ='");
        whereString.append(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        whereString.append("'");

        whereString.append(" AND " + rejectMailRuAccountsCondition());

        whereString.append(" AND ( ");
        for (int i = 0; i < text.length; i++) {
            whereString.append(ContactsContract.Data.DATA1 + " LIKE ? ");
            if (i != text.length - 1)
                whereString.append(" OR ");
        }
        whereString.append(")");
        return whereString.toString();
    }

    /**
     * Example with three emails: "mimetype ='<email type>' AND data1 IN (  ?, ?, ? )", with one
     * placeholder per address, bound from emails.
     */
    private static String getWhereInString(String[] emails) {
        StringBuilder whereString= new StringBuilder();
        whereString.append(ContactsContract.Data.MIMETYPE);
        whereString.append(" ='");
        whereString.append(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        whereString.append("'");
        whereString.append(" AND ");
        whereString.append(ContactsContract.Data.DATA1);
        whereString.append(" IN ( ");
        for (int i = 0; i < emails.length; i++) {
            whereString.append(" ?");
            if (i != emails.length - 1)
                whereString.append(",");
        }
        whereString.append(" )");
        return whereString.toString();
    }

    /**
     * The IS NULL branch is needed because an SQL comparison with NULL is never true, so raw
     * contacts without an account type would otherwise be dropped.
     */
    private static String rejectMailRuAccountsCondition() {
        return "(" + ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NULL OR "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + " != 'com.my.mail'" + ")";
    }
}
