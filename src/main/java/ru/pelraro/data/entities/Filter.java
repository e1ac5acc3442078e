/*
 * Maps a per-account mail filter and its conditions onto two ORMLite tables, and builds the
 * content URI under which an account's filters are published. A filter row carries the destination
 * folder, the enabled and mark-read flags and a user order index. Its conditions come from the
 * conditions table through the foreign key on the filter's generated id, and they arrive eagerly
 * with every read. Two orderings exist: the natural one by generated row id, which puts unsaved
 * filters first, and UserComparator, which orders by the user's order index.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A mail filter of an account: letters matching its conditions are moved to the destination
 * folder and optionally marked read. The server id is kept in _id, the row id in id; conditions
 * live in their own table and are loaded together with the filter.
 */
@DatabaseTable(tableName = Filter.TABLE_NAME)
public class Filter implements BaseColumns, Serializable, Comparable<Filter>, Identifier<String>, RawId<Integer> {

    private static final long serialVersionUID = 4178502413372581136L;

    public static final String TABLE_NAME = "filters_table";
    public static final String CONTENT_URI_PATH = "filters";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");

    public static final String COL_NAME_GENERATED_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_DEST_FOLDER = "dest_folder";
    public static final String COL_NAME_DEST_FOLDER_NAME = "dest_folder_name";
    public static final String COL_NAME_IS_ENABLED = "is_enabled";
    public static final String COL_NAME_MARK_READ = "mark_read";
    public static final String COL_NAME_ORDER_INDEX = "order_index";
    public static final String ACCOUNT_INDEX = "filter_index";

    /**
     * Row key the database assigns on insert, null until then; conditions point at the filter
     * through it, and compareTo orders by it.
     */
    @DatabaseField(columnName = COL_NAME_GENERATED_ID, generatedId = true)
    private Integer mGeneratedId;

    /**
     * The account and the server id in _id are the only uniqueCombo fields, so they form one
     * unique pair: a server id may appear under several accounts, but only once per account.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccountName;

    /**
     * Folder id the matched letters go to; getDestFolderName(Context) also passes it to
     * MailBoxFolder.getName.
     */
    @DatabaseField(columnName = COL_NAME_DEST_FOLDER)
    private long mDestFolder;

    @DatabaseField(columnName = COL_NAME_DEST_FOLDER_NAME)
    private String mDestFolderName;

    @DatabaseField(columnName = COL_NAME_IS_ENABLED)
    private boolean mEnabled;

    @DatabaseField(columnName = _ID, uniqueCombo = true)
    private String mId;

    @DatabaseField(columnName = COL_NAME_MARK_READ)
    private boolean mMarkRead;

    /**
     * Position the user gave the filter; UserComparator is the only code here that orders by it.
     */
    @DatabaseField(columnName = COL_NAME_ORDER_INDEX)
    private int mOrderIndex;

    /**
     * Filled from filter_conditions_table whenever the filter is read.
     */
    @ForeignCollectionField(eager = true)
    private Collection<FilterCondition> mConditions;

    /**
     * Appends the login and the filters segment to CONTENT_URI, so login "user" gives the base
     * path followed by /user/filters. The login is appended as an already-encoded path, so a slash
     * inside it starts a new segment.
     */
    public static Uri getContentUri(String login) {
        return Uri.withAppendedPath(CONTENT_URI, login + "/" + CONTENT_URI_PATH);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Integer generatedId) {
        mGeneratedId = generatedId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public long getDestFolder() {
        return mDestFolder;
    }

    public void setDestFolder(long destFolder) {
        mDestFolder = destFolder;
    }

    public String getDestFolderName() {
        return mDestFolderName;
    }

    /**
     * The localized name of a system or meta folder, the stored name for any other folder.
     */
    public String getDestFolderName(Context context) {
        String name = MailBoxFolder.getName(context, mDestFolder);
        return name != null ? name : mDestFolderName;
    }

    public void setDestFolderName(String destFolderName) {
        mDestFolderName = destFolderName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isRead() {
        return mMarkRead;
    }

    public void setMarkRead(boolean markRead) {
        mMarkRead = markRead;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        mOrderIndex = orderIndex;
    }

    /**
     * May return null for a filter built in code whose conditions were never set; getFrom guards
     * against that, but this getter does not.
     */
    public Collection<FilterCondition> getConditions() {
        return mConditions;
    }

    public void setConditions(Collection<FilterCondition> conditions) {
        mConditions = conditions;
    }

    /**
     * All conditions of the filter as a new list, empty when none are loaded; callers pick the
     * sender ones with {@link FilterCondition#isFrom()}.
     */
    public List<FilterCondition> getFrom() {
        // Returns a fresh list on each call, so callers can sort or edit it without touching the
        // stored collection.
        return mConditions == null ? new ArrayList<FilterCondition>() : new ArrayList<>(mConditions);
    }

    /**
     * Natural order is the order rows were stored in.
     */
    @Override
    public int compareTo(Filter another) {
        // Compares row ids, so a filter that is not yet inserted sorts before every stored one.
        return compareNullable(mGeneratedId, another.mGeneratedId);
    }

    /**
     * Orders nulls first: null against 5 gives -1, 5 against null gives 1, and two nulls give 0; 3
     * against 7 goes to Integer.compareTo, which returns a negative number.
     */
    private static int compareNullable(Integer first, Integer second) {
        if (first == null) {
            return second == null ? 0 : -1;
        }
        return second == null ? 1 : first.compareTo(second);
    }

    @Override
    public String toString() {
        // Leaves out the destination folder name and the conditions.
        return "Filter{" +
                "mGeneratedId=" + mGeneratedId +
                ", mAccountName='" + mAccountName + '\'' +
                ", mId='" + mId + '\'' +
                ", mDestFolder=" + mDestFolder +
                ", mEnabled=" + mEnabled +
                ", mMarkRead=" + mMarkRead +
                ", mOrderIndex=" + mOrderIndex +
                '}';
    }

    /**
     * Orders filters the way the user arranged them, by order index.
     */
    public static class UserComparator implements Comparator<Filter>, Serializable {

        private static final long serialVersionUID = -4958312086342817750L;

        @Override
        public int compare(Filter first, Filter second) {
            // Uses Integer.compare rather than subtraction, so large order indexes of opposite
            // sign can't overflow into the wrong sign.
            return Integer.compare(first.getOrderIndex(), second.getOrderIndex());
        }
    }
}
