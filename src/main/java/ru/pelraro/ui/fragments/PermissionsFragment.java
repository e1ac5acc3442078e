/*
 * Base fragment that records when it last requested permissions and logs a fake-click analytics
 * event when the system answers too quickly. It also forwards the grant or denial outcomes that
 * subclasses decide to the host activity.
 */
package ru.pelraro.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.BaseMailFragment;
import ru.pelraro.utils.CastUtils;

public class PermissionsFragment extends BaseMailFragment {

	/**
	 * The type here is the nested PermissionGrantListener below, which shadows the package-level
	 * interface of the same name. The host activity is cast to it in onAttach and dropped on
	 * detach, so the notify methods do nothing while detached.
	 */
	private PermissionGrantListener grantListener;
	private long lastRequestTime;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		grantListener = CastUtils.cast(context, PermissionGrantListener.class);
	}

	@Override
	public void onDetach() {
		grantListener = null;
		super.onDetach();
	}

	@Override
	@TargetApi(23)
	protected void requestPermissionsFor(List<Permission> permissions, RequestCode code) {
		lastRequestTime = System.currentTimeMillis();
		super.requestPermissionsFor(permissions, code);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		/* Слишком быстрый ответ после запроса разрешений считаем фейковым кликом. */
		if (System.currentTimeMillis() - lastRequestTime < 200) {
			// Example: a request at time t answered at t+150 ms gives 150 < 200 and logs. With no
			// request made here, lastRequestTime is 0, the difference is huge and nothing is
			// logged.
			sendFakeClickAnalytics();
		}
	}

	@Analytics
	private void sendFakeClickAnalytics() {
		Context context = getContext();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
					.logEvent("PermissionReqInstrFakeClk_Action", params);
		}
	}

	protected void notifyPermissionGranted() {
		if (grantListener != null) {
			grantListener.onGranted();
		}
	}

	protected void notifyPermissionDenied() {
		if (grantListener != null) {
			grantListener.onDenied();
		}
	}

	public interface PermissionGrantListener {

		void onGranted();

		void onDenied();
	}
}
