/*
 * ORMLite entity linking a mail transaction category to a banners content row. Its generated id is
 * used by the cache-merging DAO, and its EntityMapper copy carries refreshed data onto a cached
 * instance.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.logic.content.MailItemTransactionCategory;

@DatabaseTable(tableName = AdsMailCategoryEntity.TABLE_NAME)
public class AdsMailCategoryEntity implements Serializable, Identifier<Long>,  EntityMapper<AdsMailCategoryEntity> {
	public static final String TABLE_NAME = "ads_mail_category";
	public static final String COL_NAME_CATEGORY = "category";
	public static final String COL_NAME_ADVERTISING_CONTENT = "content";
    private static final long serialVersionUID = 7828587597463728981L;

	@DatabaseField(columnName = "id", generatedId = true)
    private Long mId;
    @DatabaseField(columnName = COL_NAME_CATEGORY, dataType = DataType.ENUM_STRING, canBeNull = false)
    private MailItemTransactionCategory mCategory = MailItemTransactionCategory.NO_CATEGORIES;
	@DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
	private BannersContent mBannersContent;

    @Override
	public void mapFrom(AdsMailCategoryEntity source, AdsMailCategoryEntity target) {
		target.mId = source.mId;
		target.mCategory = source.mCategory;
	}

    @Override
	public Long getId() {
        return mId;
    }

    @Override
	public void setId(Long id) {
		mId = id;
	}

    public void setCategory(MailItemTransactionCategory category) {
        mCategory = category;
    }

    public MailItemTransactionCategory getCategory() {
        return mCategory;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    /**
     * Returns the linked banners content, which ORMLite refreshes from its table when this entity
     * is read.
     */
    public BannersContent getContent() {
        return mBannersContent;
    }
}
