/*
 * Represents one mail conversation as an ORMLite row in the mail_thread table, unique per thread
 * id and account, and owns an eagerly loaded collection of per-folder representations.
 * Folder-level queries such as message counts, last message id and flag state walk that collection
 * and pick entries by folder id. The same object travels through Android Parcels, so writeToParcel
 * and the Parcel constructor must keep one field order. A representation chosen with
 * setSkipIndexParcel is left out of the next write only. mapFrom and the copy constructor copy the
 * scalar fields and share the representation collection.
 */
package ru.pelraro.data.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.data.dao.UpdatableObjectsDao;
import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailListItemVisitor;
import ru.pelraro.logic.content.MailPriority;

/**
 * daoClass makes ORMLite use UpdatableObjectsDao for this table instead of its default DAO.
 */
@DatabaseTable(daoClass = UpdatableObjectsDao.class, tableName = MailThread.TABLE_NAME)
public class MailThread implements Parcelable, BaseColumns, Serializable, Comparable<MailThread>, EntityMapper<MailThread>, MailListItem<String> {

    private static final long serialVersionUID = -3185802076434225430L;

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content."
            + MailThread.TABLE_NAME;

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content."
            + MailThread.TABLE_NAME;

    public static final String ID_INDEX = MailThread.TABLE_NAME + "_id_index";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/" + MailboxProfile.CONTENT_URI_PATH);
    public static final String TABLE_NAME = "mail_thread";
    /**
     * Rebuilds threads through the Parcel constructor, which reads the fields back in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<MailThread> CREATOR = new Parcelable.Creator<MailThread>() {
        @Override
        public MailThread createFromParcel(Parcel in) {
            return new MailThread(in);
        }


        @Override
        public MailThread[] newArray(int size) {
            return new MailThread[size];
        }
    };
    public static final String COL_NAME_REPRESENTATIONS = TABLE_NAME + "_representations";
    public static final String COL_NAME_LAST_MODIFIED = TABLE_NAME + "_last_modified";
    public static final String COL_NAME_SNOOZE_DATE = "snooze_date";
    public static final String COL_NAME_LENGTH = "length";
    public static final String COL_NAME_PRIORITY = "priority";
    public static final String COL_NAME_ACCOUNT = "account";

    /**
     * Database-generated row key, separate from mId, which the schema stores in the column named
     * _id.
     */
    @DatabaseField(columnName = "id", generatedId = true, indexName = ID_INDEX)
    int _id;

    /**
     * Forms a unique combination with accountName, so the same thread id can exist once per
     * account.
     */
    @DatabaseField(columnName = "_id", uniqueCombo = true, dataType = DataType.STRING)
    private String mId;

    @DatabaseField(columnName = "account", uniqueCombo = true)
    private String accountName;

    @DatabaseField(columnName = "priority", dataType = DataType.ENUM_STRING)
    private MailPriority mPriority;

    @DatabaseField(columnName = "length")
    private int mMessagesCount;

    /**
     * Loaded eagerly with the thread. A HashSet has no fixed order, so an index into it, as used
     * by setSkipIndexParcel, only means something against the current iteration order.
     */
    @ForeignCollectionField(eager = true, columnName = COL_NAME_REPRESENTATIONS)
    private Collection<MailThreadRepresentation> mMailThreadRepresentations = new HashSet<>();

    /**
     * Starts at 1, the same value resetLastModified restores. equals compares it, but hashCode
     * does not use it.
     */
    @DatabaseField(columnName = COL_NAME_LAST_MODIFIED)
    private long mLastModified = 1;

    /**
     * Position of a representation to omit from the next parcel write, where -1 means none. It is
     * not a database column and is cleared right after use.
     */
    private int mSkipIndexParcel = -1;

    @DatabaseField(columnName = "snooze_date")
    private long mSnoozeDate;

    public MailThread() {
    }

    /**
     * read object from Parcel
     * see {@link #writeToParcel(android.os.Parcel, int)}
     *
     * @param in parcel.
     */
    MailThread(Parcel in) {
        // Reads must follow the exact order of writeToParcel, so any change on one side needs the
        // same change on the other.
        _id = in.readInt();
        mId = in.readString();
        accountName = in.readString();
        // A flag byte of 1 means a priority name follows. With 0 nothing more is read and
        // mPriority stays null.
        boolean havePriority = in.readByte() == 1;
        if (havePriority) {
            mPriority = MailPriority.valueOf(in.readString());
        }
        mMessagesCount = in.readInt();
        mLastModified = in.readLong();

        // The skip was already applied when the parcel was written, so the copy skips nothing.
        in.readInt();
        mSkipIndexParcel = -1;
        mSnoozeDate = in.readLong();

        // Representations come last because writeToParcel writes them after every scalar field.
        readRepresFromParcel(in);
    }

