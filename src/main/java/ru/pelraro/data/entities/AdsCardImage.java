/*
 * ORMLite entity holding three size variants of an ad card image as strings, tied back to its card
 * through an auto-refreshed foreign key. Like the card, it exposes its generated row id to the
 * cache-merging DAO and implements EntityMapper, which copies reloaded values onto a cached
 * instance.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.logic.content.EntityMapper;

@DatabaseTable(tableName = AdsCardImage.TABLE_NAME)
public class AdsCardImage implements BaseColumns, Serializable, Identifier<Long>, EntityMapper<AdsCardImage> {
	public static final String TABLE_NAME = "ads_card_image";
	public static final String COL_NAME_ADS_CARD = "ads_card";
	public static final String COL_NAME_IMAGE_SMALL_SIZE = "image_small_size";
	public static final String COL_NAME_IMAGE_MEDIUM_SIZE = "image_medium_size";
	public static final String COL_NAME_IMAGE_LARGE_SIZE = "image_large_size";
	private static final long serialVersionUID = 2526954071547947828L;
	@DatabaseField(columnName = "id", generatedId = true)
	private long _id;
	/**
	 * Back-reference to the owning card; AdsCard also points to its image, so both rows carry a
	 * link.
	 */
	@DatabaseField(columnName = COL_NAME_ADS_CARD, foreign = true, foreignAutoRefresh = true)
	private AdsCard mAdsCard;
	@DatabaseField(columnName = COL_NAME_IMAGE_SMALL_SIZE)
	private String mImageSmallSize;
	@DatabaseField(columnName = COL_NAME_IMAGE_MEDIUM_SIZE)
	private String mImageMediumSize;
	@DatabaseField(columnName = COL_NAME_IMAGE_LARGE_SIZE)
	private String mImageLargeSize;

	public AdsCard getAdsCard() {
		return mAdsCard;
	}

	/**
	 * Marked non-null because ORMLite writes the foreign key column from this card's id.
	 */
	public void setAdsCard(@NonNull AdsCard adsCard) {
		mAdsCard = adsCard;
	}

	public String getImageSmallSize() {
		return mImageSmallSize;
	}

	public void setImageSmallSize(String imageSmallSize) {
		mImageSmallSize = imageSmallSize;
	}

	public String getImageMediumSize() {
		return mImageMediumSize;
	}

	public void setImageMediumSize(String imageMediumSize) {
		mImageMediumSize = imageMediumSize;
	}

	public String getImageLargeSize() {
		return mImageLargeSize;
	}

	public void setImageLargeSize(String imageLargeSize) {
		mImageLargeSize = imageLargeSize;
	}

	@Override
	public Long getId() {
		return _id;
	}

	@Override
	public void setId(Long id) {
		_id = id;
	}

	@Override
	public void mapFrom(AdsCardImage source, AdsCardImage target) {
		target._id = source._id;
		target.mImageSmallSize = source.mImageSmallSize;
		target.mImageMediumSize = source.mImageMediumSize;
		target.mImageLargeSize = source.mImageLargeSize;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AdsCardImage that = (AdsCardImage) o;

		// The card link is left out of equality and hashing. AdsCard.equals compares its image, so
		// including the card here would make the two methods call each other without end when the
		// links point at each other.
		if (_id != that._id) {
			return false;
		}
		if (mImageSmallSize != null ? !mImageSmallSize.equals(that.mImageSmallSize) : that.mImageSmallSize != null) {
			return false;
		}
		if (mImageMediumSize != null ? !mImageMediumSize.equals(that.mImageMediumSize) : that.mImageMediumSize != null) {
			return false;
		}
		return mImageLargeSize != null ? mImageLargeSize.equals(that.mImageLargeSize) : that.mImageLargeSize == null;
	}

	@Override
	public int hashCode() {
		// Same 31-based scheme as AdsCard, over the id and the three image strings, all null-safe,
		// so equal objects hash alike.
		int result = (int) (_id ^ (_id >>> 32));
		result = 31 * result + (mImageSmallSize != null ? mImageSmallSize.hashCode() : 0);
		result = 31 * result + (mImageMediumSize != null ? mImageMediumSize.hashCode() : 0);
		result = 31 * result + (mImageLargeSize != null ? mImageLargeSize.hashCode() : 0);
		return result;
	}
}
