/*
 * Looks up the ApplicationInfo for packageName and flags through the PackageManager passed to
 * executeWith. A NameNotFoundException goes to the request's error handler, whose return value
 * becomes the result.
 */
package ru.pelraro.utils.safeutils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class ApplicationInfoRequest extends BaseRequestImpl<ApplicationInfo, PackageManager> {

    String packageName;
    int flags;

    protected ApplicationInfoRequest() {
        super(null);
    }

    @Override
    protected ApplicationInfo executeWith(PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return handleError(e);
        }
    }
}
