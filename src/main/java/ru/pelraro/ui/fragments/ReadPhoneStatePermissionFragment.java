/*
 * Registration screen that asks for phone-state access. Its grant button requests CALL_PHONE,
 * READ_CALL_LOG and READ_PHONE_STATE together, and its skip button reports denial straight away.
 * The answer is judged by READ_PHONE_STATE alone: granted, denied, or a permission toast when the
 * system will no longer ask. Views, button presses and outcomes are logged to analytics, and
 * outcomes reach the host through PermissionsFragment's notify methods.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReadPhoneStatePermissionFragment")
public class ReadPhoneStatePermissionFragment extends PermissionsFragment {

	public static ReadPhoneStatePermissionFragment newInstance() {
		return new ReadPhoneStatePermissionFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.reg_libverify_phone_state_permission, container, false);
		view.findViewById(R.id.button_grand_permission).setOnClickListener(new RequestPermitListener());
		view.findViewById(R.id.button_skip).setOnClickListener(new FinishListener());
		logPhonePermissionView();
		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The base handler runs first, so the fake-click check happens for every response.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Three results with READ_PHONE_STATE last match the order built in RequestPermitListener,
		// which is how this response is recognised.
		if (permissions.length == 3 && Permission.READ_PHONE_STATE.getName().equals(permissions[2])) {
			if (Permission.READ_PHONE_STATE.isGranted(getActivity())) {
				sendResultAnalytics("Accept");
				notifyPermissionGranted();
			} else if (Permission.READ_PHONE_STATE.cannotBeRequested(getActivity())) {
				sendResultAnalytics("ShowPermissionDescription");
				showPermissionToast(Permission.READ_PHONE_STATE);
			} else {
				sendResultAnalytics("Decline");
				notifyPermissionDenied();
			}
		}
	}

	@Analytics
	private void logPhonePermissionView() {
		Context context = getContext();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
					.logEvent("PhonePermissionRequest_View", params);
		}
	}

	@Analytics
	private void sendActionAnalytics(@NotNull @Analytics.Param String action) {
		Context context = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		// Action events carry step "first" plus the action; result events carry only the action.
		params.put("step", String.valueOf("first"));
		params.put("Action", String.valueOf(action));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
					.logEvent("PhonePermissionRequest_Action", params);
		}
	}

	@Analytics
	private void sendResultAnalytics(@NotNull @Analytics.Param String action) {
		Context context = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf(action));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
					.logEvent("PhonePermissionResult_Action", params);
		}
	}

	private class FinishListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Skipping reports denial without any system prompt.
			sendActionAnalytics("Decline");
			notifyPermissionDenied();
		}
	}

	private class RequestPermitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sendActionAnalytics("Accept");
			List<Permission> permissions = new ArrayList<>();
			permissions.add(Permission.CALL_PHONE);
			permissions.add(Permission.READ_CALL_LOG);
			permissions.add(Permission.READ_PHONE_STATE);
			// This order matters: onRequestPermissionsResult looks for READ_PHONE_STATE at index
			// 2.
			requestPermissionsFor(permissions, RequestCode.READ_PHONE_STATE_PERMISSION);
		}
	}
}
