/*
 * Gathers the query, header and POST parameters sent with the configuration request. Default reads
 * everything once in its constructor. It takes the caller's behavior name, filter, key, group and
 * segment list, then adds device, network, account, session, version and fingerprint data from the
 * Context and helper classes. @Param fields give each value's name and HTTP method. Three of them
 * name a getter as alias, which formats the account, segment and behavior values.
 */
package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.my.mail.R;
import com.my.target.common.MyTargetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.deviceinfo.DeviceId;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.logic.betastate.BetaStateKeeper;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.DaysOfUsageCounter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "OmicronParams")
public class OmicronParams extends ServerCommandBaseParams {

    private static final Log LOG = Log.getLog(OmicronParams.class);

    /**
     * A snapshot of device and app state taken at construction; none of these values is refreshed
     * later.
     */
    public static class Default extends OmicronParams {

        /**
         * This entry point uses BuildConfigTypeProvider, which always reports "release", so
         * app_env is "beta" or "release" depending on BetaStateKeeper.
         */
        public static Default from(Context context, List<String> segments, String behaviorName, String filterName, String key,
                                   String bForceGroup) {
            return new Default(context, segments, behaviorName, filterName, key, bForceGroup, new Default.BuildConfigTypeProvider());
        }

        /**
         * Lets tests supply their own BuildTypeProvider, which reaches the "alpha" and empty
         * app_env cases.
         */
        @VisibleForTesting
        public static Default from(Context context, List<String> segments, String behaviorName, String filterName, String key,
                                   String bForceGroup, BuildTypeProvider buildTypeProvider) {
            return new Default(context, segments, behaviorName, filterName, key, bForceGroup, buildTypeProvider);
        }

        /**
         * Required; sent through getBehaviorName, which turns an empty name into null.
         */
        @Param(method = HttpMethod.GET, name = "behaviorName", isRequired = true, alias = "getBehaviorName")
        private final String mBehaviorName;
        /**
         * Filled from the constructor's key argument.
         */
        @Param(method = HttpMethod.GET, name = "cond_s")
        private final String mConfigHash;
        /**
         * Filled from the constructor's filterName argument.
         */
        @Param(method = HttpMethod.GET, name = "config_v")
        private final String mConfigVersion;
        /**
         * Filled from the constructor's bForceGroup argument.
         */
        @Param(method = HttpMethod.GET, name = "segment")
        private final String mSegment;
        @Param(method = HttpMethod.GET, name = "mytracker_id")
        private final String mMyTrackerId;
        /**
         * The manufacturer and model joined by one space; a maker "Acme" with model "X1" gives
         * "Acme X1".
         */
        @Param(method = HttpMethod.GET, name = "device_model")
        private final String vendorId;
        /**
         * The lowercased text of the NONE, WIFI or MOBILE network state chosen by getConnection.
         */
        @Param(method = HttpMethod.GET, name = "connection_type")
        private final String connection;
        /**
         * Width and height in pixels, as the resources' display metrics report them at
         * construction time.
         */
        @Param(method = HttpMethod.GET, name = "device_width")
        private final Integer width;
        @Param(method = HttpMethod.GET, name = "device_height")
        private final Integer height;
        /**
         * Required; sent as the comma-separated account names built by getAccounts, read only for
         * the single account type requested in the constructor.
         */
        @Param(method = HttpMethod.GET, name = "account", isRequired = true, alias = "getAccounts")
        private final Account[] accounts;
        /**
         * Null when the telephony service throws IllegalStateException.
         */
        @Param(method = HttpMethod.GET, name = "operator_name")
        private final String mSimOperatorName;
        @Param(method = HttpMethod.GET, name = "app_id")
        private final String mAppPackage;
        @Param(method = HttpMethod.GET, name = "device_id")
        private final String mAndroidId;
        @Param(method = HttpMethod.GET, name = "advertising_id")
        private final String mAdvertisingId;

