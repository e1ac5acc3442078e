/*
 * Each constant pairs an Android permission name with label and description string resources, and
 * several constants share the same resources. Grant checks use the platform check below Android M
 * and ContextCompat from M on. A request history kept by the application decides whether a
 * permission can still be asked for. Every request path here marks the permission in that history
 * before asking the system.
 */
package ru.pelraro.logic.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.RequestCode;

/**
 * Defines application permissions and provides human-readable names for
 * permissions.
 */
public enum Permission {

    WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            R.string.permission_external_storage,
            R.string.permission_external_storage_description),
    READ_PHONE_STATE(android.Manifest.permission.READ_PHONE_STATE,
            R.string.permission_phone_state,
            R.string.permission_phone_state_description),
    READ_CONTACTS(android.Manifest.permission.READ_CONTACTS,
            R.string.permission_show_contacts,
            R.string.permission_contacts_description),
    WRITE_CONTACTS(android.Manifest.permission.WRITE_CONTACTS,
            R.string.permission_show_contacts,
            R.string.permission_contacts_description),
    USE_FINGERPRINT(android.Manifest.permission.USE_FINGERPRINT,
            R.string.permission_use_fingerprint,
            R.string.permission_fingerprint_description),
    ACCESS_FINE_LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION,
            R.string.permission_get_location,
            R.string.permission_get_location_description),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION,
            R.string.permission_get_location,
            R.string.permission_get_location_description),
    CALL_PHONE(Manifest.permission.CALL_PHONE,
            R.string.call_phone,
            R.string.permission_phone_state_description),
    READ_CALL_LOG(Manifest.permission.READ_CALL_LOG,
            R.string.read_call_log,
            R.string.permission_phone_state_description);

    private final String mPermissionName;

    @StringRes
    private final int mText;

    @StringRes
    private final int mDescription;

    Permission(String permissionName, int text, int description) {
        mPermissionName = permissionName;
        mText = text;
        mDescription = description;
    }

    @StringRes
    public int getPermissionLabel() {
        return mText;
    }

    @StringRes
    public int getDescription() {
        return mDescription;
    }

    public String getName() {
        return mPermissionName;
    }

    public boolean shouldBeRequested(Activity activity) {
        // True only when the permission is missing and shouldShowRationale still allows asking.
        return !isGranted(activity)
                && shouldShowRationale(activity);
    }

    public boolean cannotBeRequested(Activity activity) {
        // False before the first request, because the history check makes shouldShowRationale
        // true. After a request, it is true whenever the system reports no rationale.
        return !shouldShowRationale(activity);
    }

    public boolean isGranted(Context context) {
        int result;
        // Below M, the check uses the calling pid and uid from Binder, and any runtime exception
        // counts as not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                result = context.checkPermission(mPermissionName, Binder.getCallingPid(), Binder.getCallingUid());
            } catch (RuntimeException e) {
                return false;
            }
        } else {
            result = ContextCompat.checkSelfPermission(context, mPermissionName);
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldShowRationale(Activity activity) {
        // A permission never marked in the history counts as showable. That lets the first request
        // go ahead even though the system reports no rationale before any request.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, mPermissionName) || !getHistory(activity).isRequested(this);
    }

    public void notifyRequested(Context context) {
        getHistory(context).markRequested(this);
    }

    private PermissionAccess.History getHistory(Context context) {
        // The application context must be a MailApplication, or the cast throws.
        return ((MailApplication) context.getApplicationContext()).getPermissionsAccessHistory();
    }

    public void request(Activity activity, RequestCode requestCode) {
        if (!isGranted(activity)) {
            // Marked before the system dialog so that later rationale checks see it as requested;
            // nothing happens if it is already granted.
            notifyRequested(activity);
            ActivityCompat.requestPermissions(activity, new String[] {
                    getName()
            }, requestCode.id());
        }
    }

    public void request(Fragment fragment, RequestCode requestCode) {
        FragmentActivity activity = fragment.getActivity();
        if (!isGranted(activity)) {
            notifyRequested(activity);
            // Because the fragment makes the request, the result is delivered to the fragment's
            // own permission callback.
            fragment.requestPermissions(new String[] {
                    getName()
            }, requestCode.id());
        }
    }

    /**
     * Converts the list to names in the same order and marks each one as requested, so calling
     * this counts as having asked for all of them.
     */
    public static String[] permissionsToNames(Context context, List<Permission> permissions) {
        String[] result = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            Permission permission = permissions.get(i);
            permission.notifyRequested(context);
            result[i] = permission.getName();
        }
        return result;
    }
}
