/*
 * Answers PlatformInfo queries from app-wide sources: the cached device year class, connection
 * quality, distributor name, the attribution library's install UID, foreground state, and fields
 * of the current Configuration. Every getter reads its source on each call and this class caches
 * nothing. The configuration-backed values follow whatever ConfigurationRepository holds at that
 * moment.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;

import java.util.Collection;
import java.util.regex.Pattern;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.experiment.LoginExperiment;
import ru.pelraro.serverapi.PlatformInfo;
import ru.pelraro.util.FacebookAge;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.connection_class.ConnectionClassManagerWrapper;
import ru.pelraro.utils.Locator;

public class PlatformInfoImpl implements PlatformInfo {

    private final Context context;

    public PlatformInfoImpl(Context context) {
        this.context = context;
    }

    @Override
    public int getVersionCode() {
        // Returns the cached device year class from FacebookAge.
        return FacebookAge.getCachedYearClass();
    }

    @Override
    public String getUserAgent() {
        // Returns the name of the current connection quality enum constant.
        return ConnectionClassManagerWrapper.getQuality().name();
    }

    @Override
    public String getAppId() {
        return Distributors.getDistributor(context.getApplicationContext()).getName();
    }

    @Override
    public String getSignKey() {
        // Returns the per-install UID from AppsFlyerLib, looked up with the application context.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext());
    }

    @Override
    public boolean isDebug() {
        // True while the app's lifecycle handler says it is not in the background. The application
        // context must be a MailApplication, otherwise the cast throws ClassCastException.
        return !((MailApplication) context.getApplicationContext()).getLifecycleHandler().isInBackground();
    }

    @Override
    public String getUrlPrefix() {
        return getConfiguration().getBehaviorName();
    }

    @Override
    public Collection<String> getAllowedHosts() {
        // Returns only the values of the configuration's header params map; the keys are not used.
        return getConfiguration().getHeaderParams().values();
    }

    @Override
    public void appendPlatformParams(Uri.Builder builder) {
        // Parameter appending is handed to a new LoginExperiment on each call, with the
        // application context.
        new LoginExperiment().runWithUriParams(context.getApplicationContext(), builder);
    }

    @Override
    public Pattern getHostPattern() {
        return getConfiguration().getNewLoginSuppressedOauthPattern();
    }

    private Configuration getConfiguration() {
        return Locator.from(context.getApplicationContext()).locate(ConfigurationRepository.class).getConfiguration();
    }

    @Override
    public String getApiHost() {
        // A fixed value that does not depend on the context.
        return "google";
    }
}
