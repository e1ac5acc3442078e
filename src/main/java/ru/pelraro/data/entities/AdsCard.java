/*
 * ORMLite entity for an ad card row. It links to its provider and card image through foreign keys
 * that auto-refresh, and it holds an eagerly loaded collection of statistics. It identifies itself
 * by the generated row id for the cache-merging DAO, and it implements EntityMapper so that
 * reloaded data can be copied onto a cached instance. Ordering follows the card id, while equality
 * and hashing cover the row id, links, card id, statistics and image.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.logic.content.TrackModel;

@DatabaseTable(tableName = AdsCard.TABLE_NAME)
public class AdsCard implements BaseColumns, Serializable, Comparable<AdsCard>,  Identifier<Long>, EntityMapper<AdsCard>, TrackModel {
    public static final String TABLE_NAME = "ads_card";
    public static final String COL_NAME_ADVERTISING_PROVIDER_ID = "provider_id";
	public static final String COL_NAME_TRACK_LINK = "tracking_link";
	public static final String COL_NAME_DEEP_LINK = "deep_link";
	public static final String COL_NAME_CARD_ID = "card_id";
	public static final String COL_NAME_STATISTIC_COLLECTION = "statistic";
	public static final String COL_NAME_CARD_IMAGES = "card_images";
    @DatabaseField(columnName = "id", generatedId = true)
	private long _id;
	@DatabaseField(columnName = COL_NAME_ADVERTISING_PROVIDER_ID, foreign = true, foreignAutoRefresh = true)
    private AdsProvider mAdsProvider;
	@DatabaseField(columnName = COL_NAME_TRACK_LINK)
	private String mTrackLink;
	@DatabaseField(columnName = COL_NAME_DEEP_LINK)
	private String mDeepLink;
	@DatabaseField(columnName = COL_NAME_CARD_ID)
	private int mCardId;
	/**
	 * Eager loading fills the statistics when a card is read; until then, the empty list keeps
	 * getStatistics from returning null for a card built with the no-argument constructor.
	 */
	@ForeignCollectionField(columnName = COL_NAME_STATISTIC_COLLECTION, eager = true)
	private Collection<AdsStatistic> mStatistics = new ArrayList<>();
	@DatabaseField(columnName = COL_NAME_CARD_IMAGES, foreign = true, foreignAutoRefresh = true)
	private AdsCardImage mCardImage;

	private static final long serialVersionUID = 6109490110057570492L;

	/**
	 * No-argument constructor, which ORMLite needs to create instances from rows.
	 */
	public AdsCard() {
    }

    public AdsProvider getAdsProvider() {
        return mAdsProvider;
    }

    public void setAdsProvider(@NonNull AdsProvider adsProvider) {
        mAdsProvider = adsProvider;
    }

	public String getTrackLink() {
		return mTrackLink;
	}

	public void setTrackLink(String trackLink) {
		mTrackLink = trackLink;
	}

	public String getDeepLink() {
		return mDeepLink;
	}

	public void setDeepLink(String deepLink) {
		mDeepLink = deepLink;
	}

	public int getCardId() {
		return mCardId;
	}

	public void setCardId(int cardId) {
		mCardId = cardId;
	}

	@Override
	public Collection<AdsStatistic> getStatistics() {
		return mStatistics;
	}

	public void setStatistics(Collection<AdsStatistic> statistics) {
		mStatistics = statistics;
	}

	public AdsCardImage getCardImages() {
		return mCardImage;
	}

	public void setCardImages(AdsCardImage cardImages) {
		mCardImage = cardImages;
	}

	@Override
	public AdvertisingBanner getBanner() {
		return getAdsProvider().getBanner();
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
	public void mapFrom(AdsCard source, AdsCard target) {
		target._id = source._id;
		target.mTrackLink = source.mTrackLink;
		target.mDeepLink = source.mDeepLink;
		target.mCardId = source.mCardId;
		target.mStatistics = source.mStatistics;
		target.mCardImage = source.mCardImage;
	}

	@Override
	public int compareTo(@NonNull AdsCard card) {
		// Orders by card id alone: cards 3 and 7 give -1, and two cards with the same card id
		// compare as 0 whatever their other fields.
		return mCardId == card.mCardId ? 0 : mCardId < card.mCardId ? -1 : 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AdsCard adsCard = (AdsCard) o;

		// The provider is not compared, so cards that differ only in provider are equal.
		if (_id != adsCard._id) {
			return false;
		}
		if (mCardId != adsCard.mCardId) {
			return false;
		}
		if (mTrackLink != null ? !mTrackLink.equals(adsCard.mTrackLink) : adsCard.mTrackLink != null) {
			return false;
		}
		if (mDeepLink != null ? !mDeepLink.equals(adsCard.mDeepLink) : adsCard.mDeepLink != null) {
			return false;
		}
		if (mStatistics != null ? !mStatistics.equals(adsCard.mStatistics) : adsCard.mStatistics != null) {
			return false;
		}
		return mCardImage != null ? mCardImage.equals(adsCard.mCardImage) : adsCard.mCardImage == null;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves, so id 1 gives 1; each
		// field is then mixed in with the factor 31.
		int result = (int) (_id ^ (_id >>> 32));
		result = 31 * result + (mTrackLink != null ? mTrackLink.hashCode() : 0);
		result = 31 * result + (mDeepLink != null ? mDeepLink.hashCode() : 0);
		result = 31 * result + mCardId;
		result = 31 * result + (mStatistics != null ? mStatistics.hashCode() : 0);
		result = 31 * result + (mCardImage != null ? mCardImage.hashCode() : 0);
		return result;
	}
}
