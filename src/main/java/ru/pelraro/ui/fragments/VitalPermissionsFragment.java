/*
 * Shows, as a numbered list, the permissions named in the host activity's intent that are still
 * not granted, and lets the user request them or skip. Each time the fragment resumes or a
 * permission result arrives, updateContent reads the list again: an empty list calls the inherited
 * notifyPermissionGranted, and any other list rebuilds the rows. Tapping grant sets grantRequested
 * and starts a runtime request. After that, each rebuilt row shows its description button, whose
 * dialog OK opens this app's details screen in system settings when an activity resolves it.
 * Analytics events are logged on view creation, on grant and on dialog OK, unless the context is a
 * DummyContext.
 */
package ru.pelraro.ui.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logLevel = Level.D, logTag = "VitalPermissionsFragment")
public class VitalPermissionsFragment extends PermissionsFragment {
    private LinearLayout messageContainer;
    /**
     * Skip asks for nothing and goes straight to the inherited denial callback.
     */
    private final View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyPermissionDenied();
        }
    };
    private View.OnClickListener grantClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            onGrantClicked();
        }
    };
    /**
     * Set on the first grant tap and never cleared in this class, so every later rebuild shows the
     * description buttons.
     */
    private boolean grantRequested = false;

    @Nullable
    @Override
    @Analytics
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment returns
        // it for the framework to attach.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.vital_permissions_fragment, container, false);
        messageContainer = (LinearLayout) viewGroup.findViewById(R.id.message_container);
        viewGroup.findViewById(R.id.grand_permission).setOnClickListener(grantClickListener);
        viewGroup.findViewById(R.id.button_skip).setOnClickListener(skipClickListener);
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        // A DummyContext context suppresses the event. This event carries an empty parameter map.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("PermissionsRequired_View", params);
        }
        return viewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checking on every resume means a permission granted meanwhile, for example on the
        // settings screen, shrinks the list or finishes the flow.
        updateContent();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Analytics
    public void onGrantClicked() {
        // The flag is set before the request so that the rebuild run from
        // onRequestPermissionsResult already shows the description buttons.
        grantRequested = true;
        String permissionLabel = String.valueOf("Enable");
        // Only the permissions still not granted are requested, because getRequiredPermissions
        // filters out granted ones.
        requestPermissionsFor(getRequiredPermissions(), RequestCode.GET_VITAL_PERMISSIONS);

        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", permissionLabel);
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("PermissionsRequired_Action", params);
        }
    }

    private void updateContent() {
        if (getRequiredPermissions().isEmpty()) {
            notifyPermissionGranted();
        } else {
            fillPermissionList();
        }
    }

    @Analytics
    public void onSettingsDialogOk() {
        // The intent is started only when an activity resolves for it. Otherwise OK only closes
        // the dialog and the event records "OKClose".
        Intent settingsIntent = createAppSettingsIntent();
        ComponentName settingsComponent = resolveSettingsComponent();
        if (settingsComponent != null) {
            startActivity(settingsIntent);
        }

        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(getDialogOkAction()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("PermissionReqInstr_Action", params);
        }
    }

    /**
     * Resolves the settings intent through PackageManagerUtil, with null as the fallback result,
     * so null means nothing was found to open.
     */
    private ComponentName resolveSettingsComponent() {
        return PackageManagerUtil.createRequestInitiator(getActivity())
                .resolveActivity(createAppSettingsIntent()).withFallback(null).execute();
    }

    private String getDialogOkAction() {
        // Resolves again instead of reusing the result from onSettingsDialogOk, so the label
        // matches a fresh lookup.
        return resolveSettingsComponent() == null ? "OKClose" : "OKToSettings";
    }

    @NonNull
    public Intent createAppSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK together with CLEAR_TASK opens the settings screen in its own fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI selects this app's own details page. It needs the fragment to be
        // attached, because getActivity is dereferenced.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        return intent;
    }

    private void fillPermissionList() {
        List<Permission> permissions = getRequiredPermissions();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Old rows are removed first, so repeated updates replace the list instead of appending
        // duplicates.
        messageContainer.removeAllViews();
        for (int i = 0; i < permissions.size(); i++) {
            // Rows are numbered from 1: index 0 becomes "1", which is shown as "1.".
            String lineNumber = String.valueOf(i + 1);
            String permission = getString(permissions.get(i).getPermissionLabel());
            // The description string is formatted with the app name as its single argument.
            String permissionDescription = getString(permissions.get(i).getDescription(), getString(R.string.about_dialog_app_name));
            RelativeLayout line = createPermissionLine(inflater, lineNumber, permission, permissionDescription);
            messageContainer.addView(line);
        }
    }

    @NonNull
    private RelativeLayout createPermissionLine(LayoutInflater inflater, String lineNumber, String permission, String permissionDescription) {
        RelativeLayout viewGroup;
        // The row is inflated with no parent, so its LinearLayout params are set by hand before it
        // is added to the container.
        viewGroup = (RelativeLayout) inflater.inflate(R.layout.permission_message_line, null);
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) viewGroup.findViewById(R.id.message_line_number)).setText(lineNumber + ".");
        ((TextView) viewGroup.findViewById(R.id.message_text)).setText(permission);
        View descriptionButton = viewGroup.findViewById(R.id.message_desc_button);
        descriptionButton.setOnClickListener(new DescriptionButtonClickListener(permissionDescription));
        // Hidden until a request was made or every permission asks for a rationale
        descriptionButton.setVisibility(!allShouldShowRationale(getRequiredPermissions()) && !grantRequested ? View.INVISIBLE : View.VISIBLE);
        return viewGroup;
    }

    private List<Permission> getRequiredPermissions() {
        Intent in = getActivity().getIntent();
        // Reads the ArrayList of permissions from the "extra_permissions" extra and keeps only
        // those not yet granted. Each call reads and filters afresh, so updateContent,
        // fillPermissionList and each row all see current grant state.
        ArrayList<Permission> requiredPermissions = (ArrayList<Permission>) in.getSerializableExtra("extra_permissions");
        return PermissionAccess.filterNotGranted(getActivity(), requiredPermissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean allShouldShowRationale(List<Permission> permissions) {
        // Combines every permission with AND, starting from true, so an empty list yields true and
        // one permission without a rationale yields false. Because &= does not short-circuit,
        // every permission is queried.
        boolean result = true;
        for (Permission permission : permissions) {
            result &= permission.shouldShowRationale(getActivity());
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebuilds or finishes after the result, whatever the request code.
        updateContent();
    }

    /**
     * Holds one row's formatted description and shows it in a dialog whose OK button goes through
     * onSettingsDialogOk.
     */
    private class DescriptionButtonClickListener implements View.OnClickListener {
        private final String description;

        private DescriptionButtonClickListener(String description) {
            this.description = description;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.permissions_dialog_title)
                    .setMessage(description)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSettingsDialogOk();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
