/*
 * Base class for permission checks fixed to WRITE_EXTERNAL_STORAGE. On cancel it shows a toast
 * only if the owner fragment is still attached and the permission can no longer be requested. It
 * then completes the event and returns true.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.logic.content.Permission;

public abstract class WriteExternalStoragePermissionCheckEvent<T extends AbstractAccessFragment, C>
        extends PermissionCheckEvent<T, C> {

    private static final long serialVersionUID = -9077879523577931152L;

    protected WriteExternalStoragePermissionCheckEvent(T owner) {
        super(owner, Permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean onCancelled() {
        AbstractAccessFragment fragment = getOwner();
        if (fragment != null && fragment.isAdded() && Permission.WRITE_EXTERNAL_STORAGE.cannotBeRequested(fragment.getActivity())) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.permission_external_storage_attach), Toast.LENGTH_SHORT).show();
        }
        // This is reached even when the owner is null or detached, so the event completes on every
        // cancel.
        onEventComplete();
        return true;
    }
}