        @Param(method = HttpMethod.GET, name = "os_version")
        private final String mOsVersion;
        @Param(method = HttpMethod.GET, name = "lang")
        private final String mLang;
        @Param(method = HttpMethod.GET, name = "timezone")
        private final String mTimezone;
        @Param(method = HttpMethod.GET, name = "current_session")
        private final String mSessionCurrent;
        @Param(method = HttpMethod.GET, name = "total_sessions")
        private final String mSessionTotal;
        @Param(method = HttpMethod.GET, name = "advertising_tracking_enabled")
        private final String mAdvertisingTracking;
        /**
         * Parsed out of mAppVersion by getBuildNumber; null when no REGEXP match is found.
         */
        @Param(method = HttpMethod.GET, name = "app_build")
        private final String mBuildNumber;
        /**
         * Set by getAppEnv.
         */
        @Param(method = HttpMethod.GET, name = "app_env")
        private final String mAppEnv;
        @Param(method = HttpMethod.GET, name = "app_version")
        private final String mVersionNumber;
        /**
         * Required; sent through getSegments as one comma-joined string, or as null when the list
         * is empty.
         */
        @Param(method = HttpMethod.GET, name = "segments", isRequired = true, alias = "getSegments")
        private final List<String> mSegments;
        /**
         * The only POST parameter: the collectInfo fingerprint map serialized as a JSON object
         * text.
         */
        @Param(method = HttpMethod.POST, name = "rbfingerprint")
        private final String mRbFingerprint;

        /**
         * getAppEnv reads this field, so it must be set before getAppEnv runs.
         */
        private BuildTypeProvider mBuildTypeProvider;
        /**
         * Not sent itself. It is the package name followed by the app_version string, and it is
         * used to derive the build and version numbers and in equals.
         */
        private final String mAppVersion;

        /**
         * Group 1 captures three dot-separated numbers, group 2 the fourth number after them, and
         * group 3 an optional "alpha" after any whitespace.
         */
        private final static String REGEXP = "(\\d+\\.\\d+\\.\\d+)\\.(\\d+)\\s*(alpha)?";
        /**
         * This static header constant asks for a gzip-encoded response on every request.
         */
        @Param(method = HttpMethod.HEADER_ADD, name = "Accept-Encoding")
        private static final String ACCEPT_ENCODING_PARAM = "gzip";

        public Default(Context context, List<String> segments, String behaviorName, String filterName, String key,
                        String bForceGroup, BuildTypeProvider buildTypeProvider) {
            mBehaviorName = behaviorName;
            mConfigHash = key;
            mConfigVersion = filterName;
            mSegment = bForceGroup;
            mMyTrackerId = context.getString(R.string.adman_install_tracker_app_id);
            vendorId = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
            DeviceInfo deviceInfo = new DeviceInfo(context);
            connection = getConnection(context);
            width = getScreenWidth(context);
            height = getScreenHeight(context);
            accounts = Authenticator.getAccountManagerWrapper(context).getAccountsByType("com.my.mail");
            mSimOperatorName = retrieveOperatorName(context);
            mAppPackage = context.getPackageName();
            DeviceId deviceId = new DeviceId();
            mAndroidId = deviceId.getAndroidId(context);
            mAdvertisingId = AdvertisingInfo.getAdvertisingId(context);
            // Must be assigned before getBuildNumber below, which throws IllegalArgumentException
            // while this field is null.
            mAppVersion = context.getPackageName() + context.getResources().getString(R.string.app_version);
            mOsVersion = deviceInfo.getOsVersion();
            mLang = deviceInfo.getLanguage();
            mTimezone = deviceInfo.getTimezone();
            mSessionCurrent = String.valueOf(DaysOfUsageCounter.getCurrentSession(context));
            mSessionTotal = String.valueOf(DaysOfUsageCounter.getTotalSessions(context));
            mAdvertisingTracking = AdvertisingInfo.isAdsEnabled(context);
            BuildNumberHolder buildNumberHolder = getBuildNumber();
            mBuildNumber = buildNumberHolder.buildNumber;
            mVersionNumber = buildNumberHolder.versionNumber;
            // Assigned just before getAppEnv, which reads it; swapping these two lines would throw
            // NullPointerException.
            mBuildTypeProvider = buildTypeProvider;
            mAppEnv = getAppEnv(context);
            mSegments = segments;
            Map<String, String> fingerprintInfo = MyTargetUtils.collectInfo(context);
            mRbFingerprint = getRbFingerprintInfo(fingerprintInfo);
        }

