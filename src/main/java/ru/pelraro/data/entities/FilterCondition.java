/*
 * Stores one test of a filter as a name/value pair in its own table, linked to the owning Filter
 * by a foreign key on that filter's generated id. Filter reads these rows eagerly, and isFrom
 * picks out the sender tests.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One condition of a mail filter: the name says what is checked (for example "from") and value is
 * what it must equal. Rows point at their filter through filter_id, the filter's generated id.
 */
@DatabaseTable(tableName = FilterCondition.TABLE_NAME)
public class FilterCondition implements Serializable {

    private static final long serialVersionUID = -2611432317720843218L;

    public static final String TABLE_NAME = "filter_conditions_table";
    public static final String COL_NAME_VALUE = "value";
    public static final String COL_NAME_FILTER_ID = "filter_id";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_NAME = "name";
    public static final String FILTER_ID_INDEX = "filter_condition_index";

    /**
     * Name of a condition on the sender address.
     */
    public static final String NAME_FROM = "from";

    @DatabaseField(columnName = COL_NAME_VALUE)
    private String mValue;

    /**
     * Stored as the filter's row id in an indexed column; a condition read back holds a Filter
     * with only that id filled in unless the filter is refreshed.
     */
    @DatabaseField(columnName = COL_NAME_FILTER_ID, foreign = true, indexName = FILTER_ID_INDEX)
    private Filter mFilter;

    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Integer mId;

    @DatabaseField(columnName = COL_NAME_NAME)
    private String mName;

    /**
     * No-argument constructor that ORMLite needs to build the rows it reads.
     */
    public FilterCondition() {
    }

    public FilterCondition(Filter filter, String name, String value) {
        mFilter = filter;
        mName = name;
        mValue = value;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void setFilter(Filter filter) {
        mFilter = filter;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public boolean isFrom() {
        // Puts the constant first, so a condition with a null name returns false instead of
        // throwing.
        return NAME_FROM.equals(mName);
    }

    @Override
    public String toString() {
        // Shows the name and value only: name "from" with value "x" gives FilterCondition{from=x}.
        return "FilterCondition{" + mName + "=" + mValue + "}";
    }
}
