/*
 * Gives static access to the Facebook connection-class singleton, with an override. Once
 * setCachedQuality stores a non-null quality, getQuality returns it instead of the library's
 * bandwidth estimate; storing null brings back the live value. Adding and removing listeners goes
 * straight to the library.
 */
package ru.pelraro.util.connection_class;

import com.facebook.network.connectionclass.ConnectionQuality;

public class ConnectionClassManagerWrapper {
	/**
	 * A static field, so the override applies to every caller in the process.
	 */
	private static ConnectionQuality cachedQuality;

	public static ConnectionQuality getQuality() {
		if (cachedQuality != null) {
			return cachedQuality;
		}
		return com.facebook.network.connectionclass.ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
	}

	public static ConnectionQuality addStateListener(com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener listener) {
		return com.facebook.network.connectionclass.ConnectionClassManager.getInstance().register(listener);
	}

	public static void removeStateListener(com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener listener) {
		com.facebook.network.connectionclass.ConnectionClassManager.getInstance().remove(listener);
	}

	public static void setCachedQuality(ConnectionQuality quality) {
		ConnectionClassManagerWrapper.cachedQuality = quality;
	}
}
