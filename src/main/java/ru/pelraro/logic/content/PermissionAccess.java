/*
 * An access check that passes only when every listed permission is granted in the stored context.
 * Otherwise it throws PermissionException with the denied ones in input order. filterNotGranted is
 * the static helper behind the check. History declares the record of requested permissions that
 * Permission consults before asking.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PermissionAccess implements Accessibility {

    private final List<Permission> permissions;
    private final Context context;

    public PermissionAccess(Context context, List<Permission> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * Check if required permissions are granted.
     *
     * @throws PermissionException if some permissions required but not granted
     */
    @Override
    public void check() throws PermissionException {
        List<Permission> denied = filterNotGranted(context, permissions);
        if (!denied.isEmpty()) {
            throw new PermissionException(denied);
        }
    }

    /**
     * Keeps input order and duplicates; an empty input gives an empty list, so check passes.
     */
    public static List<Permission> filterNotGranted(Context context, List<Permission> permissions) {
        List<Permission> denied = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!permission.isGranted(context)) {
                denied.add(permission);
            }
        }
        return denied;
    }


    public static class PermissionException extends AccessibilityException {
        private static final long serialVersionUID = 7382991207582821361L;

        /**
         * The denied permissions, readable through getPermissions by whoever catches the
         * exception.
         */
        private List<Permission> mPermissions;

        public PermissionException(List<Permission> permissions) {
            // The message embeds the list's string form, which lists the constant names.
            super("Permissions " + permissions + " should be granted");
            mPermissions = permissions;
        }

        public List<Permission> getPermissions() {
            return mPermissions;
        }
    }

    public interface History {
        boolean isRequested(Permission permission);

        void markRequested(Permission permission);
    }
}