        /**
         * Build types "alpha", "branchAlpha", "debug", "mailUiTest" and "unitTest" give "alpha".
         * "release" gives "beta" when BetaStateKeeper reports a beta version, and "release"
         * otherwise. Any other type falls through to an empty string, so a provider returning
         * "staging" yields "".
         */
        private String getAppEnv(Context context) {
            switch (mBuildTypeProvider.getBuildType()) {
                case "alpha":
                case "branchAlpha":
                case "debug":
                case "mailUiTest":
                case "unitTest":
                    return "alpha";
                case "release":
                    if (Locator.from(context).locate(BetaStateKeeper.class).isBetaVersion(context)) {
                        return "beta";
                    } else {
                        return "release";
                    }
            }
            return "";
        }

        private BuildNumberHolder getBuildNumber() {
            if (mAppVersion == null) {
                throw new IllegalArgumentException("mAppVersion not initialized!!!");
            }
            List<String> result = getMatchResults(mAppVersion);
            if (result.size() >= 2) {
                String buildNumber = result.get(1);
                String versionNumber = result.get(0);
                return new BuildNumberHolder(buildNumber, versionNumber);
            } else {
                return new BuildNumberHolder(null, null);
            }
        }

        /**
         * Appends groups 1, 2 and 3 of every match in order, three entries per match; group 3 is
         * null when "alpha" is absent. The pattern is compiled on each call. A RuntimeException
         * thrown while matching is swallowed, and the entries collected so far are returned.
         */
        public static List<String> getMatchResults(String version) {
            Pattern pattern = Pattern.compile(REGEXP);
            Matcher m = pattern.matcher(version);
            List<String> result = new ArrayList<>();
            try {
                while (m.find()) {
                    result.add(m.group(1));
                    result.add(m.group(2));
                    result.add(m.group(3));
                }
            } catch (RuntimeException ignored) {
            }
            return result;
        }

        private int getScreenWidth(Context context) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.widthPixels;
        }

