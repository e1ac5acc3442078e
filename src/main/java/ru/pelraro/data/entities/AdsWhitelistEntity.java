/*
 * Stores one whitelist rule string as an ORMLite row linked to a BannersContent row. Equality and
 * hashing depend on the rule alone, so two entries with the same rule are equal even when they
 * belong to different content or have different ids. mapFrom copies the id and the rule but keeps
 * the target's content link.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.EntityMapper;

@DatabaseTable(tableName = AdsWhitelistEntity.TABLE_NAME)
public class AdsWhitelistEntity implements BaseColumns, Serializable, Identifier<Long>, EntityMapper<AdsWhitelistEntity> {


    public static final String TABLE_NAME = "advertising_whitelist_entity";
    public static final String COL_NAME_ADVERTISING_CONTENT = "content";
    public static final String COL_NAME_RULE = "rule";


    private static final long serialVersionUID = 8077310109139076649L;

    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * ORMLite loads the whole linked content object when this entity is read, because of
     * foreignAutoRefresh.
     */
    @DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    @DatabaseField(columnName = COL_NAME_RULE)
    private String mRule;

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    public String getRule() {
        return mRule;
    }

    public void setRule(String rule) {
        mRule = rule;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdsWhitelistEntity that = (AdsWhitelistEntity) o;

        // Two entities whose rules are both null are equal.
        return mRule != null ? mRule.equals(that.mRule) : that.mRule == null;
    }

    @Override
    public int hashCode() {
        return mRule != null ? mRule.hashCode() : 0;
    }

    @Override
    public void mapFrom(AdsWhitelistEntity from, AdsWhitelistEntity to) {
        to.mId = from.mId;
        to.mRule = from.mRule;
    }
}
