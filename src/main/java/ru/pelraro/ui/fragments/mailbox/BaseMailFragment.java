/*
 * Base fragment for the mail screens. It keeps an options-menu request made while detached and
 * replays it on attach, and onDetach saves the current flag before clearing it from the host.
 * Activities are launched with a RequestCode's integer id. The final onActivityResult turns the
 * returned integer back into a RequestCode and hands it to onRequestResult, which subclasses
 * override. It also requests runtime permissions by RequestCode and shows a toast describing a
 * permission.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

public class BaseMailFragment extends Fragment {

    // Options-menu flag held while the fragment is not attached to an activity
    private Boolean pendingOptionsMenu = null;

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        if (getActivity() == null) {
            pendingOptionsMenu = hasMenu;
        } else {
            super.setHasOptionsMenu(hasMenu);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingOptionsMenu != null) {
            super.setHasOptionsMenu(pendingOptionsMenu);
            pendingOptionsMenu = null;
        }
    }

    @Override
    public void onDetach() {
        // A flag set while detached is kept rather than overwritten. Otherwise the current state
        // is saved so onAttach can restore it, so a menu that was on comes back on after a detach
        // and reattach.
        if (pendingOptionsMenu == null) {
            pendingOptionsMenu = hasOptionsMenu();
        }
        super.setHasOptionsMenu(false);
        super.onDetach();
    }

    public void startActivityForRequest(Intent intent, RequestCode requestCode) {
        startActivityForResult(intent, requestCode.id());
    }

    @Override
    final public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        RequestCode extendedCode = RequestCode.from(requestCode);
        onRequestResult(extendedCode, resultCode, data);
    }

    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {}

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPermissionsFor(List<Permission> permissions, RequestCode requestCode) {
        requestPermissions(Permission.permissionsToNames(getActivity(), permissions),
                requestCode.id());
    }

    @Override
    public Context getContext() {
        // Returns the application context instead of the hosting activity.
        return super.getContext().getApplicationContext();
    }

    protected void showPermissionToast(Permission permission) {
        String appName = getString(R.string.app_label_mail);
        String message = getString(permission.getDescription());

        Toast.makeText(getActivity(), String.format(message, appName), Toast.LENGTH_LONG).show();
    }
}
