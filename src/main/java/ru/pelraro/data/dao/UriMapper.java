/*
 * Connects mailbox content URIs to MIME-style content type strings. The constructor registers each
 * path pattern with an int code, and that code is the index of its type in TYPES. getContentType
 * therefore only has to match the URI and index the array. The static helpers build folder and
 * filter URIs for one login or for all of them.
 */
package ru.pelraro.data.dao;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.annotation.Nullable;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

/**
 * Builds the content URIs of folders and filters and maps any mailbox content URI to the content
 * type that ResourceObservers watch, e.g. {@code content://com.my.mailbox.content/account/a@b/folder}
 * to {@code vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder}.
 */
public class UriMapper {

    /**
     * Stands in for the login in URIs that concern every account.
     */
    private static final String ANY_ACCOUNT = "any";

    private static final String DIR_TYPE_PREFIX = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.";
    private static final String ITEM_TYPE_PREFIX = "vnd.android.cursor.item/vnd.com.my.mailbox.content.";

    /**
     * The order matters: each index is the code given to uriMatcher in the constructor. Adding or
     * removing a type means renumbering those codes, or URIs get the wrong type.
     */
    private static final String[] TYPES = {
            DIR_TYPE_PREFIX + MailboxProfile.TABLE_NAME,
            ITEM_TYPE_PREFIX + MailboxProfile.TABLE_NAME,
            DIR_TYPE_PREFIX + MailBoxFolder.TABLE_NAME,
            DIR_TYPE_PREFIX + MailMessage.TABLE_NAME,
            ITEM_TYPE_PREFIX + MailMessage.TABLE_NAME,
            ITEM_TYPE_PREFIX + MailMessageContent.TABLE_NAME,
            DIR_TYPE_PREFIX + MailThreadRepresentation.TABLE_NAME,
            ITEM_TYPE_PREFIX + MailThreadRepresentation.TABLE_NAME,
            MetaThread.CONTENT_TYPE,
            DIR_TYPE_PREFIX + Filter.TABLE_NAME,
            Contact.CONTENT_TYPE,
            AttachMoney.CONTENT_TYPE,
            DIR_TYPE_PREFIX + PushFilterEntity.TABLE_NAME,
            ITEM_TYPE_PREFIX + PushFilterEntity.TABLE_NAME,
            DIR_TYPE_PREFIX + PushGroupFilterEntity.TABLE_NAME,
            ITEM_TYPE_PREFIX + PushGroupFilterEntity.TABLE_NAME
    };

    /**
     * Per instance, filled once by the constructor.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public UriMapper() {
        // The codes are indexes into TYPES. "*" matches one segment of any text, "#" only digits;
        // a folder URI followed by a folder id stands for the messages of that folder.
        String authority = MailContentProvider.AUTHORITY;
        uriMatcher.addURI(authority, "account", 0);
        uriMatcher.addURI(authority, "account/*", 1);
        uriMatcher.addURI(authority, "account/*/folder", 2);
        uriMatcher.addURI(authority, "account/*/folder/#", 3);
        // Shares code 3 with a folder URI followed by an id, so both give the message list type.
        uriMatcher.addURI(authority, "account/*/mail", 3);
        uriMatcher.addURI(authority, "account/*/mail/*", 4);
        uriMatcher.addURI(authority, "account/*/mail/*/body", 5);
        uriMatcher.addURI(authority, "account/*/thread_representation", 6);
        uriMatcher.addURI(authority, "account/*/thread_representation/*", 7);
        uriMatcher.addURI(authority, "account/*/meta_threads", 8);
        uriMatcher.addURI(authority, "account/*/" + Filter.CONTENT_URI_PATH, 9);
        uriMatcher.addURI(authority, "account/*/contacts", 10);
        // These paths have no account segment, so they match only directly under the authority.
        uriMatcher.addURI(authority, AttachMoney.TABLE_NAME, 11);
        uriMatcher.addURI(authority, PushFilterEntity.TABLE_NAME, 12);
        uriMatcher.addURI(authority, PushFilterEntity.TABLE_NAME + "/#", 13);
        uriMatcher.addURI(authority, PushGroupFilterEntity.TABLE_NAME, 14);
        uriMatcher.addURI(authority, PushGroupFilterEntity.TABLE_NAME + "/#", 15);
    }

    /**
     * Returns null for a URI of no known resource, which matches no observer.
     */
    @Nullable
    public String getContentType(Uri uri) {
        int code = uriMatcher.match(uri);
        // UriMatcher.NO_MATCH (-1) never reaches the array, so an unknown URI returns null instead
        // of failing on a bad index.
        return code == UriMatcher.NO_MATCH ? null : TYPES[code];
    }

    public static Uri getFolderContentUri() {
        // With the "any" login in place of a real account.
        return getFolderContentUri(ANY_ACCOUNT);
    }

    public static Uri getFolderContentUri(String account) {
        // Joins the account and the folder path into one appended segment string under
        // MailBoxFolder.CONTENT_URI.
        return Uri.withAppendedPath(MailBoxFolder.CONTENT_URI, account + "/" + MailBoxFolder.CONTENT_URI_PATH);
    }

    public static Uri getFilterContentUri() {
        // With the "any" login in place of a real account.
        return getFilterContentUri(ANY_ACCOUNT);
    }

    public static Uri getFilterContentUri(String login) {
        return Filter.getContentUri(login);
    }
}
