/*
 * Stores one undo record in the undo_operations table. Each record holds an operation id, text for
 * the affected entity's column list and its values, the entity's table and class names, and a
 * with-remove-new-entity flag. Values are set once through the full constructor and read back
 * through getters; ORMLite uses the empty constructor to build instances when it loads rows.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = UndoOperation.TABLE_NAME)
public class UndoOperation implements BaseColumns {
    public static final String TABLE_NAME = "undo_operations";
    public static final String COL_NAME_OPERATION_ID = "operation_id";
    public static final String COL_NAME_COLUMNS = "columns";
    public static final String COL_NAME_VALUES = "vals";
    public static final String COL_NAME_CLASS = "class";
    public static final String COL_NAME_TABLE_NAME = "entity_table";
    public static final String COL_NAME_WITH_REMOVE_NEW_ENTITY = "is_with_remove_entity";

    /**
     * Row key under the BaseColumns _ID name, declared INTEGER PRIMARY KEY so SQLite assigns it on
     * insert. On an instance built by the constructor it stays 0 until ORMLite fills it in.
     */
    @DatabaseField(columnName = _ID, columnDefinition = "INTEGER PRIMARY KEY", generatedId = true)
    private int mDbId;
    /**
     * Not declared unique, so several rows may share one operation id.
     */
    @DatabaseField(columnName = COL_NAME_OPERATION_ID)
    private int mUndoId;
    @DatabaseField(canBeNull = false, columnName = COL_NAME_COLUMNS)
    private String mColumns;
    @DatabaseField(canBeNull = false, columnName = COL_NAME_VALUES)
    private String mValues;
    @DatabaseField(canBeNull = false, columnName = COL_NAME_TABLE_NAME)
    private String mTable;
    @DatabaseField(canBeNull = false, columnName = COL_NAME_CLASS)
    private String mClass;
    /**
     * The one data column without canBeNull = false. As a primitive it reads false when the
     * constructor is not given true.
     */
    @DatabaseField(columnName = COL_NAME_WITH_REMOVE_NEW_ENTITY)
    private boolean mWithRemoveNewEntity;

    public UndoOperation(final int undoId,
                         final String columns,
                         final String values,
                         final String table,
                         final String clazz,
                         final boolean withRemoveNewEntity) {
        mUndoId = undoId;
        mColumns = columns;
        mValues = values;
        mTable = table;
        mClass = clazz;
        mWithRemoveNewEntity = withRemoveNewEntity;
    }

    public UndoOperation() {
    }

    public int getUndoId() {
        return mUndoId;
    }

    public String getColumns() {
        return mColumns;
    }

    public String getValues() {
        return mValues;
    }

    public String getClazz() {
        return mClass;
    }

    public String getTable() {
        return mTable;
    }

    public boolean isWithRemoveNewEntity() {
        return mWithRemoveNewEntity;
    }

    /**
     * The database id is part of the comparison, so an unsaved instance with id 0 does not equal
     * its stored row once a non-zero generated id has been assigned.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UndoOperation that = (UndoOperation) o;

        if (mDbId != that.mDbId) {
            return false;
        }
        if (mUndoId != that.mUndoId) {
            return false;
        }
        if (mColumns != null ? !mColumns.equals(that.mColumns) : that.mColumns != null) {
            return false;
        }
        if (mValues != null ? !mValues.equals(that.mValues) : that.mValues != null) {
            return false;
        }
        if (mClass != null ? !mClass.equals(that.mClass) : that.mClass != null) {
            return false;
        }
        if (mWithRemoveNewEntity != that.mWithRemoveNewEntity) {
            return false;
        }
        return mTable != null ? mTable.equals(that.mTable) : that.mTable == null;
    }

    /**
     * Mixes the same fields as equals using the 31-multiplier scheme, with the flag adding 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = mDbId;
        result = 31 * result + mUndoId;
        result = 31 * result + (mColumns != null ? mColumns.hashCode() : 0);
        result = 31 * result + (mValues != null ? mValues.hashCode() : 0);
        result = 31 * result + (mClass != null ? mClass.hashCode() : 0);
        result = 31 * result + (mTable != null ? mTable.hashCode() : 0);
        result = 31 * result + (mWithRemoveNewEntity ? 1 : 0);
        return result;
    }
}
