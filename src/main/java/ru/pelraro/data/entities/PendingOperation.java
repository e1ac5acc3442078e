/*
 * Persists one queued sender-to-folder move per account in its own table. The public constructor
 * fixes all four values, and the database assigns the id on insert. The four value columns form
 * one unique combination, so the table rejects a second copy of exactly the same move.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A move that still has to be asked of the server: letters of the sender in the account are to go
 * to the folder, optionally only the newsletters among them.
 */
@DatabaseTable(tableName = PendingOperation.TABLE_NAME)
public class PendingOperation implements Serializable {

    private static final long serialVersionUID = -8164590872930315520L;

    public static final String TABLE_NAME = "pending_operation";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_NEWSLETTERS_ONLY = "newsletters_only";
    public static final String COL_NAME_SENDER_NAME = "sender_name";

    /**
     * All four uniqueCombo columns together form the key, so the same sender may be queued again
     * for another folder or with the other newsletters flag.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, canBeNull = false, uniqueCombo = true)
    private String mAccount;

    @DatabaseField(columnName = COL_NAME_FOLDER_ID, canBeNull = false, uniqueCombo = true)
    private long mFolderId;

    /**
     * Zero until the row is inserted, then the database-generated key.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = COL_NAME_NEWSLETTERS_ONLY, canBeNull = false, uniqueCombo = true)
    private boolean mNewslettersOnly;

    @DatabaseField(columnName = COL_NAME_SENDER_NAME, canBeNull = false, uniqueCombo = true)
    private String mSender;

    /**
     * Package-private no-argument constructor that ORMLite uses to build the rows it reads; there
     * are no setters, so the values never change after construction.
     */
    PendingOperation() {
    }

    public PendingOperation(String account, long folderId, String sender, boolean newslettersOnly) {
        mAccount = account;
        mFolderId = folderId;
        mSender = sender;
        mNewslettersOnly = newslettersOnly;
    }

    public int getId() {
        return mId;
    }

    public String getAccount() {
        return mAccount;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getSender() {
        return mSender;
    }

    public boolean isNewslettersOnly() {
        return mNewslettersOnly;
    }

    @Override
    public String toString() {
        // Leaves out the row id.
        return "PendingOperation{" +
                "mAccount='" + mAccount + '\'' +
                ", mFolderId=" + mFolderId +
                ", mSender='" + mSender + '\'' +
                ", mNewslettersOnly=" + mNewslettersOnly +
                '}';
    }
}
