/*
 * Host provider whose scheme and host come from default SharedPreferences under keys built from a
 * suffix, falling back to string resources. A stored override changes where requests go, and
 * clearHostPreferences restores the defaults. When the configuration is secure, it also adds
 * client and device query parameters. It supplies a user agent in test mode and an md5 signature
 * parameter when the configuration reports debug. Optional Bundle values feed extra parameters and
 * may replace the device info.
 */
package ru.pelraro.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.google.firebase.iid.FirebaseInstanceId;

import ru.pelraro.deviceinfo.ClientInformation;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PreferenceHostProvider")
public class PreferenceHostProvider implements HostProvider {

	private final SharedPreferences preferences;
	private final String schemePreferenceKey;
	private final String hostPreferenceKey;
	private final String defaultHost;
	private final String defaultScheme;
	private final Context context;

	private Bundle params;
	private Configuration configuration;

    private final static Log log = Log.getLog(PreferenceHostProvider.class);
	
	public PreferenceHostProvider(Context context, String suffix, @StringRes int schemeResId, @StringRes int hostResId) {
        this(context, suffix, schemeResId, hostResId, null);
	}

    public PreferenceHostProvider(Context context, String suffix, @StringRes int schemeResId, @StringRes int hostResId, Bundle params) {
        this(context, suffix, schemeResId, hostResId, params, new HostProviderConfiguration(true, true, true));
    }

	public PreferenceHostProvider(Context context, String suffix, @StringRes int schemeResId, @StringRes int hostResId, Bundle params, Configuration configuration) {
		// Resource id 0 means no resource; the name-based constructor also ends here when
		// getIdentifier finds no string with the given name.
		if (hostResId == 0 || schemeResId == 0) {
			throw new IllegalArgumentException("Check HostProviderAnnotation scheme and host resource ids");
		}
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// These key formats must match the ones rebuilt in clearHostPreferences, or clearing would
		// miss the stored values.
		this.schemePreferenceKey = "ru.pelraro.preference_scheme_" + suffix;
		this.hostPreferenceKey = "ru.pelraro.preference_host_" + suffix;
		// Defaults are read from resources once, here; the preferences are read on every getScheme
		// and getHost call, so a stored change applies to the next URL built.
		this.defaultHost = context.getString(hostResId);
		this.defaultScheme = context.getString(schemeResId);
		this.params = params;
		this.configuration = configuration;
	}

    public PreferenceHostProvider(Context context, String suffix, String schemeResName, String hostResName, Bundle params, Configuration configuration) {
        this(context, suffix, getStringResourceId(context, schemeResName), getStringResourceId(context, hostResName), params, configuration);
    }

    private static int getStringResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public Context getContext() {
		return context;
	}

	public String getHostPreferenceKey() {
		return hostPreferenceKey;
	}

	public String getSchemePreferenceKey() {
		return schemePreferenceKey;
	}

	public String getScheme() {
		return preferences.getString(schemePreferenceKey, defaultScheme);
	}

	public String getHost() {
		return preferences.getString(hostPreferenceKey, defaultHost);
	}

	@Override
	public Uri.Builder getUrlBuilder() {
		// encodedAuthority takes the host text as is, so a host with a port suffix keeps it and is
		// not escaped again.
		return new Uri.Builder().scheme(getScheme()).encodedAuthority(getHost());
	}

	@Override
	public final String getUserAgent() {
		// Outside test mode the user agent is null.
		return getConfiguration().isTestMode() ? getAppVersionInfo() : null;
	}

	protected String getAppVersionInfo() {
		String result = "mobmail android ";
		try {
			final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			result += pi.versionName + " " + pi.packageName;
		} catch (Exception e) {
			log.e("error while retrieving app version info", e);
		}
		return result;
	}

	@Override
	public final void getPlatformSpecificParams(Uri.Builder builder) {
		if (getConfiguration().isSecure()) {
			addClientParams(builder);
		}
	}

	protected void addClientParams(Uri.Builder builder) {
		ClientInformation clientInfo = ClientInformation.create(context);
		builder.appendQueryParameter("", "android").appendQueryParameter("", "mail");
		// Subclasses can leave out DeviceID by overriding shouldAppendDeviceId.
		if (shouldAppendDeviceId()) {
			builder.appendQueryParameter("DeviceID", clientInfo.getDeviceId());
		}
		builder.appendQueryParameter("client", "mobile");
		// The install id and the Firebase instance id are sent only when non-empty.
		appendIfNotEmpty(builder, "udid", clientInfo.getInstallId());
		appendIfNotEmpty(builder, "instanceid", FirebaseInstanceId.getInstance().getId());
		
		DeviceInfo deviceInfo = getDeviceInfo(clientInfo);
		deviceInfo.appendQueryParameters(builder);
		appendIdfa(builder);
		
		// Bundle values go out under other names (extenid as appsflyerid, authCurrent as current,
		// authFirst as first), and missing keys are skipped.
		if (params != null) {
			appendFromBundle(builder, "appsflyerid", "extenid");
			appendFromBundle(builder, "current", "authCurrent");
			appendFromBundle(builder, "first", "authFirst");
		}
	}
	
	protected void appendIdfa(Uri.Builder builder) {
		String advertisingId = getAdvertisingId();
		if (advertisingId != null) {
			builder.appendQueryParameter("idfa", advertisingId);
		}
	}
	
	protected void appendIfNotEmpty(Uri.Builder builder, String key, String s) {
		if (!TextUtils.isEmpty(s)) {
			builder.appendQueryParameter(key, s);
		}
	}

	private void appendFromBundle(Uri.Builder builder, String newname, String oldname) {
		// Needs params to be non-null; addClientParams checks this before calling.
		final String str = params.getString(oldname);
		if (str != null) {
			builder.appendQueryParameter(newname, str);
		}
	}

	protected boolean shouldAppendDeviceId()
	{
		return true;
	}

	@Override
	public final void sign(Uri.Builder builder, SignCreator signCreator) {
		if (getConfiguration().isDebug()) {
			appendSignature(builder, signCreator);
		}
	}

    protected void appendSignature(Uri.Builder builder, SignCreator creator) {
        builder.appendQueryParameter("md5_signature", creator.create());
    }

    protected DeviceInfo getDeviceInfo(ClientInformation clientInfo) {
        // A device info passed in the bundle replaces the one from ClientInformation; it must be a
        // DeviceInfo, or the cast throws ClassCastException.
        if (params != null && params.containsKey("deviceInfo")) {
            return (DeviceInfo)params.getSerializable("deviceInfo");
        }
        return clientInfo.getDeviceInfo();
    }

    protected String getAdvertisingId() {
        return AdvertisingIdProvider.getAdvertisingId(context);
    }

	/**
	 * Rebuilds the same keys as the constructor. apply() writes to disk later, but the in-memory
	 * preferences change at once, so a following getHost already returns the default.
	 */
	public static void clearHostPreferences(Context context, String suffix) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String schemeKey = "ru.pelraro.preference_scheme_" + suffix;
		final String hostKey = "ru.pelraro.preference_host_" + suffix;
		preferences.edit().remove(schemeKey).remove(hostKey).apply();
	}

	protected Configuration getConfiguration() {
		return configuration;
	}
}
