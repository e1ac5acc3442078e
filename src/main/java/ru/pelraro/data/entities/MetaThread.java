/*
 * Persists one mail thread summary per row in the meta_threads table through ORMLite, holding
 * counts, the owning folder, a date, a priority and two last-message ids, one from the server and
 * one from the local database. Sender and domain lists live in text columns as JSON: setters
 * serialize and escape, getters unescape and parse, using the static serialize/deserialize helpers
 * and the nested LastSender holder. Threads sort by the larger of their two last-message ids,
 * greatest first. As list items they are keyed by folder id and handed to visitors through
 * visitMetaThread.
 */
package ru.pelraro.data.entities;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailListItemVisitor;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

/**
 * Entity which represents mail threads
 *
 */
@DatabaseTable(tableName = "meta_threads")
public class MetaThread implements Serializable, Comparable<MetaThread>, MailListItem<Long> {
    private static final long serialVersionUID = 1116083797217250519L;
    private static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    private static final String CONTENT_URI_PATH = "meta_threads";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads";
    public static final int ALREADY_MOVED_VALUE = -1;

    public static final String TABLE_NAME = "meta_threads";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_CATEGORY = "category";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_FOLDER_NAME = "folder_name";
    public static final String COL_NAME_LAST_DOMAINS = "last_domains";
    public static final String COL_NAME_LAST_SENDERS = "last_senders";
    public static final String COL_NAME_NEW_EMAILS_COUNT = "new_emails_count";
    public static final String COL_NAME_MESSAGES_COUNT = "messages_count";
    public static final String COL_NAME_DATE = "date";
    public static final String COL_NAME_PRIORITY = "priority";
    public static final String COL_NAME_SERVER_LAST_MESSAGE_ID = "server_last_message_id";
    public static final String COL_NAME_LOCAL_LAST_MESSAGE_ID = "local_last_message_id";
    public static final String COL_NAME_UNREAD_COUNT = "unread_count";

    /**
     * Appends the account and the table path segment to the base content URI; for account "acc"
     * the result ends in "/acc/meta_threads". withAppendedPath takes the appended text as already
     * encoded, which is why the one slash splits it into two segments.
     */
    public static Uri getContentUri(final String account) {
        return Uri.withAppendedPath(CONTENT_URI, account + "/" + CONTENT_URI_PATH);
    }

