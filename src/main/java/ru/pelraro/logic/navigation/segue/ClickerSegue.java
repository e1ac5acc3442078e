/*
 * Wraps a clicked URL in a redirect through the configured clicker address. This happens only when
 * a user is logged in, the clicker feature is on, and a token exists for that login. The result
 * opens in a custom tab; if any condition fails, the segue returns null.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.data.cmd.server.AdvertisingInfo;
import ru.pelraro.deviceinfo.DeviceId;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.ClickerTokenManager;
import ru.pelraro.logic.navigation.ClickerTokenManagerImpl;
import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.OpenChromeCustomTabsPendingAction;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ClickerSegue")
public class ClickerSegue extends ContextualSegue {

    private static final Log log = Log.getLog(ClickerSegue.class);

    public ClickerSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        CommonDataManager common = CommonDataManager.getInstance(getContext());
        String login = common.getCurrentLogin();
        // Both the login and the feature flag must pass before any token or configuration is read.
        if (!TextUtils.isEmpty(login) && common.isFeatureEnabled(MailFeature.clickerFeature, getContext())) {
            final ClickerTokenManager tokenManager = ClickerTokenManagerImpl.from(getContext());
            Configuration.ClickerSettings clickerSettings = ConfigurationRepositoryImpl.getInstance(getContext()).getConfiguration().getClickerSettings();
            final String clickerToken = tokenManager.getToken(login);
            // An empty or missing token means no wrapped link is built; the clicker settings
            // fetched above then go unused.
            if (!TextUtils.isEmpty(clickerToken)) {

                // The base address comes from getTitle() of the clicker settings. Uri.Builder
                // encodes each value, so a URL with its own ?a=b is carried as url=...%3Fa%3Db.
                final Uri.Builder builder = Uri.parse(clickerSettings.getTitle()).buildUpon()
                        .appendQueryParameter("autogen_token", clickerToken)
                        .appendQueryParameter("email", login)
                        .appendQueryParameter("url", rawUrl)
                        .appendQueryParameter("android_id", new DeviceId().getDeviceId(getContext()));

                final String id = AdvertisingInfo.getAdvertisingId(getContext());
                if (!TextUtils.isEmpty(id)) {
                    builder.appendQueryParameter("advertising_id", id);
                }

                // The flag is "true" only when isAdsEnabled returns the string "1"; any other
                // value, including null, gives "false". The timestamp is in milliseconds since the
                // epoch.
                builder.appendQueryParameter("advertising_tracking_enabled", Boolean.toString("1".equals(AdvertisingInfo.isAdsEnabled(getContext()))))
                        .appendQueryParameter("timestamp", String.valueOf(System.currentTimeMillis()));

                final String result = builder.toString();
                // Only a fixed message is logged, not the built URL with its token and
                // identifiers.
                log.d("Clicker link created");
                return new OpenChromeCustomTabsPendingAction(result);
            }
        }
        return null;
    }

}
