/*
 * Reads the device advertising ID and limit-ad-tracking flag from Google Play services. The
 * package-private constructor performs the query itself, so each object holds the result of one
 * query. The static getAdvertisingId and isAdsEnabled wrap that construction in a Handler run
 * through the PackageManagerUtil request initiator, with null and "0" as defaults. equals and
 * hashCode compare the ID and flag.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.Serializable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.Handler;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logTag = "AdmanAdvertisingInfo", logLevel = Level.D)
public class AdvertisingInfo implements Serializable {

    private static final long serialVersionUID = 3235095899829955672L;
    private static final Log log = Log.getLog(AdvertisingInfo.class);

    /**
     * Left as the empty string when the query throws one of the caught exceptions.
     */
    String advertisingId = "";
    /**
     * Defaults to false, so a failed query reports tracking as disabled.
     */
    boolean advertisingTrackingEnabled;

    private static class AdvertisingIdHandler implements Handler {

        private final Context context;

        AdvertisingIdHandler(Context context) {
            this.context = context;
        }

        /**
         * The initiator's argument is cast to PackageManager but unused; the ID comes from a fresh
         * query.
         */
        @Override
        public Object call(Object object) {
            return resolveAdvertisingId((PackageManager) object);
        }

        public String resolveAdvertisingId(PackageManager packageManager) {
            return new AdvertisingInfo(context).getAdvertisingId();
        }
    }

    AdvertisingInfo(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo.getId();
            log.d("advertisingId = " + advertisingId);
            // Inverted: tracking counts as enabled when the user has not limited ad tracking.
            advertisingTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
            log.d("advertisingTrackingEnabled = " + advertisingTrackingEnabled);
        } catch (IOException e) {
            log.w("IOException", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            log.w("GooglePlayServicesNotAvailableException", e);
        } catch (GooglePlayServicesRepairableException e) {
            log.w("GooglePlayServicesRepairableException", e);
        }
    }

    public static String getAdvertisingId(Context context) {
        return (String) PackageManagerUtil.createRequestInitiator(context)
                .withHandler(new AdvertisingIdHandler(context))
                .withDefault(null)
                .execute();
    }

    /**
     * Returns "1" when tracking is enabled and "0" when it is limited or the query failed, with
     * "0" also set as the initiator's default.
     */
    public static String isAdsEnabled(final Context context) {
        return (String) PackageManagerUtil.createRequestInitiator(context)
                .withHandler(new Handler() {

                    @Override
                    public Object call(Object object) {
                        return resolveAdvertisingTracking((PackageManager) object);
                    }

                    public String resolveAdvertisingTracking(PackageManager packageManager) {
                        return new AdvertisingInfo(context).isAdvertisingTrackingEnabled() ? "1" : "0";
                    }
                }).withDefault("0").execute();
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isAdvertisingTrackingEnabled() {
        return advertisingTrackingEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdvertisingInfo)) {
            return false;
        }

        AdvertisingInfo that = (AdvertisingInfo) o;

        // Null-safe ID comparison: two null IDs are equal, and a null ID never equals a non-null
        // one.
        return advertisingTrackingEnabled == that.advertisingTrackingEnabled &&
                !(advertisingId != null ? !advertisingId.equals(that.advertisingId) : that.advertisingId != null);

    }

    @Override
    public int hashCode() {
        // Combines the ID hash (0 for null) with the flag as 1 or 0; for example a null ID with
        // tracking enabled gives 31*0+1 = 1.
        int result = (advertisingId != null ? advertisingId.hashCode() : 0);
        result = 31 * result + (advertisingTrackingEnabled ? 1 : 0);
        return result;
    }
}
