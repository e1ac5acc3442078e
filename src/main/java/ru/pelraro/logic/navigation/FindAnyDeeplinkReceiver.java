/*
 * Decides whether a URL would open in some app other than the usual handlers of ordinary https
 * links. It queries the package manager for browsable VIEW handlers of the URL and of a fixed
 * baseline https URI. The URL counts as handled externally only when at least one handler exists
 * and that set differs from the baseline set. The sets are compared by package name and target
 * activity, not by object identity.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Equator;

import ru.pelraro.utils.MD5;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class FindAnyDeeplinkReceiver {

    private static final Uri deeplinkUri;
    @NonNull  private final Context context;

    static {
        // The baseline host is the MD5 of a fixed host name, and the plain name is used when
        // hashing yields null or empty. The URI is built once per class load.
        String hashedHost = MD5.md5OrNull("pelraro.ru");
        deeplinkUri = new Uri.Builder().scheme("https").authority(TextUtils.isEmpty(hashedHost) ? "pelraro.ru" : hashedHost).build();
    }

    public FindAnyDeeplinkReceiver(@NonNull Context context) {
        this.context = context;
    }

    public boolean isHandledExternally(@NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        List<ResolveInfo> urlResolveInfos = queryActivities(intent);
        intent.setData(deeplinkUri);
        List<ResolveInfo> deepResolveInfos = queryActivities(intent);
        // If the URL resolves to nothing, or the query fails and returns null, the answer is
        // false. If only the baseline query fails, any handler at all makes it true.
        return urlResolveInfos != null && urlResolveInfos.size() != 0 && !hasSameHandlers(urlResolveInfos, deepResolveInfos);
    }

    private boolean hasSameHandlers(@NonNull List<ResolveInfo> urlResolveInfos, List<ResolveInfo> deepResolveInfos) {
        // isEqualCollection also compares how many times each entry occurs. The same handlers
        // listed a different number of times are not equal.
        return deepResolveInfos != null && CollectionUtils.isEqualCollection(urlResolveInfos, deepResolveInfos, new ResolveInfoEquator());
    }

    private List<ResolveInfo> queryActivities(Intent intent) {
        // GET_RESOLVED_FILTER also fills in the matched intent filter. If the package manager
        // request fails, the result is null rather than an exception.
        return (List) PackageManagerUtil.createRequestInitiator(context).queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
                .withDefault(null).execute();
    }

    private static class ResolveInfoEquator implements Equator {
        @Override
        public boolean equate(Object object1, Object object2) {
            return isSameActivity((ResolveInfo) object1, (ResolveInfo) object2);
        }
        @Override
        public int hash(Object object) {
            return activityHash((ResolveInfo) object);
        }
        public boolean isSameActivity(ResolveInfo activityInfo1, ResolveInfo activityInfo2) {
            // For a non-alias activity, targetActivity is null. Such entries therefore match on
            // package name alone.
            return TextUtils.equals(activityInfo1.activityInfo.packageName, activityInfo2.activityInfo.packageName) &&
                   TextUtils.equals(activityInfo1.activityInfo.targetActivity, activityInfo2.activityInfo.targetActivity);
        }
        public int activityHash(ResolveInfo activityInfo) {
            final int prime = 31;
            int result = 1;
            // This hash is kept consistent with isSameActivity by hashing the same two fields,
            // with null counted as 0. When both fields are null the result is 31 * (31 * 1 + 0) +
            // 0 = 961.
            result = prime * result + ((activityInfo.activityInfo.packageName == null) ? 0 : activityInfo.activityInfo.packageName.hashCode());
            result = prime * result + ((activityInfo.activityInfo.targetActivity == null) ? 0 : activityInfo.activityInfo.targetActivity.hashCode());
            return result;
        }
    }
}