    /**
     * Goes through mapFrom, so the new thread holds the very same representation collection as the
     * source.
     */
    public MailThread(MailThread mailThread) {
        mapFrom(mailThread, this);
    }

    /**
     * Reads a count followed by that many representations. Each one gets this thread set as its
     * owner, so its back-reference points at the new object.
     */
    private void readRepresFromParcel(Parcel in) {
        mMailThreadRepresentations = new HashSet<>();
        int sizeRepres = in.readInt();
        for (int i = 0; i < sizeRepres; i++) {
            MailThreadRepresentation mailThreadRepresentation = in.readParcelable(MailThreadRepresentation.class.getClassLoader());
            mailThreadRepresentation.setMailThread(this);
            mMailThreadRepresentations.add(mailThreadRepresentation);
        }
    }

    @Override
    public Integer getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Integer generatedId) {
        // Unboxes the argument, so a null generatedId throws NullPointerException.
        _id = generatedId.intValue();
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String mId) {
        this.mId = mId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public MailPriority getPriority() {
        return mPriority;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public long getSnoozeDate() {
        return mSnoozeDate;
    }

    public void setSnoozeDate(long snoozeDate) {
        mSnoozeDate = snoozeDate;
    }

    /**
     * Sums counts only from representations whose folder MailBoxFolder.isThreadEnabled accepts.
     * For example, counts 3 and 2 where only the first folder is enabled give 3. The stored
     * mMessagesCount is not consulted.
     */
    public int getActualMessagesCount() {
        int result = 0;
        for (MailThreadRepresentation representation : mMailThreadRepresentations) {
            if (MailBoxFolder.isThreadEnabled(representation.getFolderId())) {
                result += representation.getMessagesCount();
            }
        }
        return result;
    }

    public Collection<MailThreadRepresentation> getMailThreadRepresentations() {
        return mMailThreadRepresentations;
    }

    public void setMailThreadRepresentations(Collection<MailThreadRepresentation> representations) {
        mMailThreadRepresentations = representations;
    }

    /**
     * Delegates by folder id and returns null when the thread has no representation in that
     * folder.
     */
    public MailThreadRepresentation getRepresentationByFolder(MailBoxFolder folder) {
        return getRepresentationByFolder(folder.getId());
    }

    /**
     * Linear scan that returns the first match. If two representations share a folder id, the
     * set's iteration order decides which one is returned.
     */
    public MailThreadRepresentation getRepresentationByFolder(long folderId) {
        for (MailThreadRepresentation representation : mMailThreadRepresentations) {
            if (representation.getFolderId() == folderId) {
                return representation;
            }
        }
        return null;
    }

    public int getDbId() {
        return _id;
    }

    /**
     * Returns an empty string, not null, when no representation belongs to folderId, unlike
     * getRepresentationByFolder.
     */
    public String getLastMessageId(long folderId) {
        for (MailThreadRepresentation representation : mMailThreadRepresentations) {
            if (representation.getFolderId() == folderId) {
                return representation.getLastMessageId();
            }
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailThread)) {
            return false;
        }

        final MailThread other = (MailThread) o;
        // mId and accountName are dereferenced directly, so a thread where either of them
        // is null throws here. Representations are compared as multisets, ignoring order.
        return mId.equals(other.mId)
                && mLastModified == other.mLastModified
                && accountName.equals(other.accountName)
                && Objects.equals(mPriority, other.mPriority)
                && mMessagesCount == other.mMessagesCount
                && mSnoozeDate == other.mSnoozeDate
                && CollectionUtils.isEqualCollection(mMailThreadRepresentations, other.mMailThreadRepresentations);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields equals compares (it leaves out mLastModified and priority),
        // so equal threads still get equal hashes. It dereferences mId directly, so mId must be
        // non-null.
        int result = mId.hashCode();
        result = 31 * result + (accountName != null ? accountName.hashCode() : 0);
        result = 31 * result + mMessagesCount;
        result = 31 * result + (mMailThreadRepresentations != null ? mMailThreadRepresentations.hashCode() : 0);
        // mSnoozeDate is boxed to a Long here, so this adds that Long's hash.
        result = 31 * result + (Objects.hashCode(mSnoozeDate));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MailThread{");
        sb.append("_id=").append(_id);
        sb.append(", mId='").append(mId).append('\'');
        sb.append(", accountName='").append(accountName).append('\'');
        sb.append(", mPriority=").append(mPriority);
        sb.append(", mMessagesCount=").append(mMessagesCount);
        sb.append(", mSnoozeDate=").append(mSnoozeDate);
        // Each representation is printed by identity hash, folder id and last message id instead
        // of through its own toString.
        sb.append(", mMailThreadRepresentations=");
        if (mMailThreadRepresentations != null) {
            final StringBuffer sbf = new StringBuffer();
            sbf.append("{");
            for (MailThreadRepresentation o : mMailThreadRepresentations) {
                sbf.append("{");
                sbf.append("instance=@").append(System.identityHashCode(o));
                sbf.append(", folderId=").append(o.getFolderId());
                sbf.append(", lastMessageId=").append(o.getLastMessageId());
                sbf.append("}");

            }
            sbf.append("}");
            sb.append(sbf.toString());
        } else {
            sb.append("null");
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(MailThread another) {
        // Compares the other id to this one, so sorting puts threads in descending order of their
        // id strings.
        return another.getId().compareTo(this.getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(mId);
        dest.writeString(accountName);
        // Writes a presence byte before the optional priority so the reader knows whether a string
        // follows.
        dest.writeByte((byte) (mPriority == null ? 0 : 1));
        if (mPriority != null) {
            dest.writeString(mPriority.toString());
        }
        dest.writeInt(mMessagesCount);
        dest.writeLong(mLastModified);
        // Written with its value from before writeRepresToParcel clears it. The reader only
        // consumes it to stay in step.
        dest.writeInt(mSkipIndexParcel);
        dest.writeLong(mSnoozeDate);

        writeRepresToParcel(dest, flags);
    }

    private void writeRepresToParcel(Parcel dest, int flags) {
        // Copies into a list so one entry can be removed by position without touching the thread's
        // own collection.
        final List<MailThreadRepresentation> representations = new ArrayList<>(mMailThreadRepresentations);
        if (mSkipIndexParcel >= 0) {
            // mSkipIndexParcel is an int, so this calls List.remove(int) and drops the entry at
            // that position. The field is then reset, so the skip affects one write only.
            representations.remove(mSkipIndexParcel);
            mSkipIndexParcel = -1;
        }
        dest.writeInt(representations.size());
        for (MailThreadRepresentation mailThreadRepresentation : representations) {
            // Turns the representation's parcel-parent setting off while writing, then puts back
            // the value setParcelParent returned, so the representation ends as it started.
            final boolean savedState = mailThreadRepresentation.setParcelParent(false);
            dest.writeParcelable(mailThreadRepresentation, flags);
            mailThreadRepresentation.setParcelParent(savedState);
        }
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void resetLastModified() {
        setLastModified(1);
    }

    /**
     * Returns true as soon as any representation outside an outlaw folder has at least one flagged
     * message. An empty collection gives false.
     */
    public boolean isFlagged() {
        for (MailThreadRepresentation representation : getMailThreadRepresentations()) {
            if (!representation.isOutlawFolder() && representation.getFlaggedCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the skip position by identity in the current iteration order. If skip is not in the
     * set the result is -1 and nothing is skipped. The set must not change before the next
     * writeToParcel, or the position may point at a different entry.
     */
    public void setSkipIndexParcel(MailThreadRepresentation skip) {
        mSkipIndexParcel = indexOf(mMailThreadRepresentations, skip);
    }

    /**
     * Matches with ==, not equals, so only the very same instance is found.
     */
    private static <T> int indexOf(Collection<T> collection, T object) {
        int i = 0;
        for (T collectionObject : collection) {
            if (collectionObject == object) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public void mapFrom(MailThread from, MailThread to) {
        to._id = from.getGeneratedId();
        to.mId = from.getId();
        to.accountName = from.getAccountName();
        to.mPriority = from.getPriority();
        to.mMessagesCount = from.getMessagesCount();
        to.mLastModified = from.getLastModified();
        // Assigns the collection reference itself, so both threads then share one representation
        // set, and a change through either is seen by both.
        to.mMailThreadRepresentations = from.getMailThreadRepresentations();
        to.mSnoozeDate = from.getSnoozeDate();
    }

    @Override
    public <T> T acceptVisitor(MailListItemVisitor<T> visitor) {
        // The visitor's visitMailThread result is returned unchanged, which lets callers handle
        // threads and other list items through one visitor.
        return visitor.visitMailThread(this);
    }
}
