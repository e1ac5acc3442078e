/*
 * Says whether images may be loaded right now, and tells registered listeners when that permission
 * is granted or denied.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

public interface ImageLoaderModeManager {

    boolean isImageLoadingAllowed();

    void addPermissionListener(@NonNull OnPermissionChangeListener listener);

    void removePermissionListener(@NonNull OnPermissionChangeListener listener);

    interface OnPermissionChangeListener {

        void onPermissionGranted();

        void onPermissionDenied();
    }
}
