/*
 * Takes a snapshot of the platform, system version, app version, device name, locale and time zone
 * when it is constructed. It sends that snapshot either as URL query parameters or as a JSON
 * object, and both use the same keys. Later changes to the locale or time zone are not picked up;
 * to get current values, build a new object. The static helpers read their values fresh on each
 * call.
 */
package ru.pelraro.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * What the servers are told about the device and the app: platform, system and app versions,
 * device name, language, country and time zone. Taken once when built; it holds no Context, so
 * it can travel in a Bundle.
 */
@LogConfig(logLevel = Level.D, logTag = "DeviceInfo")
public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = -2480739716423105093L;
    private static final Log LOG = Log.getLog(DeviceInfo.class);

    /**
     * Fixed platform name; this is the value sent under the "os" key.
     */
    private static final String OS = "Android";

    private final String mOs;
    private final String mOsVersion;
    private final String mAppVersion;
    private final String mDeviceName;
    private final String mLanguage;
    private final String mCountry;
    private final String mTimezone;

    /**
     * Every field is read once, here, which keeps the object fixed after construction.
     */
    public DeviceInfo(Context context) {
        // The language and the country both come from this one Locale, so they always belong
        // together.
        Locale locale = getLocale(context);
        mOs = OS;
        mOsVersion = Build.VERSION.RELEASE;
        mAppVersion = readAppVersion(context);
        mDeviceName = getDeviceName();
        mLanguage = locale.getLanguage();
        mCountry = locale.getCountry();
        // Uses the default time zone of the process at the moment of construction, e.g.
        // "Europe/Moscow".
        mTimezone = TimeZone.getDefault().getID();
    }

    private static Locale getLocale(Context context) {
        // The configuration may have no locale set; in that case the default locale of the process
        // is used.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Reads the versionName of this app's own package; flags 0 asks for no extra package data.
     */
    private static String readAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("Cannot read app version", e);
            // If the package cannot be found, the error is logged and an empty string is sent in
            // place of a version.
            return "";
        }
    }

    /**
     * Language of the current configuration, e.g. "ru".
     */
    public static String getLanguage(Context context) {
        // Read fresh from the current configuration on every call, unlike the stored mLanguage.
        return getLocale(context).getLanguage();
    }

    /**
     * Maker and model, e.g. "samsung SM-G960F".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOs() {
        return mOs;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getTimezone() {
        return mTimezone;
    }

    /**
     * Uses the same keys as toJson; a new field has to be added to both methods so the two formats
     * stay the same.
     */
    public void appendQueryParameters(Uri.Builder builder) {
        builder.appendQueryParameter("os", mOs)
                .appendQueryParameter("os_version", mOsVersion)
                .appendQueryParameter("app_version", mAppVersion)
                .appendQueryParameter("device_name", mDeviceName)
                .appendQueryParameter("lang", mLanguage)
                .appendQueryParameter("country", mCountry)
                .appendQueryParameter("timezone", mTimezone);
    }

    /**
     * Protected so that subclasses can serialize the same fields, as RegDeviceInfo does.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("os", mOs);
        json.put("os_version", mOsVersion);
        json.put("app_version", mAppVersion);
        json.put("device_name", mDeviceName);
        json.put("lang", mLanguage);
        json.put("country", mCountry);
        json.put("timezone", mTimezone);
        return json;
    }
}
