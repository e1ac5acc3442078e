/*
 * Returns the active network from ConnectivityManager only while it is connected or connecting.
 * Otherwise it returns null, which also happens when the system service is unavailable.
 */
package ru.pelraro.util.connection_class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

public class DefaultNetworkInfoProvider implements NetworkInfoProvider {
	final private Context context;

	public DefaultNetworkInfoProvider(Context context) {
		this.context = context;
	}

	@Nullable
	@Override
	public NetworkInfo getNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// A network that exists but is disconnected is reported as null, the same as having no
			// network.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				return networkInfo;
			}
		}

		return null;
	}

}
