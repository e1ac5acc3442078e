/*
 * Stores an ad banner as an ORMLite row: close flags, parallax place counts, a close timestamp, an
 * optional sender regex, and eager collections of mediation providers and statistics, linked to a
 * BannersContent row. A transient cursor, mCurrent, steps through the provider list through
 * moveToNext so a caller can fall back from one provider to the next. The cursor is neither stored
 * nor serialized. isSenderExist checks a sender against the stored pattern. Sorting is by content
 * id and then by banner id. equals compares most stored fields, and hashCode uses a subset of
 * them.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdvertisingBanner.TABLE_NAME)
@LogConfig(logLevel = Level.D, logTag = "AdvertisingBanner")
public class AdvertisingBanner implements BaseColumns, Serializable, Comparable<AdvertisingBanner>, Identifier<Long>, EntityMapper<AdvertisingBanner>, TrackModel {

    public static final String TABLE_NAME = "advertising_banners";

    public static final String COL_NAME_CAN_BE_CLOSED = "can_be_closed";
    public static final String COL_NAME_CAN_BE_CLOSED_ALT = "can_be_closed_alt";
    public static final String COL_NAME_PARALLAX_PLACES = "parallax_places";
    public static final String COL_NAME_PARALLAX_COMPACT_PLACES = "parallax_compact_places";
    public static final String COL_CLOSE_TIMESTAMP = "close_timestamp";
    public static final String COL_CLOSE_SENDER_PATTERN = "sender_validator";
    public static final String COL_NAME_MEDIATIONS_LIST = "mediations_list";
    public static final String COL_NAME_ADVERTISING_CONTENT = "content";
    public static final String COL_NAME_STATISTIC = "statistic";


    private static final long serialVersionUID = 4582997764859027933L;
    private static final Log LOG = Log.getLog(AdvertisingBanner.class);

    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    @DatabaseField(columnName = COL_NAME_CAN_BE_CLOSED)
    private boolean mCanBeClosed;

    @DatabaseField(columnName = COL_NAME_CAN_BE_CLOSED_ALT)
    private boolean mCanBeClosedAlt;

    @DatabaseField(columnName = COL_NAME_PARALLAX_PLACES)
    private int mParallaxPlaces;

    @DatabaseField(columnName = COL_NAME_PARALLAX_COMPACT_PLACES)
    private int mParallaxCompactPlaces;

    /**
     * Eagerly loaded with the banner. The default is an immutable empty list, so providers must be
     * supplied with setAdsProviders rather than added to this collection.
     */
    @ForeignCollectionField(columnName = COL_NAME_MEDIATIONS_LIST, eager = true)
    private Collection<AdsProvider> mMediation = Collections.emptyList();

    /**
     * Eagerly loaded with the banner. Unlike the provider list, the default here is a mutable
     * empty ArrayList.
     */
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC, eager = true)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    @DatabaseField(columnName = COL_CLOSE_TIMESTAMP)
    private long mCloseTimestamp;

    @DatabaseField(columnName = COL_CLOSE_SENDER_PATTERN)
    private String mSenderPattern;

    /**
     * Stays null until the first moveToNext, which is when getCurrentMediationPosition stops
     * returning -1.
     */
    @Nullable
    private transient AdsProvider mCurrent; // transient, so it is not stored in the db

    @DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        this._id = id;
    }

    public boolean canBeClosed() {
        return mCanBeClosed;
    }

    public void setCanBeClosed(boolean canBeClosed) {
        mCanBeClosed = canBeClosed;
    }

    public void setCanBeClosedAlt(boolean canBeClosedAlt) {
        mCanBeClosedAlt = canBeClosedAlt;
    }

    public boolean canBeClosedAlt() {
        return mCanBeClosedAlt;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        this.mStatistics = statistics;
    }

    public void setParallaxPlaces(int places) {
        mParallaxPlaces = places;
    }

    public int getParallaxPlaces() {
        return mParallaxPlaces;
    }

    public void setParallaxCompatPlaces(int places) {
        mParallaxCompactPlaces = places;
    }

    public int getParallaxCompatPlaces() {
        return mParallaxCompactPlaces;
    }

    @Nullable
    public AdsProvider getCurrentProvider() {
        return mCurrent;
    }

    private void setCurrentProvider(AdsProvider mCurrent) {
        this.mCurrent = mCurrent;
    }

    /**
     * The provider list must be non-empty, or get(0) or get(size - 1) throws. Example with
     * providers [A, B, C]: from null it moves to A and returns true, then to B and C with true.
     * From C the next index, 3, is out of range, so it stays on C and returns false. A current
     * provider no longer in the list restarts at A.
     */
    public boolean moveToNext() {
        final List<AdsProvider> advertisingProviders = getAdsProviders();
        int currentPosition = advertisingProviders.indexOf(getCurrentProvider());
        if (currentPosition >= 0) {
            currentPosition++;
            if (currentPosition < advertisingProviders.size()) {
                setCurrentProvider(advertisingProviders.get(currentPosition));
                return true;
            } else {
                setCurrentProvider(advertisingProviders.get(advertisingProviders.size() - 1));
                return false;
            }
        } else {
            setCurrentProvider(advertisingProviders.get(0));
            return true;
        }
    }

    /**
     * Position of the cursor in a fresh copy of the provider list, or -1 before the first
     * moveToNext.
     */
    public int getCurrentMediationPosition() {
        return getAdsProviders().indexOf(getCurrentProvider());
    }

    @NotNull
    public List<AdsProvider> getAdsProviders() {
        // Returns a new ArrayList on each call, so changing the result never alters the stored
        // collection. Its order follows the collection's iteration order.
        return new ArrayList<>(mMediation);
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    public void setAdsProviders(Collection<AdsProvider> providers) {
        mMediation = providers;
    }

    public long getCloseTimestamp() {
        return mCloseTimestamp;
    }

    public void setCloseTimestamp(long closeTimestamp) {
        mCloseTimestamp = closeTimestamp;
    }

    @Nullable
    public String getSenderPattern() {
        return mSenderPattern;
    }

    public void setSenderPattern(String senderPattern) {
        mSenderPattern = senderPattern;
    }

    @Override
    public int compareTo(AdvertisingBanner another) {
        int result = mBannersContent.getId().compareTo(another.getBannersContent().getId());
        if (result != 0) {
            return result;
        }
        return getId().compareTo(another.getId());
    }

    @Override
    public String toString() {
        // Only the two close flags go into the JSON text. The fallback below also shows the
        // timestamp, the cursor and the pattern.
        final JSONObject object = new JSONObject();
        try {
            object
                    .put(AdvertisingBanner.COL_NAME_CAN_BE_CLOSED, canBeClosed())
                    .put(AdvertisingBanner.COL_NAME_CAN_BE_CLOSED_ALT, canBeClosedAlt());
        } catch (JSONException e) {
            e.printStackTrace();
            AdvertisingBanner.LOG.d("invalid banner");
            return toStringInternal();
        }

        return object.toString();
    }

    private String toStringInternal() {
        return "AdvertisingBanner{" +
                "mCloseTimestamp=" + mCloseTimestamp +
                ", mCurrent=" + mCurrent +
                ", mSenderValidator='" + mSenderPattern + '\'' +
                ", mCanBeClosed=" + mCanBeClosed +
                ", mCanBeClosedAlt=" + mCanBeClosedAlt +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdvertisingBanner that = (AdvertisingBanner) o;

        // equals also checks the id, the content and the statistics, which hashCode leaves out.
        // This keeps hashCode consistent, as long as every field it hashes stays in this method.
        if (_id != that._id) {
            return false;
        }
        if (mCanBeClosed != that.mCanBeClosed) {
            return false;
        }
        if (mCanBeClosedAlt != that.mCanBeClosedAlt) {
            return false;
        }
        if (mCloseTimestamp != that.mCloseTimestamp) {
            return false;
        }
        if (mBannersContent != null ? !mBannersContent.equals(that.mBannersContent) : that.mBannersContent != null) {
            return false;
        }
        if (mMediation != null ? !mMediation.equals(that.mMediation) : that.mMediation != null) {
            return false;
        }
        if (mStatistics != null ? !mStatistics.equals(that.mStatistics) : that.mStatistics != null) {
            return false;
        }
        if (mParallaxPlaces != that.mParallaxPlaces) {
            return false;
        }
        if (mParallaxCompactPlaces != that.mParallaxCompactPlaces) {
            return false;
        }
        return mSenderPattern != null ? mSenderPattern.equals(that.mSenderPattern) : that.mSenderPattern == null;

    }

    @Override
    public int hashCode() {
        // Built with the usual 31-multiplier scheme over fields that equals also checks, so equal
        // banners always hash alike.
        int result = (mCanBeClosed ? 1 : 0);
        result = 31 * result + (mCanBeClosedAlt ? 1 : 0);
        result = 31 * result + (mMediation != null ? mMediation.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (mCloseTimestamp ^ (mCloseTimestamp >>> 32));
        result = 31 * result + (mSenderPattern != null ? mSenderPattern.hashCode() : 0);
        result = 31 * result + mParallaxPlaces;
        result = 31 * result + mParallaxCompactPlaces;
        return result;
    }

    @Override
    public void mapFrom(AdvertisingBanner from, AdvertisingBanner to) {
        to.mCanBeClosed = from.mCanBeClosed;
        to.mCanBeClosedAlt = from.mCanBeClosedAlt;
        to.mMediation = from.mMediation;
        to.mCloseTimestamp = from.mCloseTimestamp;
        to.mSenderPattern = from.mSenderPattern;
        to.mParallaxPlaces = from.mParallaxPlaces;
        to.mParallaxCompactPlaces = from.mParallaxCompactPlaces;
    }

    /**
     * A null or empty pattern accepts every sender, including null. Otherwise a null sender is
     * rejected. The pattern is compiled on each call and must match the whole sender, so "ab.*"
     * accepts "abc" but not "xabc". An invalid pattern throws PatternSyntaxException.
     */
    public boolean isSenderExist(@Nullable String sender) {
        final String pattern = getSenderPattern();
        if (TextUtils.isEmpty(pattern)) {
            return true;
        }
        if (sender == null) {
            return false;
        }
        final Pattern compiledPattern = Pattern.compile(pattern);
        return compiledPattern.matcher(sender).matches();
    }

    @Override
    public AdvertisingBanner getBanner() {
        return this;
    }
}
