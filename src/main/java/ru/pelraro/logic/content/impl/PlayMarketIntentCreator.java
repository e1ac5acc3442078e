/*
 * Builds view intents for links and for an app's store page. It picks the native or web link
 * template depending on whether a store app is installed.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.utils.InstallationChecker;

public class PlayMarketIntentCreator {
    private final Context appContext;

    public PlayMarketIntentCreator(Context appContext) {
        // Keeps the application context, so holding this object does not hold an activity.
        this.appContext = appContext.getApplicationContext();
    }

    public Intent createViewIntent(String link) {
        // FLAG_ACTIVITY_NEW_TASK allows starting the intent from a non-activity context such as
        // the application context.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public Intent createMarketIntent(String packageName) {
        return createViewIntent(buildMarketLink(packageName));
    }

    private String buildMarketLink(String packageName) {
        // The chosen template string is filled with the package name through String.format.
        int linkResourceId = InstallationChecker.isPlayStoreInstalled(appContext) || InstallationChecker.isGoogleMarketInstalled(appContext) ? R.string.play_market_native_link_template : R.string.play_market_web_link_template;
        return formatUrl(appContext.getString(linkResourceId), packageName);
    }

    private static String formatUrl(String format, String arg) {
        return String.format(format, arg);
    }
}
