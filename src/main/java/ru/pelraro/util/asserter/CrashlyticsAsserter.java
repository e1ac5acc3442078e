/*
 * Writes the message and then each description line to the Crashlytics log, and records the cause
 * as a logged exception when one is passed.
 */
package ru.pelraro.util.asserter;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsAsserter implements Asserter {

	@Override
	public void report(String message, Throwable throwable, Description description) {
		// When Fabric is not initialized or no Crashlytics instance exists, the report is dropped
		// silently.
		if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
			Crashlytics.log(message);
			for (String logRecord : description) {
				Crashlytics.log(logRecord);
			}
			Crashlytics.logException(throwable);
		}
	}

	@Override
	public void report(String message, Description description) {
		if (Fabric.isInitialized() && Crashlytics.getInstance() != null) {
			Crashlytics.log(message);
			for (String logRecord : description) {
				Crashlytics.log(logRecord);
			}
		}
	}
}
