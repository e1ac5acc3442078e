/*
 * Starts the app's media browser limited to a single picture, from the fragment itself, so the
 * result returns to that fragment's onActivityResult under the FILE_FROM_GALLERY_BROWSER request
 * code.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.mediabrowser.MediaBrowserActivity;

/**
 * Picks one photo in the app's own media browser; the chosen path comes back to the fragment
 * under FILE_FROM_GALLERY_BROWSER in the "EXT_FILE_SET" extra.
 */
public class GetPhotoFromGallery implements GetPhotoAction {

    private static final long serialVersionUID = -3129467095341297744L;

    @Override
    public void getPhoto(Fragment fragment, PhotoActionInterface callback) {
        // This needs the fragment to be attached, because the intent is built against its
        // activity.
        Intent intent = new Intent(fragment.getActivity(), MediaBrowserActivity.class);
        // an avatar is a single picture
        intent.putExtra("EXT_SELECTION_COUNT", 1);
        fragment.startActivityForResult(intent, RequestCode.FILE_FROM_GALLERY_BROWSER.id());
    }
}
