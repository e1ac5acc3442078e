/*
 * Estimates connection quality from the network type and mobile subtype alone, without measuring
 * traffic. start reads the current network through refreshQuality and then registers a receiver
 * for connectivity broadcasts. Each broadcast maps its NetworkInfo through toQuality, or reports
 * UNKNOWN when there is none, and publishes the result through updateQuality. stop unregisters the
 * receiver, so start and stop are expected in pairs.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.utils.safeutils.ContextUtil;

public class HardwareConnectionClassManager extends MailRuConnectionClassManager {
	private final NetworkStateChangeReceiver networkStateReceiver =
			new NetworkStateChangeReceiver(new NetworkStateChangeListener() {
				@Override
				public void onNetworkStateChanged(NetworkInfo networkInfo) {
					ConnectionQuality connectionQuality = ConnectionQuality.UNKNOWN;
					if (networkInfo != null) {
						connectionQuality = toQuality(networkInfo);
					}
					updateQuality(connectionQuality);
				}
			});

	public HardwareConnectionClassManager(Context context, NetworkInfoProvider networkInfoProvider) {
		super(context, networkInfoProvider);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		ContextUtil.createRequestInitiator(getContext())
				.registerReceiver(networkStateReceiver, filter)
				.perform();
	}

	private void unregisterReceiver() {
		ContextUtil.createRequestInitiator(getContext())
				.unregisterReceiver(networkStateReceiver)
				.perform();
	}

	/**
	 * Unlike the broadcast path, having no network here leaves the previous quality as it was
	 * instead of reporting UNKNOWN.
	 */
	private void refreshQuality() {
		NetworkInfo networkInfo = getNetworkInfo();
		if (networkInfo != null) {
			updateQuality(toQuality(networkInfo));
		}
	}

	/**
	 * Named mobile subtypes map straight to a class. Any other mobile subtype, and every
	 * non-mobile type, falls through to MODERATE when connected or connecting, and to UNKNOWN
	 * otherwise. For example, Wi-Fi gives MODERATE and so does a UMTS mobile link.
	 */
	private ConnectionQuality toQuality(NetworkInfo networkInfo) {
		if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int networkType = networkInfo.getSubtype();
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_LTE:
					return ConnectionQuality.EXCELLENT;
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return ConnectionQuality.GOOD;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return ConnectionQuality.MODERATE;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return ConnectionQuality.POOR;
			}
		}
		return networkInfo.isConnectedOrConnecting() ? ConnectionQuality.MODERATE
				: ConnectionQuality.UNKNOWN;
	}

	@Override
	public void start() {
		// Refreshing before registering gives an immediate value instead of waiting for the first
		// connectivity broadcast.
		refreshQuality();
		registerReceiver();
	}

	@Override
	public void stop() {
		unregisterReceiver();
	}
}
