/*
 * Builds a store intent for the package named by cloud_package_name, carrying the clicked URL as a
 * referrer. The intent is returned only when some installed activity can handle it.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.impl.PlayMarketIntentCreator;
import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.StartActivityPendingAction;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class OpenCloudPlayMarketSegue extends ContextualSegue {
    private final PlayMarketIntentCreator intentCreator;
    private final String cloudPackageName;

    public OpenCloudPlayMarketSegue(@NonNull Context context) {
        super(context);
        intentCreator = new PlayMarketIntentCreator(context);
        cloudPackageName = context.getString(R.string.cloud_package_name);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        // The URL is appended unencoded, so package p and URL u give "p&referrer=u", which
        // createMarketIntent receives.
        final String referrer = cloudPackageName + "&referrer=" + rawUrl;
        final Intent intent = intentCreator.createMarketIntent(referrer);
        // When the query yields no value, an empty list is used instead, so the segue returns null
        // rather than starting an intent that nothing handles.
        List applications = (List) PackageManagerUtil.createRequestInitiator(getContext())
                .queryIntentActivities(intent, 0)
                .orElse(new ArrayList<>())
                .get();
        if (applications.isEmpty()) {
            return null;
        }
        return new StartActivityPendingAction(intent);
    }
}