        private int getScreenHeight(Context context) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return displayMetrics.heightPixels;
        }

        /**
         * A connected network of the Wi-Fi type gives WIFI. Any other connected type, for example
         * mobile or ethernet, gives MOBILE. No active network, or one that is not connected, gives
         * NONE. Locale.ENGLISH keeps the lowercasing independent of the device's locale.
         */
        private String getConnection(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkStateReceiver.NetworkState.WIFI.toString().toLowerCase(Locale.ENGLISH);
                } else {
                    return NetworkStateReceiver.NetworkState.MOBILE.toString().toLowerCase(Locale.ENGLISH);
                }
            }
            return NetworkStateReceiver.NetworkState.NONE.toString().toLowerCase(Locale.ENGLISH);
        }

        @SuppressWarnings("unused")
        public String getAccounts() {
            // Each name is prefixed with ", " and then the first prefix is removed, so names "a"
            // and "b" build ", a, b" and return "a, b". An empty array returns "".
            StringBuilder accountsBuilder = new StringBuilder();
            for (Account account : accounts) {
                accountsBuilder.append(", ").append(account.name);
            }
            return accountsBuilder.toString().replaceFirst(", ", "");
        }

        @SuppressWarnings("unused")
        public String getSegments() {
            // Joins with a bare comma, so ["x", "y"] gives "x,y", unlike the ", " separator in
            // getAccounts.
            return mSegments.isEmpty() ? null : TextUtils.join(",", mSegments);
        }

        @SuppressWarnings("unused")
        public String getBehaviorName() {
            // Returns null for both a null and an empty behavior name.
            return TextUtils.isEmpty(mBehaviorName) ? null : mBehaviorName;
        }

        private String getRbFingerprintInfo(Map<String, String> fingerprintInfo) {
            JSONObject jsonInfo = collectToJson(fingerprintInfo);
            String json = jsonInfo.toString();
            // The whole fingerprint JSON is written to the debug log before it is returned.
            LOG.d("Fingerprint info json : \n" + json);
            return json;
        }

        /**
         * A JSONException from put, such as one caused by a null key, ends the loop. Entries added
         * before it are kept, and that partial object is returned.
         */
        private JSONObject collectToJson(Map<String, String> fingerprintInfo) {
            JSONObject jsonInfo = new JSONObject();
            try {
                for (Map.Entry<String, String> param : fingerprintInfo.entrySet()) {
                    jsonInfo.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                LOG.e("Error while transforming to json", e);
            }
            return jsonInfo;
        }

        /**
         * Supplies the build type string that getAppEnv switches on.
         */
        public interface BuildTypeProvider {
            String getBuildType();
        }

        static class BuildConfigTypeProvider implements BuildTypeProvider {
            @Override
            public String getBuildType() {
                return "release";
            }
        }

        @Nullable
        private String retrieveOperatorName(Context context) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return manager.getSimOperatorName();
            } catch (IllegalStateException e) {
                return null;
            }
        }

        /**
         * mConfigHash, mConfigVersion, mSegment, mMyTrackerId, mRbFingerprint, mAppEnv and
         * mBuildTypeProvider are not compared, so instances that differ only in those fields are
         * equal. accounts is compared element by element with Arrays.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Default aDefault = (Default) o;

            if (!Objects.equals(vendorId, aDefault.vendorId)) return false;
            if (!Objects.equals(connection, aDefault.connection)) return false;
            if (!Objects.equals(width, aDefault.width)) return false;
            if (!Objects.equals(height, aDefault.height)) return false;
            if (!Arrays.equals(accounts, aDefault.accounts)) return false;
            if (!Objects.equals(mAdvertisingId, aDefault.mAdvertisingId))
                return false;
            if (!Objects.equals(mSimOperatorName, aDefault.mSimOperatorName))
                return false;
            if (!Objects.equals(mOsVersion, aDefault.mOsVersion)) return false;
            if (!Objects.equals(mLang, aDefault.mLang)) return false;
            if (!Objects.equals(mTimezone, aDefault.mTimezone)) return false;
            if (!Objects.equals(mSessionTotal, aDefault.mSessionTotal)) return false;
            if (!Objects.equals(mSessionCurrent, aDefault.mSessionCurrent))
                return false;
            if (!Objects.equals(mVersionNumber, aDefault.mVersionNumber))
                return false;
            if (!Objects.equals(mBuildNumber, aDefault.mBuildNumber)) return false;
            if (!Objects.equals(mAdvertisingTracking, aDefault.mAdvertisingTracking))
                return false;
            if (!Objects.equals(mAppPackage, aDefault.mAppPackage)) return false;
            if (!Objects.equals(mAndroidId, aDefault.mAndroidId)) return false;
            if (!Objects.equals(mAppVersion, aDefault.mAppVersion)) return false;
            if (!Objects.equals(mSegments, aDefault.mSegments)) return false;
            return Objects.equals(mBehaviorName, aDefault.mBehaviorName);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals. accounts is mixed in separately with Arrays.hashCode
            // because Objects.hash would take the array's identity hash and disagree with
            // Arrays.equals.
            int result = Objects.hash(super.hashCode(), vendorId, connection, width, height, mAdvertisingId, mSimOperatorName,
                    mOsVersion, mLang, mTimezone, mSessionTotal, mSessionCurrent, mVersionNumber, mBuildNumber, mAdvertisingTracking,
                    mAppPackage, mAndroidId, mAppVersion, mSegments, mBehaviorName);
            result = 31 * result + Arrays.hashCode(accounts);
            return result;
        }

        /**
         * The pair returned by getBuildNumber; both fields are null when the version string does
         * not match.
         */
        private static class BuildNumberHolder {
            private final String buildNumber;
            private final String versionNumber;

            private BuildNumberHolder(String buildNumber, String versionNumber) {
                this.buildNumber = buildNumber;
                this.versionNumber = versionNumber;
            }
        }
    }

}
