/*
 * Chooses the custom tab browser for a link by querying the package manager only, without
 * connecting to any browser. findCustomTabsPackage takes a view intent such as
 * DefaultIntentFactory makes and finds the default handler and all handlers. It keeps the handlers
 * that also resolve the custom tabs connection service, then picks one of those.
 */
package ru.pelraro.logic.chrometabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.utils.safeutils.Handler;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

/**
 * Finds the browser that opens a link in a custom tab: among the apps that view the link, the one
 * that also runs the custom tabs service, the user's default browser first.
 */
public class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    /**
     * The package of the custom tabs browser for the view intent, or null when no app that views
     * it supports custom tabs.
     */
    @Nullable
    public static String findCustomTabsPackage(@NonNull Context context, @NonNull Intent viewIntent) {
        PackageManagerUtil.RequestInitiator packageManager = PackageManagerUtil.createRequestInitiator(context);
        // The default handler only decides among supporting packages. When it resolves to nothing,
        // defaultPackage stays null and the first supporting package wins.
        ResolveInfo defaultViewHandler = packageManager.resolveActivity(viewIntent, 0).withDefault(null).execute();
        String defaultPackage = defaultViewHandler != null && defaultViewHandler.activityInfo != null
                ? defaultViewHandler.activityInfo.packageName : null;

        List<String> supportingPackages = new ArrayList<>();
        // MATCH_ALL asks for every app that views the link, not only those set as default.
        List<ResolveInfo> viewHandlers = packageManager.queryActivities(viewIntent, PackageManager.MATCH_ALL)
                .withDefault(Collections.<ResolveInfo>emptyList()).execute();
        for (ResolveInfo info : viewHandlers) {
            final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                    .setPackage(info.activityInfo.packageName);
            // A handler counts only if its own package resolves the custom tabs connection action
            // as a service.
            ResolveInfo service = packageManager.requestWith(new Handler<PackageManager, ResolveInfo>() {
                @Override
                public ResolveInfo call(PackageManager pm) {
                    return pm.resolveService(serviceIntent, 0);
                }
            }).withDefault(null).execute();
            if (service != null) {
                supportingPackages.add(info.activityInfo.packageName);
            }
        }

        if (supportingPackages.isEmpty()) {
            return null;
        }
        // Example: handlers A, B and C come in query order, A and B have the service, and B is the
        // default, so B is returned. If C were the default, it would not be supporting, so A, the
        // first supporting one, would be returned.
        if (defaultPackage != null && supportingPackages.contains(defaultPackage)) {
            return defaultPackage;
        }
        return supportingPackages.get(0);
    }

    /**
     * Makes the intent that views a link, the one whose handlers are asked about custom tabs.
     */
    public static class DefaultIntentFactory {

        private final Uri uri;

        private DefaultIntentFactory(Uri uri) {
            this.uri = uri;
        }

        public static DefaultIntentFactory getInstance(@NonNull Uri uri) {
            return new DefaultIntentFactory(uri);
        }

        @NonNull
        public Intent makeIntent() {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
    }
}
