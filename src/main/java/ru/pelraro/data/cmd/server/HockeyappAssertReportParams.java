/*
 * Builds request parameters for a crash report: the constructor assembles one text block of device
 * and app facts followed by the throwable's stack trace and stores it with the caller's key and
 * log lines. Static helpers gather each fact and fall back to 0 or null instead of throwing. The
 * crash identifier hashes the package name, the Android ID and a salt made from hardware build
 * fields.
 */
package ru.pelraro.data.cmd.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "HockeyappAssertReportParams")
public class HockeyappAssertReportParams extends ServerCommandBaseParams {
    public static final String DESCRIPTION_KEY = "description";
    public static final String LOG_KEY = "log";
    private final static Log LOG = Log.getLog(HockeyappAssertReportParams.class);

    /**
     * The key is the only field with a Param annotation, which names it key and uses
     * HttpMethod.URL.
     */
    @Param(name = "key", method = HttpMethod.URL)
    private final String mKey;
    /**
     * Each line has the form "Name: value", followed by a blank line and the stack trace; it is
     * built once and never changes.
     */
    private final String mLog;
    private final Iterable<String> mLogs;

    /**
     * The throwable must be non-null, because getStackTrace calls printStackTrace on it.
     */
    public HockeyappAssertReportParams(Context context, String key, Throwable throwable, Iterable<String> logs) {
        super();
        mKey = key;
        mLogs = logs;
        StringBuilder builder = new StringBuilder();
        String packageName = context.getPackageName();
        appendItem(builder, "Package", packageName);
        appendItem(builder, "Version", Integer.toString(getVersion(context, packageName)));
        appendItem(builder, "OS", Build.VERSION.RELEASE);
        appendItem(builder, "Manufacturer", Build.MANUFACTURER);
        appendItem(builder, "Model", Build.MODEL);
        appendItem(builder, "Date", getFormattedDate());
        // If the identifier is null, StringBuilder.append writes the text "null", so the line
        // reads "CrashReporter Key: null".
        appendItem(builder, "CrashReporter Key", getCrashIdentifier(context, packageName));
        builder.append("\n").append(getStackTrace(throwable));
        mLog = builder.toString();
    }

    private void appendItem(StringBuilder builder, String displayName, String value) {
        builder.append(displayName).append(": ").append(value).append("\n");
    }

    public String getLog() {
        return mLog;
    }

    /**
     * Returns the log lines passed to the constructor, not the assembled report.
     */
    public Iterable<String> getDescription() {
        return mLogs;
    }

    private static int getVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            LOG.e("Couldn't get version code", e);
            // A failed lookup yields "Version: 0" rather than aborting the report.
            return 0;
        }
    }

    /**
     * The pattern gives the day-of-week abbreviation, month and day numbers without padding, time,
     * zone and year; Locale.US keeps day names in English on any device.
     */
    private static String getFormattedDate() {
        return new SimpleDateFormat("E M d H:m:s z y", Locale.US).format(
                        Calendar.getInstance().getTime());
    }

    private static String getStackTrace(Throwable throwable) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        return result.toString();
    }

    @SuppressLint("HardwareIds")
    @Nullable
    private static String getCrashIdentifier(Context context, String packageName) {
        // Returns null when the Android ID or the package name is empty, so no hash is made from
        // partial input.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(androidId)) {
            return null;
        }
        String string = packageName + ":" + androidId + ":" + createSalt();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = string.getBytes("UTF-8");
            md.update(bytes, 0, bytes.length);
            byte[] sha1 = md.digest();
            return bytesToHex(sha1);
        } catch (Throwable e) {
            LOG.e("Couldn't create CrashIdentifier", e);
            return null;
        }
    }

    private static String createSalt() {
        String salt = "HA";
        // Only the first supported ABI counts toward the salt.
        String cpu = Build.SUPPORTED_ABIS[0];

        // Each length adds one digit; board, brand, ABI and product lengths of 7, 12, 11 and 6
        // give "HA7216".
        salt = salt + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10)
                + (cpu.length() % 10)
                + (Build.PRODUCT.length() % 10);

        String serial = "";
        try {
            // The field is read by reflection; if that throws, the serial stays empty and the salt
            // ends in ":".
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Throwable t) {
            LOG.i("Couldn't get serial number", t);
        }

        return salt + ":" + serial;
    }

    private static String bytesToHex(byte[] hash) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[hash.length * 2];
        int v;
        for (int j = 0; j < hash.length; j++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, which yields "FF".
            v = hash[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        String result = new String(hexChars);
        // A SHA-1 digest is 40 hex characters, so only the first 32 are split as 8-4-4-4-12 and
        // the last 8 follow the final group with no dash.
        result = result.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
        return result;
    }
}
