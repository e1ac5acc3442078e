/*
 * Exposes the contact and contact_phone tables of a local SQLite database through a
 * ContentProvider. A UriMatcher turns each incoming URI into one of five codes, and every CRUD
 * method switches on that code. Path segments carry a row id, an account, or an account-and-email
 * pair; helper methods pull them out by position to build parameterised WHERE clauses, which are
 * placed ahead of the caller's selection. A phone row points to its contact by _id, which is
 * resolved from account and email either by a lookup before insert or by a subselect in queries
 * and deletes. Writes notify the content resolver so that cursors registered on the URI reload.
 */
package ru.pelraro.data.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.OrmContentProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ArrayUtils;

@LogConfig(logLevel = Level.V, logTag = "ContactsProvider")
public class ContactsProvider extends OrmContentProvider {

    /**
     * Authority used both for URI matching and for looking up the shared database helper in
     * getDao.
     */
    public static final String CONTACTS_AUTHORITY=  "com.my.mailbox.contacts";

    /**
     * Match codes returned by sUriMatcher. Neither the root code 0 nor a failed match equals any
     * of them, so such URIs reach each method's default branch.
     */
    private static final int ALL = 1;
    private static final int ID = 2;
    private static final int ALL_FOR_ACCOUNT = 3;
    private static final int SEARCH = 4;
    private static final int PHONES_FOR_CONTACT = 5;

    private static final UriMatcher sUriMatcher;

