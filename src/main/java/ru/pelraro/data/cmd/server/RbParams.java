/*
 * Holds the request parameters for ad and content requests. Default is the concrete form: its
 * factory methods pick a slot, taken from the app's default ad slot string or given by the caller,
 * and an optional buyer uid. Its constructor then reads the device, advertising and app values
 * once, when the params are made. Only the slot and buyer uid take part in equality, so params
 * built at different moments for the same slot count as the same request.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.deviceinfo.DeviceId;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * Parameters of the requests to the ad and content server ("mobile/{slot}"): the slot asked for
 * and what the server targets by (the device, the app, the language ...).
 */
public abstract class RbParams extends ServerCommandBaseParams {

    /**
     * The parameters read from the device when they are made.
     */
    public static class Default extends RbParams {

        /**
         * Sent as part of the URL rather than as a query parameter, so each slot gets its own
         * request path.
         */
        @Param(method = HttpMethod.URL, name = "slot")
        private final String mSlot;
        @Param(method = HttpMethod.GET, name = "buyeruid")
        @Nullable
        private final String mBuyerUid;
        @Param(method = HttpMethod.GET, name = "advertising_id")
        private final String mAdvertisingId;
        @Param(method = HttpMethod.GET, name = "advertising_tracking_enabled")
        private final String mAdvertisingTracking;
        @Param(method = HttpMethod.GET, name = "device_id")
        private final String mAndroidId;
        @Param(method = HttpMethod.GET, name = "app_id")
        private final String mAppPackage;
        @Param(method = HttpMethod.GET, name = "os_version")
        private final String mOsVersion;
        @Param(method = HttpMethod.GET, name = "lang")
        private final String mLang;
        @Param(method = HttpMethod.GET, name = "timezone")
        private final String mTimezone;

        /**
         * The default ad slot.
         */
        public static Default from(Context context) {
            return new Default(context, context.getString(R.string.adman_default_slot), null);
        }

        /**
         * The caller chooses the slot; no buyer uid is sent.
         */
        public static Default fromSlot(Context context, String slot) {
            return new Default(context, slot, null);
        }

        /**
         * The default ad slot, asked for with the bidder token of the ad network.
         */
        public static Default fromBuyerUid(Context context, @Nullable String buyerUid) {
            return new Default(context, context.getString(R.string.adman_default_slot), buyerUid);
        }

        /**
         * Every field is read once, here. Values such as the language or timezone do not follow
         * later device changes on an existing instance.
         */
        private Default(Context context, String slot, @Nullable String buyerUid) {
            mSlot = slot;
            mBuyerUid = buyerUid;
            DeviceInfo deviceInfo = new DeviceInfo(context);
            mAdvertisingId = AdvertisingInfo.getAdvertisingId(context);
            mAdvertisingTracking = AdvertisingInfo.isAdsEnabled(context);
            // A new DeviceId is made on each construction just to read the Android id.
            mAndroidId = new DeviceId().getAndroidId(context);
            mAppPackage = context.getPackageName();
            mOsVersion = deviceInfo.getOsVersion();
            mLang = deviceInfo.getLanguage();
            mTimezone = deviceInfo.getTimezone();
        }

        /**
         * Only the slot and buyer uid are compared; the device and advertising fields are left out
         * on purpose, so two params for the same slot and uid are equal whatever those fields
         * hold.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Default that = (Default) o;
            if (mSlot != null ? !mSlot.equals(that.mSlot) : that.mSlot != null) return false;
            return mBuyerUid != null ? mBuyerUid.equals(that.mBuyerUid) : that.mBuyerUid == null;
        }

        @Override
        public int hashCode() {
            // This hashes the same two fields that equals compares, so equal params always hash
            // the same.
            int result = mSlot != null ? mSlot.hashCode() : 0;
            result = 31 * result + (mBuyerUid != null ? mBuyerUid.hashCode() : 0);
            return result;
        }
    }
}
