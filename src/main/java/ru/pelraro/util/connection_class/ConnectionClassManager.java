/*
 * Contract for every connection-quality source: it notifies listeners of quality changes,
 * getQuality returns the current class and is annotated non-null, and start, stop and reset
 * control measurement.
 */
package ru.pelraro.util.connection_class;

import androidx.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;

public interface ConnectionClassManager {
	interface ConnectionClassChangeListener {
		void onQualityChanged(ConnectionQuality quality);
	}

	void addListener(ConnectionClassChangeListener listener);

	void removeListener(ConnectionClassChangeListener listener);

	void reset();

	@NonNull
	ConnectionQuality getQuality();

	void start();

	void stop();
}
