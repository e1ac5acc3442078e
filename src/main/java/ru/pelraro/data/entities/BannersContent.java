/*
 * Stores one banner advertising setup for an ad location as an ORMLite table row, with its
 * settings and location as foreign objects and its banners, whitelist, mail categories and
 * statistics as eagerly loaded foreign collections. It also keeps a display frequency and a sender
 * regex. A new instance starts with empty lists and a match-all regex, so it is usable before it
 * is saved. Equality and hashing use location, frequency and regex, while ordering uses only the
 * location type. toString renders the settings and banners as JSON.
 */
package ru.pelraro.data.entities;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.util.log.Log;

/**
 * @see {@link AdvertisingContent}
 */
@DatabaseTable(tableName = BannersContent.TABLE_NAME)
public class BannersContent implements Comparable<BannersContent>, AdvertisingContent<BannersContent> {

    public static final String TABLE_NAME = "advertising_content";
    /**
     * Index over the location column, so rows can be looked up by location quickly.
     */
    public static final String LOCATION_INDEX = "banners_content_location_index";
    public static final String COL_NAME_BANNERS = "banners";
    public static final String COL_NAME_LOCATION = "location";
    public static final String COL_NAME_MAIL_CATEGORIES = "mail_categories";
    public static final String COL_NAME_WHITELIST = "whitelist";
    public static final String COL_NAME_STATISTIC = "statistics";
    public static final String COL_NAME_SETTINGS = "settings";
    public static final String COL_NAME_FREQUENCY = "frequency";
    public static final String COL_NAME_SENDER_REGEX = "sender_regex";
    /**
     * Matches every sender, so content created without a regex applies to all senders.
     */
    private static final String DEFAULT_SENDER_REGEX = ".*";
    private static final long serialVersionUID = -6749539232476043866L;
    private static final Log LOG = Log.getLog(BannersContent.class);

    @DatabaseField(generatedId = true, columnName = "id")
    private long _id;
    /**
     * Eager collections are read together with the row, so the getters return loaded data rather
     * than a lazy query.
     */
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC, eager = true)
    private Collection<AdsStatistic> mStatistics;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COL_NAME_SETTINGS, foreignColumnName = "id")
    private AdvertisingSettingsImpl mAdvertisingSettings;
    @ForeignCollectionField(columnName = COL_NAME_BANNERS, eager = true)
    private Collection<AdvertisingBanner> mAdvertisingBanners;
    @ForeignCollectionField(columnName = COL_NAME_WHITELIST, eager = true)
    private Collection<AdsWhitelistEntity> mWhitelist;
    @ForeignCollectionField(columnName = COL_NAME_MAIL_CATEGORIES, eager = true)
    private Collection<AdsMailCategoryEntity> mMailCategories;
    /**
     * Location is required at insert time; saving a row without one fails, which is why
     * setLocation is marked non-null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, columnName = COL_NAME_LOCATION, indexName = LOCATION_INDEX)
    private AdLocation mLocation;
    @DatabaseField(columnName = COL_NAME_FREQUENCY)
    private int mFrequency;
    @DatabaseField(columnName = COL_NAME_SENDER_REGEX)
    private String mSenderRegex;

    /**
     * The no-argument constructor serves ORMLite, and the empty lists keep the collection getters
     * from returning null before any load.
     */
    public BannersContent() {
        mStatistics = new ArrayList<>();
        mAdvertisingBanners = new ArrayList<>();
        mWhitelist = new ArrayList<>();
        mMailCategories = new ArrayList<>();
        mSenderRegex = DEFAULT_SENDER_REGEX;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        // Unboxes into the primitive id, so passing null throws NullPointerException.
        this._id = id;
    }

    public AdvertisingSettingsImpl getSettings() {
        return mAdvertisingSettings;
    }

    public void setAdvertisingSettings(AdvertisingSettingsImpl advertisingSettings) {
        this.mAdvertisingSettings = advertisingSettings;
    }

    public Collection<AdvertisingBanner> getBanners() {
        return mAdvertisingBanners;
    }

    public void setAdvertisingBanners(Collection<AdvertisingBanner> advertisingBanners) {
        this.mAdvertisingBanners = advertisingBanners;
    }

    @Override
    public Advertising.Type getType() {
        return Advertising.Type.BANNERS;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        mStatistics = statistics;
    }

    @Override
    public AdLocation getLocation() {
        return mLocation;
    }

    public void setLocation(@NonNull AdLocation location) {
        this.mLocation = location;
    }

    public Collection<AdsWhitelistEntity> getWhitelist() {
        return mWhitelist;
    }

    public void setWhitelist(Collection<AdsWhitelistEntity> whitelist) {
        mWhitelist = whitelist;
    }

    public Collection<AdsMailCategoryEntity> getMailCategories() {
        return mMailCategories;
    }

    public void setMailCategories(Collection<AdsMailCategoryEntity> mailCategories) {
        mMailCategories = mailCategories;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setSenderRegex(String senderRegex) {
        mSenderRegex = senderRegex;
    }

    public String getSenderRegex() {
        return mSenderRegex;
    }

    @Override
    public String toString() {
        final JSONObject jObj = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so missing settings simply
            // leave no settings entry.
            jObj.put(COL_NAME_SETTINGS, getSettings());
            if (getBanners() != null) {
                // Arrays.toString produces text like "[a, b]" from each banner's toString, and
                // this is then parsed as a JSON array. If any banner text is not valid JSON, a
                // JSONException sends control to the fallback below.
                jObj.put(COL_NAME_BANNERS, new JSONArray(Arrays.toString(getBanners().toArray())));
            }
        } catch (JSONException e) {
            LOG.d("invalid content", e);
            // Falls back to the default Object string so logging or display never fails on bad
            // content.
            return super.toString();
        }
        return jObj.toString();
    }

    @Override
    public int compareTo(@NonNull BannersContent other) {
        // A missing location counts as a null type, and null types sort first. For example, this
        // null against other BANNER-typed gives -1, two nulls give 0, and two non-null types
        // compare in enum declaration order.
        AdLocation.Type thisLocation = mLocation != null ? mLocation.getType() : null;
        AdLocation.Type otherLocation = other.mLocation != null ? other.mLocation.getType() : null;
        return thisLocation == null ? otherLocation == null ? 0 : -1 : otherLocation == null ? 1 :
                thisLocation.compareTo(otherLocation);
    }

    @Override
    public void mapFrom(BannersContent from, BannersContent to) {
        // Copies only the location reference, and every other field of the target keeps its value.
        to.mLocation = from.mLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BannersContent that = (BannersContent) o;
        // Ignores id, settings and all collections, so two rows with the same location, frequency
        // and regex are equal.
        if (mFrequency != that.mFrequency) return false;
        if (!Objects.equals(mLocation, that.mLocation)) return false;
        return mSenderRegex != null ? mSenderRegex.equals(that.mSenderRegex) : that
                .mSenderRegex == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, combined with multiplier 31, which keeps hashing
        // consistent with equality.
        int result = mLocation != null ? mLocation.hashCode() : 0;
        result = 31 * result + mFrequency;
        result = 31 * result + (mSenderRegex != null ? mSenderRegex.hashCode() : 0);
        return result;
    }
}
