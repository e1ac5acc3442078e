/*
 * Maps one row of an ORMLite table holding a mail id, a category name, an add-filter flag, a
 * drop-category flag and a login, keyed by a database-generated integer id. The constructors and
 * setters fill the fields, and copy duplicates a row. equals and hashCode compare only the two
 * flags, the category name and the mail id, so the id and the login do not affect equality or
 * hashing.
 */
package ru.pelraro.data.entities.sync.categories;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.entities.Identifier;

@DatabaseTable(tableName = ChangeMailCategorySyncInfo.TABLE_NAME)
public class ChangeMailCategorySyncInfo implements BaseColumns, Serializable, Copyable<ChangeMailCategorySyncInfo>, Identifier<Integer> {
    public static final String TABLE_NAME = "change_mail_category_sync_info";
    private static final String COL_NAME_ADD_FILTER = "add_filter";
    private static final String COL_NAME_CATEGORY_NAME = "category_name";
    private static final String COL_NAME_DROP_CATEGORY = "drop_category";
    private static final String COL_NAME_MAIL_ID = "mail_id";
    public static final String COL_NAME_LOGIN = "login";

    /**
     * ORMLite assigns this value on insert, so an instance made by either constructor holds 0
     * until it has been stored.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    /**
     * Boolean rather than boolean, so the column can hold null; unboxing a null from getAddFilter
     * or getDropCategory into a boolean throws NullPointerException.
     */
    @DatabaseField(columnName = COL_NAME_ADD_FILTER)
    private Boolean mAddFilter;

    @DatabaseField(columnName = COL_NAME_CATEGORY_NAME)
    private String mCategoryName;

    @DatabaseField(columnName = COL_NAME_DROP_CATEGORY)
    private Boolean mDropCategory;

    @DatabaseField(columnName = COL_NAME_MAIL_ID)
    private String mMailId;

    @DatabaseField(columnName = COL_NAME_LOGIN)
    private String mLogin;

    /**
     * ORMLite needs a no-argument constructor to build instances from query results.
     */
    public ChangeMailCategorySyncInfo() {
    }

    public ChangeMailCategorySyncInfo(Boolean addFilter, String categoryName, Boolean dropCategory, String mailId, String login) {
        mAddFilter = addFilter;
        mCategoryName = categoryName;
        mDropCategory = dropCategory;
        mMailId = mailId;
        mLogin = login;
    }

    @Override
    public Integer getId() {
        return mId;
    }

    @Override
    public void setId(Integer id) {
        mId = id;
    }

    public Boolean getAddFilter() {
        return mAddFilter;
    }

    public void setAddFilter(Boolean addFilter) {
        mAddFilter = addFilter;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public Boolean getDropCategory() {
        return mDropCategory;
    }

    public void setDropCategory(Boolean dropCategory) {
        mDropCategory = dropCategory;
    }

    public String getMailId() {
        return mMailId;
    }

    public void setMailId(String mailId) {
        mMailId = mailId;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangeMailCategorySyncInfo that = (ChangeMailCategorySyncInfo) o;
        // Two rows that differ only in id or login compare equal, so a set or map of these rows
        // keeps just one of them.
        return Objects.equals(mAddFilter, that.mAddFilter) &&
                Objects.equals(mDropCategory, that.mDropCategory) &&
                Objects.equals(mCategoryName, that.mCategoryName) &&
                Objects.equals(mMailId, that.mMailId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(mAddFilter, mCategoryName, mDropCategory, mMailId);
    }

    @Override
    public ChangeMailCategorySyncInfo copy() {
        // Copies all six fields, including the id and login that equals ignores; the String and
        // Boolean values are shared, which is harmless because those types are immutable.
        ChangeMailCategorySyncInfo info = new ChangeMailCategorySyncInfo();
        info.mId = mId;
        info.mLogin = mLogin;
        info.mAddFilter = mAddFilter;
        info.mCategoryName = mCategoryName;
        info.mDropCategory = mDropCategory;
        info.mMailId = mMailId;
        return info;
    }
}
