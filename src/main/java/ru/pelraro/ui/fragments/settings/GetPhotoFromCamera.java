/*
 * Starts a camera app to capture a photo into a file in the app's external pictures directory. The
 * file path is passed to the callback before the camera opens, and the capture is started for a
 * result with the TAKE_PHOTO request code.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.pelraro.logic.share.MailFileProvider;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class GetPhotoFromCamera implements GetPhotoAction {

    private static final long serialVersionUID = 4432123963809463734L;

    private final boolean useFrontCamera;

    public GetPhotoFromCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    @Override
    public void getPhoto(Fragment fragment, PhotoActionInterface selCallback) {
        launchCamera(fragment, selCallback);
    }

    private void launchCamera(Fragment fragment, PhotoActionInterface callback) {
        Intent photoCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (useFrontCamera) {
            // This facing extra is added only when the action was built with useFrontCamera set.
            photoCapture.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        ComponentName componentName = PackageManagerUtil.createRequestInitiator(fragment.getActivity())
                .resolveActivity(photoCapture)
                .withDefault(null).getResult();
        // If no activity handles the capture intent, the resolver returns null and nothing
        // happens, and the callback is not called.
        if (componentName != null) {
            File directoryName = createImageFile(fragment.getActivity());
            if (directoryName != null) {
                // The path is reported before launch, so the caller already holds it when the
                // result arrives. The camera gets a URI for the file from MailFileProvider, not
                // the raw path.
                callback.onPhotoDismiss(directoryName.getAbsolutePath());
                photoCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        MailFileProvider.getUri(fragment.getContext(), directoryName));
                fragment.startActivityForResult(photoCapture, RequestCode.TAKE_PHOTO.id());
            }
        }
    }

    private File createImageFile(Context context) {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Names the file as photo followed by a yyyyMMdd_HHmmss timestamp and .jpg, so two
        // captures within the same second get the same name. Only the File object is built;
        // nothing is written to disk here.
        String imageFileName = "photo" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        return new File(storageDir, imageFileName);
    }
}
