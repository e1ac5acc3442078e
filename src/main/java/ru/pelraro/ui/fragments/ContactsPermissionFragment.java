/*
 * Shows a screen that asks for read-contacts access, with one button that starts the system
 * request and one that skips it. The system's answer returns through onRequestPermissionsResult,
 * which sorts it into granted, denied, or a case where the request can no longer be shown.
 * Skipping and denial both tell the parent PermissionsFragment that the permission was denied.
 * Granted, denied and skipped outcomes each log the same analytics event with a different
 * Resolution value.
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

@LogConfig(logTag = "ContactsPermissionFragment", logLevel = Level.D)
public class ContactsPermissionFragment extends PermissionsFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so the container passed in does not get
        // the view added here.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.contacts_permission_fragment, container, false);
        contentView.findViewById(R.id.button_grand_permission).setOnClickListener(new RequestPermitListener());
        contentView.findViewById(R.id.button_skip).setOnClickListener(new FinishListener());
        return contentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. Only a result that names exactly this one permission is
        // handled; a result for another permission, or for several at once, reports nothing.
        if (permissions.length == 1 && Permission.READ_CONTACTS.getName().equals(permissions[0])) {
            // The outcome is read from the current permission state, not from grantResults.
            if (Permission.READ_CONTACTS.isGranted(getActivity())) {
                reportGranted();
            } else {
                // When the system will no longer show the dialog, a toast is shown instead. In
                // that case neither the denial callback nor the analytics event is sent.
                if (Permission.READ_CONTACTS.cannotBeRequested(getActivity())) {
                    showPermissionToast(Permission.READ_CONTACTS);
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
        // The parent is notified first in every case; only the analytics event is skipped when the
        // fragment's context is a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactAccess_View_Resolution_State", map);
        }
    }

    @Analytics
    private void reportDenied() {
        notifyPermissionDenied();
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Resolution", String.valueOf("Denied"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactAccess_View_Resolution_State", map);
        }
    }

    private class RequestPermitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            requestPermissionsFor(Collections.singletonList(Permission.READ_CONTACTS),
                    RequestCode.GET_CONTACTS_PERMISSION);
        }
    }

    private class FinishListener implements View.OnClickListener {

        @Override
        @Analytics
        public void onClick(View v) {
            // Skipping reaches the parent as a denial, but it is logged with Resolution Skipped so
            // that analytics can tell the two apart.
            notifyPermissionDenied();
            Context context = getContext();
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Resolution", String.valueOf("Skipped"));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("ContactAccess_View_Resolution_State", map);
            }
        }
    }
}