    /**
     * Row id that ORMLite generates on insert. equals and hashCode leave it out, so a saved row
     * and an unsaved copy with the same content compare equal.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private int mId;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_ACCOUNT)
    private String mAccount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_CATEGORY)
    private String mCategory = "";
    /**
     * ID of folder
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;
    /**
     * display name of folder
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_FOLDER_NAME)
    private String mFolderName = "";

    /**
     * The default is the JSON text of an empty list, stored without the HTML escaping that
     * setLastDomains applies; getLastDomains unescapes before parsing in both cases.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_LAST_DOMAINS)
    private String mLastDomains = JsonUtils.toJsonString(Collections.<String>emptyList());

    /**
     * Starts as serializeLastSenders of an empty list, which is the text of an empty JSON array.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_LAST_SENDERS)
    private String mLastSenders = serializeLastSenders(Collections.<LastSender>emptyList());

    @DatabaseField(canBeNull = false, columnName = COL_NAME_NEW_EMAILS_COUNT)
    private int mNewEmailsCount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_MESSAGES_COUNT)
    private int mMessagesCount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_DATE)
    private long mDate;

    /**
     * This column is non-null and has no default, so a priority must be set before the row is
     * inserted.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_PRIORITY)
    private MailPriority mPriority;

    /**
     * Id of last message, received from server
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_SERVER_LAST_MESSAGE_ID)
    private String mServerLastMessageId = "";

    /**
     * Id of last message, received from local DB
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_LOCAL_LAST_MESSAGE_ID)
    private String mLocalLastMessageId = "";

    /**
     * isUnread reads only this count and never mNewEmailsCount.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_UNREAD_COUNT)
    private long mUnreadCount;

    public MetaThread() {
    }

    /**
     * Copies every field, including the generated row id. The strings are shared, which is
     * harmless because String is immutable, and the priority reference is shared as it is.
     */
    public MetaThread(MetaThread copy) {
        mId = copy.mId;
        mAccount = copy.mAccount;

        mCategory = copy.mCategory;

        mFolderId = copy.mFolderId;
        mFolderName = copy.mFolderName;

        mLastDomains = copy.mLastDomains;
        mLastSenders = copy.mLastSenders;

        mNewEmailsCount = copy.mNewEmailsCount;
        mMessagesCount = copy.mMessagesCount;
        mDate = copy.mDate;
        mPriority = copy.mPriority;
        mServerLastMessageId = copy.mServerLastMessageId;
        mLocalLastMessageId = copy.mLocalLastMessageId;
        mUnreadCount = copy.mUnreadCount;
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    @Override
    public void setGeneratedId(Integer id) {
        mId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mId;
    }

    public void setCategory(@NonNull String category) {
        mCategory = category;
    }

    @NonNull
    public String getCategory() {
        return mCategory;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderName(@NonNull String folderName) {
        mFolderName = folderName;
    }

    @NonNull
    public String getFolderName() {
        return mFolderName;
    }

    /**
     * Converts the list to JSON and then escapes it. Even an empty list gives a non-empty string,
     * so the non-null column rule still holds.
     */
    public void setLastDomains(@NonNull List<String> lastDomains) {
        mLastDomains = StringEscapeUtils.escapeHtml(JsonUtils.toJsonString(lastDomains));
    }

    /**
     * Reverses setLastDomains by unescaping first, so the parser sees the original JSON rather
     * than the escaped text.
     */
    @NonNull
    public List<String> getLastDomains() {
        return JsonUtils.parseStringList(StringEscapeUtils.unescape(mLastDomains));
    }

    /**
     * Uses the same escape-then-store scheme as setLastDomains, with serializeLastSenders
     * producing the JSON array.
     */
    public void setLastSenders(@NonNull List<LastSender> lastSenders) {
        mLastSenders = StringEscapeUtils.escapeHtml(serializeLastSenders(lastSenders));
    }

    /**
     * Unescapes and then parses. Text that cannot be parsed gives an empty or partial list rather
     * than an exception, because deserializeLastSenders catches the error.
     */
    @NonNull
    public List<LastSender> getLastSenders() {
        return deserializeLastSenders(StringEscapeUtils.unescape(mLastSenders));
    }

    public void setNewEmailsCount(int newEmailsCount) {
        mNewEmailsCount = newEmailsCount;
    }

    public int getNewEmailsCount() {
        return mNewEmailsCount;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public long getDate() {
        return mDate;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    public MailPriority getPriority() {
        return mPriority;
    }

    public String getServerLastMessageId() {
        return mServerLastMessageId;
    }

    public void setServerLastMessageId(String serverLastMessageId) {
        mServerLastMessageId = serverLastMessageId;
    }

    public String getLocalLastMessageId() {
        return mLocalLastMessageId;
    }

    public void setLocalLastMessageId(String localLastMessageId) {
        mLocalLastMessageId = localLastMessageId;
    }

    /**
     * Picks the greater id by String.compareTo, which compares lexicographically: for "b2" and
     * "a9" it returns "b2", and on a tie it returns the local id. Both ids start as empty strings,
     * and a null in either one throws NullPointerException here.
     */
    public String getLastMessageId() {
        return mServerLastMessageId.compareTo(mLocalLastMessageId) > 0 ? mServerLastMessageId : mLocalLastMessageId;
    }

    public boolean isUnread() {
        return mUnreadCount > 0;
    }

    public void setUnreadCount(long unreadEmailsCount) {
        mUnreadCount = unreadEmailsCount;
    }

    public long getUnreadCount() {
        return mUnreadCount;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    /**
     * The operands are swapped, so the order is descending: the thread with the greater
     * last-message id sorts first. Equal ids give 0 even when equals is false, so this order does
     * not agree with equals.
     */
    @Override
    public int compareTo(@NonNull MetaThread other) {
        return other.getLastMessageId().compareTo(getLastMessageId());
    }

    /**
     * The list-item id is the folder id, not the generated row id.
     */
    @Override
    public Long getId() {
        return mFolderId;
    }

    /**
     * Overwrites mFolderId. The argument is unboxed, so null throws NullPointerException.
     */
    @Override
    public void setId(Long id) {
        mFolderId = id;
    }

    /**
     * Compares every persisted field except the generated row id. String fields are compared
     * null-safely, and the priority is compared by reference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MetaThread that = (MetaThread) o;

        if (mFolderId != that.mFolderId) {
            return false;
        }
        if (mNewEmailsCount != that.mNewEmailsCount) {
            return false;
        }
        if (mMessagesCount != that.mMessagesCount) {
            return false;
        }
        if (mDate != that.mDate) {
            return false;
        }
        if (mUnreadCount != that.mUnreadCount) {
            return false;
        }
        if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null) {
            return false;
        }
        if (mCategory != null ? !mCategory.equals(that.mCategory) : that.mCategory != null) {
            return false;
        }
        if (mFolderName != null ? !mFolderName.equals(that.mFolderName) : that.mFolderName != null) {
            return false;
        }
        if (mLastDomains != null ? !mLastDomains.equals(that.mLastDomains) : that.mLastDomains != null) {
            return false;
        }
        if (mLastSenders != null ? !mLastSenders.equals(that.mLastSenders) : that.mLastSenders != null) {
            return false;
        }
        if (mPriority != that.mPriority) {
            return false;
        }
        if (mServerLastMessageId != null ? !mServerLastMessageId.equals(that.mServerLastMessageId) : that.mServerLastMessageId != null) {
            return false;
        }
        return mLocalLastMessageId != null ? mLocalLastMessageId.equals(that.mLocalLastMessageId) : that.mLocalLastMessageId == null;
    }

    /**
     * Combines the same fields as equals using the 31-multiplier scheme. Each long is folded into
     * an int by XOR of its high and low halves; for example, 0x1_0000_0002 folds to 3.
     */
    @Override
    public int hashCode() {
        int result = mAccount != null ? mAccount.hashCode() : 0;
        result = 31 * result + (mCategory != null ? mCategory.hashCode() : 0);
        result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
        result = 31 * result + (mFolderName != null ? mFolderName.hashCode() : 0);
        result = 31 * result + (mLastDomains != null ? mLastDomains.hashCode() : 0);
        result = 31 * result + (mLastSenders != null ? mLastSenders.hashCode() : 0);
        result = 31 * result + mNewEmailsCount;
        result = 31 * result + mMessagesCount;
        result = 31 * result + (int) (mDate ^ (mDate >>> 32));
        result = 31 * result + (mPriority != null ? mPriority.hashCode() : 0);
        result = 31 * result + (mServerLastMessageId != null ? mServerLastMessageId.hashCode() : 0);
        result = 31 * result + (mLocalLastMessageId != null ? mLocalLastMessageId.hashCode() : 0);
        result = 31 * result + (int) (mUnreadCount ^ (mUnreadCount >>> 32));
        return result;
    }

    @Override
    public <T> T acceptVisitor(MailListItemVisitor<T> visitor) {
        return visitor.visitMetaThread(this);
    }

    /**
     * Writes each sender as an object with name, unread and subject keys, keeping list order.
     * Android's JSONObject.put drops a key whose value is null, so a null name or subject is left
     * out. A JSONException is only printed, and the array built up to that point is returned.
     */
    public static String serializeLastSenders(final List<LastSender> lastSenders) {
        JSONArray array = new JSONArray();
        try {
            for (LastSender lastSender : lastSenders) {
                JSONObject jo = new JSONObject();
                jo.put("name", lastSender.getName());
                jo.put("unread", lastSender.isUnread());
                jo.put("subject", lastSender.getSubject());
                array.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Missing name or subject keys become empty strings through optString, and a missing unread
     * flag becomes false, so a sender saved with a null name comes back with "". Malformed text,
     * or an element that is not an object, is caught and printed, and only the senders read before
     * the failure are returned.
     */
    public static List<LastSender> deserializeLastSenders(String json) {
        List<LastSender> lastSenders = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                LastSender lastSender = new LastSender();
                lastSender.setName(jo.optString("name"));
                lastSender.setUnread(jo.optBoolean("unread"));
                lastSender.setSubject(jo.optString("subject"));
                lastSenders.add(lastSender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lastSenders;
    }

    /**
     * Plain holder for one recent-sender entry with no equals of its own; every getLastSenders
     * call builds new instances.
     */
    public static class LastSender {
        private String mName;
        private String mSubject;
        private boolean mIsUnread;

        public boolean isUnread() {
            return mIsUnread;
        }

        public String getName() {
            return mName;
        }

        public String getSubject() {
            return mSubject;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setSubject(String subject) {
            mSubject = subject;
        }

        public void setUnread(boolean isUnread) {
            mIsUnread = isUnread;
        }
    }
}
