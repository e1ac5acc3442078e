/*
 * Persists one index number of a removed attached file, linked to its owning send-parameters row
 * by a foreign key that ORMLite refreshes automatically when the row is loaded. The id and the
 * index are plain fields, while the parent link is a separate reference that copy and equals leave
 * out.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.data.cache.Copyable;

/**
 * Entity which represents index of removed attached files in
 * {@link ru.pelraro.data.entities.SendMessagePersistParamsImpl}.
 *
 */
@DatabaseTable(tableName = RemovedAttachedFileIndex.TABLE_NAME)
public class RemovedAttachedFileIndex implements BaseColumns, Serializable, Copyable<RemovedAttachedFileIndex>, Identifier<Long> {
    public static final String TABLE_NAME = "removed_attached_file_indexes";
    public static final String SEND_PARAMS_ID = "send_params_id";
    public static final String SEND_PARAMS_ID_INDEX = "removed_attached_file_send_params_id_index";

    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    private static final String COL_NAME_INDEX = "index";
    @DatabaseField(columnName = COL_NAME_INDEX)
    private int mIndex;

    /**
     * Foreign column holding the parent's id, indexed under SEND_PARAMS_ID_INDEX so the rows of
     * one parent can be found directly. foreignAutoRefresh loads the full parent whenever this row
     * is read.
     */
    @DatabaseField(columnName = SEND_PARAMS_ID, foreign = true, foreignAutoRefresh = true, indexName = SEND_PARAMS_ID_INDEX)
    private SendMessagePersistParamsImpl mSendMessagePersistParams;

    public RemovedAttachedFileIndex() {
    }

    public RemovedAttachedFileIndex(int removedFileIndex) {
        mIndex = removedFileIndex;
    }

    @Override
    public Long getId() {
        return _id;
    }

    /**
     * The Long is unboxed into a long field, so passing null throws NullPointerException.
     */
    @Override
    public void setId(Long id) {
        _id = id;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public SendMessagePersistParamsImpl getSendMessagePersistParams() {
        return mSendMessagePersistParams;
    }

    public void setSendMessagePersistParams(SendMessagePersistParamsImpl sendMessagePersistParams) {
        mSendMessagePersistParams = sendMessagePersistParams;
    }

    /**
     * Copies only the id and the index. The copy's parent link stays null until
     * setSendMessagePersistParams is called.
     */
    @Override
    public RemovedAttachedFileIndex copy() {
        RemovedAttachedFileIndex copy = new RemovedAttachedFileIndex();
        copy._id = _id;
        copy.mIndex = mIndex;
        return copy;
    }

    /**
     * Equality uses only the row id and the index, so the parent link plays no part in it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemovedAttachedFileIndex that = (RemovedAttachedFileIndex) o;

        if (_id != that._id) return false;
        if (mIndex != that.mIndex) return false;

        return true;
    }

    /**
     * Hashes the same two fields as equals, folding the long id into an int by XOR of its high and
     * low halves.
     */
    @Override
    public int hashCode() {
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + mIndex;
        return result;
    }
}
