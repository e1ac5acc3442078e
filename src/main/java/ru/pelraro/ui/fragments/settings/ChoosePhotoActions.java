/*
 * Lists the ways of getting a photo for a selection dialog, each with a label, the action that
 * fetches the photo and the permissions that action needs. takePhoto checks those permissions
 * first and then delegates to the action, and getActions chooses which entries to offer from the
 * device's camera flags.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.ui.dialogs.ArraySelectionDialog;

public enum ChoosePhotoActions implements ArraySelectionDialog.ActionEnum {
    CAMERA(R.string.mapp_from_camera, new GetPhotoFromCamera(false)),
    FRONT_CAMERA(R.string.mapp_from_camera, new GetPhotoFromCamera(true)),
    GALLERY(R.string.mapp_from_gallery, new GetPhotoFromGallery(), Permission.WRITE_EXTERNAL_STORAGE),
    OTHER_APP(R.string.mapp_attach_select_from_another_app, new GetPhotoFromAnotherApp(), Permission.WRITE_EXTERNAL_STORAGE);

    int resId;
    final GetPhotoAction mGetPhotoAction;
    final List<Permission> mPermissions;

    ChoosePhotoActions(int resId, GetPhotoAction getPhotoAction, Permission...permissionNames) {
        this.resId = resId;
        mGetPhotoAction = getPhotoAction;
        // Copies the varargs into a list. CAMERA and FRONT_CAMERA pass no permissions, so
        // takePhoto skips the check for them.
        mPermissions = new ArrayList<>(Arrays.asList(permissionNames));
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public String toString(Context context) {
        return context.getResources().getString(resId);
    }

    @Override
    public String getTag(Context context) {
        return null;
    }

    @Override
    public int getId() {
        // The id is the ordinal, so it changes if the constants are reordered.
        return ordinal();
    }

    public void takePhoto(Fragment formFragment, PhotoActionInterface caller) throws PermissionAccess.PermissionException {
        if (!mPermissions.isEmpty()) {
            // When check throws PermissionException, getPhoto is not reached.
            new PermissionAccess(formFragment.getActivity(),  mPermissions).check();
        }
        mGetPhotoAction.getPhoto(formFragment, caller);
    }

    public static ChoosePhotoActions[] getActions(boolean hasCamera, boolean hasFrontCamera) {
        // A front camera takes precedence over a plain camera. With both flags true the result is
        // FRONT_CAMERA, GALLERY, OTHER_APP; with neither flag it is only GALLERY, OTHER_APP. The
        // two camera entries share one label, and at most one of them is offered.
        if (hasFrontCamera) {
            return new ChoosePhotoActions[]{FRONT_CAMERA, GALLERY, OTHER_APP};
        }
        if (hasCamera) {
            return new ChoosePhotoActions[]{CAMERA, GALLERY, OTHER_APP};
        }
        return new ChoosePhotoActions[]{GALLERY, OTHER_APP};
    }
}
