/*
 * Holds install-source information in static state. The distributor comes from DistributorStore,
 * and the install campaign id lives only in memory. The placement and PubNative ids taken from
 * conversion data persist in the default shared preferences. processConversionData writes to both
 * memory and preferences, and the preference getters read the saved ids back. The in-memory
 * placement id is filled separately through setPlacementId and read with
 * getDistributionPlacementId. Each getter returns null until its own setter or the conversion data
 * has run, in this process or, for the preference values, in an earlier one.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import ru.pelraro.logic.content.DistributorStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Where this install comes from: the distributor kept by DistributorStore, and the ids that the
 * install attribution (AppsFlyer conversion data) carries for the distribution.
 * <p>
 * Conversion data is saved to the default preferences when it arrives; the placement and PubNative
 * ids are read back from there by GetAppsFlyerParamsCommand and then kept in memory here.
 */
@LogConfig(logLevel = Level.D, logTag = "Distributors")
public class Distributors {

    private static final Log LOG = Log.getLog(Distributors.class);

    /**
     * Conversion data keys: the campaign of the install and the two sub-parameters of the
     * attribution link that carry the distribution's Facebook placement and PubNative ids.
     */
    private static final String CONVERSION_CAMPAIGN_ID = "campaign_id";
    private static final String CONVERSION_PLACEMENT_ID = "af_sub1";
    private static final String CONVERSION_PUBNATIVE_ID = "af_sub2";

    private static final String PREF_PLACEMENT_ID = "distribution_placement_id";
    private static final String PREF_PUBNATIVE_ID = "distribution_pubnative_id";

    /**
     * Written by setPlacementId, possibly on a thread other than the reader's, hence volatile; it
     * is independent of the value saved in the preferences.
     */
    @Nullable
    private static volatile String sPlacementId;
    @Nullable
    private static volatile String sPubNativeId;
    /**
     * Never persisted, so after a restart it stays null until conversion data arrives again.
     */
    @Nullable
    private static volatile String sInstallCampaignId;

    private Distributors() {
    }

    /**
     * The distributor this install comes from, as stored by DistributorStore ("google" when none
     * was stored).
     */
    @NonNull
    public static Distributor getDistributor(Context context) {
        return DistributorStore.fromContext(context);
    }

    /**
     * The distributor recorded for the first launch of the application.
     */
    @NonNull
    public static Distributor getFirstDistributor(Context context) {
        // Does the same lookup as getDistributor, so both return the same distributor.
        return getDistributor(context);
    }

    /**
     * Keeps the install attribution: the campaign id in memory, and the distribution ids in the
     * preferences so that later launches find them before new conversion data arrives. Absent or
     * empty values leave what was saved before.
     */
    public static void processConversionData(Context context, Map<String, String> conversionData) {
        String campaignId = conversionData.get(CONVERSION_CAMPAIGN_ID);
        // An empty value counts as missing, so an empty campaign id in new data keeps the one set
        // earlier.
        if (!TextUtils.isEmpty(campaignId)) {
            sInstallCampaignId = campaignId;
        }
        // One editor collects both ids so that a single apply writes them together.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String placementId = conversionData.get(CONVERSION_PLACEMENT_ID);
        if (!TextUtils.isEmpty(placementId)) {
            editor.putString(PREF_PLACEMENT_ID, placementId);
        }
        String pubNativeId = conversionData.get(CONVERSION_PUBNATIVE_ID);
        if (!TextUtils.isEmpty(pubNativeId)) {
            editor.putString(PREF_PUBNATIVE_ID, pubNativeId);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getPlacementId sees the new value as soon as this method returns.
        editor.apply();
        LOG.d("conversion data processed, campaign: " + campaignId + ", placement: " + placementId
                + ", pubnative: " + pubNativeId);
    }

    /**
     * The distribution's Facebook placement id saved from the conversion data, or null.
     */
    @Nullable
    public static String getPlacementId(Context context) {
        // Reads the saved preference, not sPlacementId; the two are filled through different
        // paths. For example, after conversion data saved a placement, getDistributionPlacementId
        // still returns null until setPlacementId is called.
        return getPreferences(context).getString(PREF_PLACEMENT_ID, null);
    }

    /**
     * The distribution's PubNative id saved from the conversion data, or null.
     */
    @Nullable
    public static String getPubNativeId(Context context) {
        return getPreferences(context).getString(PREF_PUBNATIVE_ID, null);
    }

    public static void setPlacementId(@Nullable String placementId) {
        sPlacementId = placementId;
    }

    public static void setPubNativeId(@Nullable String pubNativeId) {
        sPubNativeId = pubNativeId;
    }

    /**
     * The placement id last set with setPlacementId; null or empty when the distribution has none.
     */
    @Nullable
    public static String getDistributionPlacementId() {
        return sPlacementId;
    }

    /**
     * The campaign the install came from, known once conversion data arrived in this process.
     */
    @Nullable
    public static String getInstallCampaignId() {
        return sInstallCampaignId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A distributor by name. The name is what is sent to the servers and analytics.
     */
    public static final class Distributor {

        /**
         * Used whenever fromName gets null or an empty string, so fromName(null) and fromName("")
         * both equal fromName("google").
         */
        private static final String DEFAULT_NAME = "google";
        private static final String DEFAULT_FACEBOOK_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";

        @NonNull
        private final String name;

        private Distributor(@NonNull String name) {
            this.name = name;
        }

        /**
         * An empty or null name gives the default "google" distributor.
         */
        @NonNull
        public static Distributor fromName(@Nullable String name) {
            return new Distributor(TextUtils.isEmpty(name) ? DEFAULT_NAME : name);
        }

        @NonNull
        public String getName() {
            return name;
        }

        /**
         * The Facebook placement under which banners are requested for this distributor when
         * neither the distribution nor the ads provider gives one.
         */
        @NonNull
        public String getFacebookPlacementId(Context context) {
            // Neither the context nor the distributor name is used, so every distributor returns
            // the same constant.
            return DEFAULT_FACEBOOK_PLACEMENT_ID;
        }

        /**
         * The placement that stored banners of this distributor default to.
         */
        @NonNull
        public String getDistributor(Context context) {
            // Returns a placement id, the same value as getFacebookPlacementId, not a distributor
            // name.
            return getFacebookPlacementId(context);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Equality and hashCode rest on the name only, so distributors built separately from
            // the same name are interchangeable, also as map keys.
            return name.equals(((Distributor) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
