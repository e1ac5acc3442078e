/*
 * ORMLite-mapped interstitial ad settings for one ad location, holding statistics, an ordered set
 * of mediation providers and a timeout. The statistics and providers are eager foreign collections
 * loaded with the row, and the location is a foreign reference that is refreshed automatically.
 * The current provider is not a database column; it is an in-memory cursor moved by moveToNext.
 * Equality, hashing and ordering depend only on the location, and mapFrom copies just the location
 * and timeout.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;

@DatabaseTable(tableName = Interstitial.TABLE_NAME)
public class Interstitial implements Comparable<Interstitial>, AdvertisingContent<Interstitial> {

    public static final String TABLE_NAME = "interstitial";

    public static final String COL_NAME_LOCATION = "location";
    public static final String LOCATION_INDEX = "interstitial_location_index";
    public static final String COL_NAME_STATISTIC = "statistics";
    public static final String COL_NAME_MEDIATIONS_LIST = "mediations_list";

    private static final long serialVersionUID = 5133661466178952065L;

    /**
     * generatedId means the database assigns the id when the row is inserted.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    /**
     * The collection is loaded together with the row. The ArrayList default keeps a new, unsaved
     * object from holding a null collection.
     */
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC, eager = true)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    /**
     * Stored as a foreign key with an index on the column. foreignAutoRefresh loads the full
     * AdLocation whenever this row is read.
     */
    @DatabaseField(columnName = COL_NAME_LOCATION, foreign = true, indexName = LOCATION_INDEX, foreignAutoRefresh = true)
    private AdLocation mLocation;

    @ForeignCollectionField(columnName = COL_NAME_MEDIATIONS_LIST, eager = true)
    private Collection<AdsProvider> mProviders = new ArrayList<>();

    @DatabaseField(columnName = "timeout")
    private long mTimeout;

    @Nullable
    private AdsProvider mCurrent;

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    @Override
    public Advertising.Type getType() {
        return Advertising.Type.INTERSTITIAL;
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

    public void setLocation(AdLocation location) {
        mLocation = location;
    }

    public Collection<AdsProvider> getProviders() {
        return mProviders;
    }

    public void setProviders(Collection<AdsProvider> providers) {
        mProviders = providers;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    @Nullable
    public AdsProvider getCurrent() {
        return mCurrent;
    }

    public void setCurrent(@Nullable AdsProvider currentProvider) {
        mCurrent = currentProvider;
    }

    /**
     * Steps through the providers in iteration order. With providers [A, B, C]: current null gives
     * A and true, then B and true, then C and true. One more call leaves C in place and returns
     * false. With no providers and no current, it returns false and changes nothing. A current
     * provider missing from the list is treated like null.
     */
    public boolean moveToNext() {
        // The copy gives index access. indexOf depends on AdsProvider.equals to find the current
        // entry.
        List<AdsProvider> providersList = new ArrayList<>(mProviders);
        int index = providersList.indexOf(getCurrent());
        if (index < 0) {
            if (providersList.size() < 1) {
                return false;
            }
            setCurrent(providersList.get(0));
            return true;
        } else {
            int nextIndex = index + 1;
            if (nextIndex >= providersList.size()) {
                // At the end the cursor stays on the last provider instead of wrapping, so
                // repeated calls keep returning false.
                setCurrent(providersList.get(providersList.size() - 1));
                return false;
            } else {
                setCurrent(providersList.get(nextIndex));
            }
            return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Interstitial that = (Interstitial) o;

        // Two interstitials with the same location are equal even when their id, providers or
        // timeout differ.
        return Objects.equals(mLocation, that.mLocation);
    }

    @Override
    public int hashCode() {
        return mLocation != null ? mLocation.hashCode() : 0;
    }

    @Override
    public int compareTo(@NonNull Interstitial another) {
        final AdLocation.Type thisLocation = mLocation == null ? null : mLocation.getType();
        final AdLocation.Type anotherLocation = another.mLocation == null ? null : another.mLocation.getType();
        // A null location type sorts first. null against null gives 0, null against any type gives
        // -1, a type against null gives 1, and otherwise the enum's declaration order decides.
        return thisLocation == null ? anotherLocation == null ? 0 : -1 : anotherLocation == null ? 1 : thisLocation.compareTo(anotherLocation);
    }

    @Override
    public void mapFrom(Interstitial from, Interstitial to) {
        // Only the location and timeout are copied. The id, statistics, providers and current
        // provider of to are left unchanged.
        to.mLocation = from.mLocation;
        to.mTimeout = from.mTimeout;
    }
}
