/*
 * Adapts the Facebook bandwidth sampler to ConnectionClassManager. start reports the wrapper's
 * current quality, which may be the cached override. It then subscribes to bandwidth changes,
 * which pass through updateQuality, and to app visibility. stop removes both subscriptions. reset
 * is called every time the app comes to the foreground. Both start and stop cast the application
 * context to MailApplication to reach its lifecycle handler.
 */
package ru.pelraro.util.connection_class;

import android.app.Activity;
import android.content.Context;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class FacebookConnectionClassManager extends MailRuConnectionClassManager implements StackedActivityLifecycleHandler.AppVisibilityListener {
	private final com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener stateListener = new com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener() {
		@Override
		public void onBandwidthStateChange(ConnectionQuality quality) {
			updateQuality(quality);
		}
	};

	public FacebookConnectionClassManager(final Context context, NetworkInfoProvider networkInfoProvider) {
		super(context, networkInfoProvider);
	}

	private void reportCachedQuality() {
		updateQuality(ConnectionClassManagerWrapper.getQuality());
	}

	@Override
	public void onForeground(Activity topActivity) {
		reset();
	}

	@Override
	public void onBackground(Activity activity) {
		// do nothing
	}

	@Override
	public void start() {
		// Reporting before subscribing gives listeners a starting value without waiting for the
		// first bandwidth change.
		reportCachedQuality();
		ConnectionClassManagerWrapper.addStateListener(stateListener);
		((MailApplication) getContext().getApplicationContext()).getLifecycleHandler()
				.addAppVisibilityListener(this);
	}

	@Override
	public void stop() {
		ConnectionClassManagerWrapper.removeStateListener(stateListener);
		((MailApplication) getContext().getApplicationContext()).getLifecycleHandler()
				.removeAppVisibilityListener(this);
	}
}
