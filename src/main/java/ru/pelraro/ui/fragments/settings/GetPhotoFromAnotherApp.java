/*
 * Launches a picker limited to openable images, but only after checking that some activity can
 * handle the intent, so the start call is skipped when nothing would receive it.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

/**
 * Asks any app that gives images (a gallery, a file manager, a cloud) for one; the result comes
 * back to the fragment under FILE_FROM_ANOTHER_APP.
 */
public class GetPhotoFromAnotherApp implements GetPhotoAction {

    /**
     * Fixed so that an action serialized into an intent keeps deserializing after compatible class
     * changes.
     */
    private static final long serialVersionUID = 8843620171907353115L;

    @Override
    public void getPhoto(Fragment fragment, PhotoActionInterface callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*");
        // withDefault(null) makes an intent that no activity resolves give null rather than a
        // component.
        ComponentName componentName = PackageManagerUtil.createRequestInitiator(fragment.getActivity())
                .resolveActivity(intent)
                .withDefault(null).getResult();
        // Nothing is started if no app can give an image.
        if (componentName != null) {
            // The request code lets the fragment's result handler tell this reply from its other
            // requests.
            fragment.startActivityForResult(intent, RequestCode.FILE_FROM_ANOTHER_APP.id());
        }
    }
}
