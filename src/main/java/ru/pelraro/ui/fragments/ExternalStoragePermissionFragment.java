/*
 * Shows a screen that asks for external-storage write access, with a button that starts the system
 * request and a button that skips it. The system's answer arrives in onRequestPermissionsResult
 * and is sorted into granted, denied, or a case where the dialog can no longer be shown. Skip and
 * denial both notify the parent PermissionsFragment of a denial. Each outcome except the no-dialog
 * case logs StorageAccess_View_Resolution_State, with Resolution set to Granted, Denied or
 * Skipped.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ExternalStoragePermissionFragment", logLevel = Level.D)
public class ExternalStoragePermissionFragment extends PermissionsFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so the caller's container is left to add
        // the returned view.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.external_storage_permission_fragment, container, false);
        contentView.findViewById(R.id.button_grand_permission).setOnClickListener(new RequestPermitListener());
        contentView.findViewById(R.id.button_skip).setOnClickListener(new FinishListener());
        return contentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is ignored. Only a single-permission result naming
        // write-external-storage is handled; any other result, including one with several
        // permissions, produces no callback or event.
        if (permissions.length == 1 && Permission.WRITE_EXTERNAL_STORAGE.getName().equals(permissions[0])) {
            // The decision uses the live permission state rather than the grantResults array.
            if (Permission.WRITE_EXTERNAL_STORAGE.isGranted(getActivity())) {
                reportGranted();
            } else {
                // If the system will not show the request dialog again, only a toast is shown. The
                // parent gets no denial callback and no event is logged.
                if (Permission.WRITE_EXTERNAL_STORAGE.cannotBeRequested(getActivity())) {
                    showPermissionToast(Permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    reportDenied();
                }
            }
        }
    }

    @Analytics
    private void reportGranted() {
        notifyPermissionGranted();
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Resolution", String.valueOf("Granted"));
        // notifyPermissionGranted has already run. Only the event is skipped when the context is a
        // DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("StorageAccess_View_Resolution_State", map);
        }
    }

    @Analytics
    private void reportDenied() {
        notifyPermissionDenied();
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Resolution", String.valueOf("Denied"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("StorageAccess_View_Resolution_State", map);
        }
    }

    private class RequestPermitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            requestPermissionsFor(Collections.singletonList(Permission.WRITE_EXTERNAL_STORAGE),
                    RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    private class FinishListener implements View.OnClickListener {

        @Override
        @Analytics
        public void onClick(View v) {
            // The skip button reports a denial to the parent just as a refusal would. Its event
            // carries Resolution Skipped, so the two stay distinguishable in analytics.
            notifyPermissionDenied();
            Context context = getContext();
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Resolution", String.valueOf("Skipped"));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("StorageAccess_View_Resolution_State", map);
            }
        }
    }
}
