/*
 * Adapts a Fragment to PermissionRequestListener: each requested permission is asked for through
 * the wrapped fragment with the fixed code GET_PERMISSIONS_FOR_FRAGMENT.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import androidx.fragment.app.Fragment;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.PermissionRequestListener;

public class FragmentPermissionListener implements PermissionRequestListener {

    private final Fragment fragment;

    public FragmentPermissionListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void requestPermission(Permission permission) {
        permission.request(fragment, RequestCode.GET_PERMISSIONS_FOR_FRAGMENT);
    }
}
