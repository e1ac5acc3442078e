/*
 * Decides whether to ask the user for one runtime permission. It combines the platform grant
 * check, Android's rationale flag and the application's record of permissions already requested.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;

public class PermissionValidator {

    private final Permission permission;
    private final MailApplication application;

    public PermissionValidator(Context context, Permission permission) {
        this.permission = permission;
        // The application context must be a MailApplication, or the cast throws.
        this.application = (MailApplication) context.getApplicationContext();
    }

    public MailApplication getApplication() {
        return application;
    }

    /**
     * True only when the permission is missing and either a rationale is due or the permission was
     * never requested. For example, on first launch with nothing recorded in the history, the
     * result is true.
     */
    public boolean shouldRequestPermission(Activity activity) {
        return !isPermissionGranted(activity) &&
                isRationaleNeeded(activity);
    }

    // Runtime permissions exist only since Android M; older versions grant at install time
    public boolean isPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context,
                permission.getName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Even when Android reports no rationale, this is still true if the app-wide history has no
     * request for this permission yet.
     */
    public boolean isRationaleNeeded(Activity activity) {
        return ActivityCompat
                .shouldShowRequestPermissionRationale
                        (activity, permission.getName())
                || !getAccessHistory().isRequested(permission);
    }

    private PermissionAccess.History getAccessHistory() {
        return getApplication().getPermissionsAccessHistory();
    }
}