    static {
        // Each pattern is registered twice, with and without a leading slash, both mapping to the
        // same code. "#" matches one numeric segment and "*" any one segment, so contact_phones
        // needs exactly an account and an email after it.
        sUriMatcher = new UriMatcher(0);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "/" + "/", ALL);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "/" + "#", ID);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "/" + "account/*", ALL_FOR_ACCOUNT);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "/" + "search/*", SEARCH);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "/" + "contact_phones" + "/*/*", PHONES_FOR_CONTACT);


        sUriMatcher.addURI(CONTACTS_AUTHORITY, "/", ALL);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "#", ID);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "account/*", ALL_FOR_ACCOUNT);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "search/*", SEARCH);
        sUriMatcher.addURI(CONTACTS_AUTHORITY, "contact_phones/*/*", PHONES_FOR_CONTACT);
    }
    @Override
    public OrmLiteSqliteOpenHelper initHelper() {
        return new ContactsHelper(getContext());
    }

    @Override
    public String getType(Uri uri) {
        // The three list codes get a directory type, a single id gets an item type, and phone rows
        // get their own type; an unmatched URI throws rather than returning null.
        switch (sUriMatcher.match(uri)) {
            case ALL:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact";
            case SEARCH:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact";
            case ALL_FOR_ACCOUNT:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact";
            case ID:
                return "vnd.android.cursor.item/vnd.com.my.mailbox.contacts.contact";
            case PHONES_FOR_CONTACT:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact_phone";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = getDataBaseHelper().getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case ALL:
                // For ALL the caller's selection applies to contacts only, so phones whose contact
                // no longer exists are swept afterwards by a subquery; the returned count excludes
                // those phone rows.
                count = db.delete("contact", selection, selectionArgs);
                db.delete("contact_phone", "contact NOT IN (SELECT _id FROM contact)", null);
                break;
            case ID:
                String id = getContactId(uri);
                // Deleting one contact by id also deletes its phones, matched directly on the same
                // id value.
                count = db.delete("contact", "_id = ?", new String[]{id});
                db.delete("contact_phone", "contact = ?", new String[]{id});
                break;
            case ALL_FOR_ACCOUNT:
                // The account placeholder comes first in the clause, so the URI's account must be
                // the first selection argument, ahead of the caller's args. Example: account/work
                // with selection "email = ?" and args ["a@b"] must give "account = ? AND email =
                // ?" bound to ["work", "a@b"].
                count = db.delete("contact", "account = ?" +
                        (selection == null ? "" : " AND " + selection), ArrayUtils.merge(new String[]{getContactAccount(uri)}, selectionArgs));
                break;
            case PHONES_FOR_CONTACT:
                final String email = getContactEmail(uri);
                final String account = getContactAccount(uri);
                // Removes phone rows whose contact column equals the _id selected by account and
                // email; the argument order (account, then email) follows the placeholders in
                // getContactIdSelect.
                count = db.delete("contact_phone", "contact = " + getContactIdSelect(),
                        new String[]{account, email});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }
        // The request URI is notified even when the delete removed nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied so that the put in insertPhone leaves the caller's object
        // unchanged. An explicit _id is rejected so that SQLite assigns the row id.
        if (values == null) throw new IllegalArgumentException("Content Values can't be null");
        values = new ContentValues(values);
        if (values.containsKey("_id")) throw new IllegalArgumentException("Content Values for contact shouldn't contain _idkey");
        switch (sUriMatcher.match(uri)) {
            case ALL:
                return insertContact(uri, values);
            case PHONES_FOR_CONTACT:
                return insertPhone(uri, values);
            default:
                throw new IllegalArgumentException("Cant insert to the uri " + uri);
        }
    }

    /**
     * Returns the _id of the first contact with the given account and email, or 0 when none
     * exists; insertPhone stores that value as the phone's contact reference.
     */
    private long findContactId(String account, String email) {
        final SQLiteDatabase db = getDataBaseHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("contact", new String[]{"_id"},
                    "account = ? AND email = ?", new String[]{account, email},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Uri insertContact(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so any non-positive row id becomes an
        // SQLException.
        long rowId = getDataBaseHelper().getWritableDatabase().insert("contact", "",
                values);
        if (rowId > 0) {
            Uri _uri = ContentUris.withAppendedId(Contact.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Error while inserting " + uri + " with content values " + values);
    }

    private Uri insertPhone(Uri uri, ContentValues values) {
        final String email = getContactEmail(uri);
        // The contact reference is resolved from the URI's account and email before insertion and
        // overwrites any contact value the caller passed.
        values.put("contact", findContactId(getContactAccount(uri), email));
        long rowId = getDataBaseHelper().getWritableDatabase().insert("contact_phone", "",
                values);
        if (rowId > 0) {
            Uri _uri = ContentUris.withAppendedId(Contact.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Error while inserting " + uri + " with content values " + values);
    }



    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        // where starts empty so that for ALL the caller's selection is used alone. Table and
        // projection map default to contacts and switch to phones only for PHONES_FOR_CONTACT.
        String where = "";
        String table = "contact";
        Map<String, String> projectionMap = Contact.PROJECTION_MAP;
        int matchResult = sUriMatcher.match(uri);
        switch (matchResult) {
            case ALL:
                break;
            case ID:
                selectionArgs = ArrayUtils.merge(new String[]{getContactId(uri)}, selectionArgs);
                where = "_id = ?";
                break;
            case ALL_FOR_ACCOUNT:
                selectionArgs = ArrayUtils.merge(new String[]{getContactAccount(uri)}, selectionArgs);
                where = "account = ?";
                break;
            case PHONES_FOR_CONTACT:
                table = "contact_phone";
                projectionMap = Phone.PROJECTION_MAP;
                selectionArgs = ArrayUtils.merge(new String[]{getContactAccount(uri), getContactEmail(uri)}, selectionArgs);
                where = "contact = " + getContactIdSelect();
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        SQLiteDatabase qdb = getDataBaseHelper().getWritableDatabase();
        // Joins the URI condition and the caller's selection with AND. Example: URI .../5 with
        // selection "name = ?" and args ["Ann"] gives where "_id = ? AND name = ?" with args ["5",
        // "Ann"].
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(where)) {
                where = where + " AND " + selection;
            } else {
                where = selection;
            }
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The projection map translates the requested column names. Strict mode has the builder
        // verify the selection and reject projection columns that the map cannot translate.
        qb.setProjectionMap(projectionMap);
        qb.setTables(table);
        qb.setStrict(true);
        Cursor retCursor = qb.query(qdb, projectionIn, where,
                selectionArgs, null, null, sortOrder);
        // Registering the request URI lets the notifyChange calls in delete and update reach this
        // cursor.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) throw new IllegalArgumentException("Content Values can't be null");
        // Only the contact table can be updated, either wholesale or limited to one account; id
        // and phone URIs throw.
        switch (sUriMatcher.match(uri)) {
            case ALL:
                break;
            case ALL_FOR_ACCOUNT:
                selection = "account = ?" + (selection == null ? "" : " AND " + selection);
                selectionArgs = ArrayUtils.merge(new String[]{getContactAccount(uri)}, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);

        }
        SQLiteDatabase db = getDataBaseHelper().getWritableDatabase();
        int count = db.update("contact", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Takes the last path segment, e.g. "42" from a URI ending in /42.
     */
    private String getContactId(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() < 1) {
            throw new IllegalArgumentException("Invalid uri" + uri);
        }
        return pathSegments.get(pathSegments.size() - 1);
    }

    /**
     * Takes the second path segment: "work" in account/work, or the account in
     * contact_phones/work/a@b.
     */
    private String getContactAccount(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() < 2) {
            throw new IllegalArgumentException("Invalid uri" + uri);
        }
        return pathSegments.get(1);
    }

    /**
     * Gives code outside the provider a DAO on the same database. A java.sql.SQLException from DAO
     * creation is swallowed and null is returned, so callers must check for null.
     */
    public static <T, ID> Dao<T, ID> getDao(Context context, Class<T> clazz) {
        try {
            return getDataBaseHelper(context, CONTACTS_AUTHORITY).getDao(clazz);
        } catch (java.sql.SQLException e) {
            return null;
        }
    }

    /**
     * Takes the third path segment, the email in contact_phones/<account>/<email>; a URI with
     * fewer than three segments throws.
     */
    private String getContactEmail(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() < 3) {
            throw new IllegalArgumentException("Invalid uri" + uri);
        }
        return pathSegments.get(2);
    }

    /**
     * Subselect that resolves a contact _id from account and email. It has two placeholders, so
     * callers must supply account, then email, as its first arguments.
     */
    private String getContactIdSelect() {
        return "(SELECT _id FROM contact"
                + " WHERE account = ?"
                + " AND email = ?)";
    }
}
