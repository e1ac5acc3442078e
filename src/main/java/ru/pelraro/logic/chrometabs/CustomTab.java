/*
 * Opens a URL either in an external browser or in a Chrome Custom Tab, choosing between them from
 * a settings check on each open call. Callers chain create, optionally withIntentFlags, then open.
 * The custom tab path themes its toolbar from a toolbar configuration. It adds share, copy-link
 * and open-in actions whose PendingIntents fire broadcasts to CustomTabsBroadcastReceiver. It
 * falls back to the browser path when no package providing custom tabs is found. Failures on
 * either path are shown to the user as an error message, through an activity executor or an
 * application executor depending on the context type.
 */
package ru.pelraro.logic.chrometabs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.my.mail.R;

import ru.pelraro.logic.navigation.executor.ActivityContextExecutor;
import ru.pelraro.logic.navigation.executor.AppContextExecutor;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logTag = "CustomTab")
public class CustomTab {

    private final static Log log = Log.getLog(CustomTab.class);

    @NonNull
    private final String url;

    /**
     * Added to both the browser intent and the custom tab intent; 0 adds none.
     */
    private int intentFlags = 0;

    /**
     * Assigned in openCustomTab and read by createShareIcon, so the share icon can only be built
     * after this is set.
     */
    private ToolbarConfiguration toolbarConfiguration;

    private CustomTab(@NonNull String url) {
        this.url = url;
    }

    public static CustomTab create(@NonNull String url) {
        return new CustomTab(url);
    }

    /**
     * Replaces any earlier flags rather than combining with them, and returns this for chaining.
     */
    public CustomTab withIntentFlags(int intentFlags) {
        this.intentFlags = intentFlags;
        return this;
    }

    public void open(@NonNull final Context context) {
        if (BaseSettingsActivity.shouldOpenLinksInBrowser(context)) {
            log.d("Open link in Browser: " + url);
            openInBrowser(context, Uri.parse(url));
        } else {
            log.d("Open link in CustomTab: " + url);
            openCustomTab(context);
        }
    }

    private void openCustomTab(@NonNull Context context) {
        // Must run before createShareIcon, which reads the share icon resource from this
        // configuration.
        toolbarConfiguration = new ConfigToolbarConfigurationCreator(context).createToolbarConfiguration();

        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setToolbarColor(toolbarConfiguration.getBackgroundColor());

        String shareTitle = context.getString(R.string.share_title);
        // Each action gets its own broadcast PendingIntent, told apart only by its action string.
        builder.setActionButton(createShareIcon(context), shareTitle, createActionPendingIntent(context, CustomTabsBroadcastReceiver.ACTION_SHARE));
        builder.addMenuItem(context.getString(R.string.action_copy_link), createActionPendingIntent(context, CustomTabsBroadcastReceiver.ACTION_COPY));
        builder.addMenuItem(context.getString(R.string.action_open_in), createActionPendingIntent(context, CustomTabsBroadcastReceiver.ACTION_OPEN));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), toolbarConfiguration.getUpIcon()));
        builder.setStartAnimations(context, R.anim.activity_open_in, R.anim.activity_exit_in);
        builder.setExitAnimations(context, R.anim.activity_open_out, R.anim.activity_exit_out);

        launchCustomTab(context, builder.build(), Uri.parse(url), new CustomTabFallback() {
            @Override
            public void onFallback(@NonNull Context context, @NonNull Uri uri) {
                openInBrowser(context, uri);
            }
        });
    }

    @NonNull
    private Bitmap createShareIcon(Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.ic_action_share_size);
        // The action button takes a Bitmap, so the drawable is rendered into a square ARGB bitmap
        // with the configured side length.
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        final Drawable drawable = context.getDrawable(toolbarConfiguration.getShareIcon());
        // Gives a state-list drawable the focused, enabled state so it draws its normal look, not
        // a disabled or default one.
        drawable.setState(new int[]{android.R.attr.state_window_focused, android.R.attr.state_enabled});
        // Stretches the drawable to fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return icon;
    }

    private PendingIntent createActionPendingIntent(@NonNull Context context, @NonNull String action) {
        final Intent intent = new Intent(context.getApplicationContext(), CustomTabsBroadcastReceiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        // All three intents share request code 0, but PendingIntent matching compares the action,
        // so share, copy and open stay distinct and do not overwrite one another.
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
    }

    private void launchCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        // Looks for a package that handles a plain view intent for this URI and also offers custom
        // tabs; null means none was found.
        final String packageName = CustomTabsHelper.findCustomTabsPackage(context, CustomTabsHelper.
                DefaultIntentFactory.getInstance(uri).makeIntent());
        if (packageName == null) {
            // Without a fallback, the null-package case silently does nothing.
            if (fallback != null) {
                fallback.onFallback(context, uri);
            }
        } else {
            // Pinning the package makes launchUrl open in the provider that was found, not in a
            // chooser.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.intent.addFlags(intentFlags);
            try {
                // Can still throw if the pinned package cannot handle the URI.
                customTabsIntent.launchUrl(context, uri);
            } catch (ActivityNotFoundException ex) {
                log.e("No apps can be found to open this url", ex);
                final String scheme = uri.getScheme();
                // The message needs the scheme, so a URI without one only logs the error.
                if (scheme != null) {
                    // For a "mailto" URI, the scheme "mailto" is inserted into the localized
                    // message.
                    final String msg = String.format(context.getString(R.string.no_app_to_open_link), scheme);
                    if (context instanceof Activity) {
                        new ActivityContextExecutor((Activity) context).showError(msg);
                    } else {
                        new AppContextExecutor(context).showError(msg);
                    }
                }
            }
        }
    }

    private void openInBrowser(@NonNull Context context, @NonNull Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(intentFlags);
        // activity that would handle the intent, null if there is none
        ComponentName defaultHandler = PackageManagerUtil.createRequestInitiator(context)
                .resolveActivity(intent)
                .withDefault(null).getResult();
        // No resolved activity means the intent is never started and only the message is shown.
        if (defaultHandler == null) {
            showNoBrowserMessage(context);
        } else {
            try {
                context.startActivity(intent);
            } catch (Throwable e) {
                showNoBrowserMessage(context);
                log.e("Failed open in browser", e);
            }
        }
    }

    private void showNoBrowserMessage(Context context) {
        final String msg = context.getString(R.string.no_browser_to_open_link);
        // Chooses the executor by context type: an Activity uses its own executor, and any other
        // context uses the application executor.
        if (context instanceof Activity) {
            new ActivityContextExecutor((Activity) context).showError(msg);
        } else {
            new AppContextExecutor(context).showError(msg);
        }
    }

    /**
     * Called with the context and URI when no custom tab provider exists, so the caller can open
     * the link another way.
     */
    public interface CustomTabFallback {

        void onFallback(@NonNull Context context, @NonNull Uri url);
    }

}
