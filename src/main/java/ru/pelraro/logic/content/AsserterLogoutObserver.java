/*
 * Logout observer that files a report in the "logout" asserter category on each logout, attaching
 * the given profile text and the app logs.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.util.asserter.Asserter;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;

public class AsserterLogoutObserver implements AuthAccessProcessor.LogoutObserver {

	private final Asserter asserter;

	/**
	 * The asserter is made once per observer and reused for every report.
	 */
	public AsserterLogoutObserver(Context context) {
		asserter = Assertions.forCategory(context, "logout");
	}

	@Override
	public void logout(String profileDebugData, Context context) {
		asserter.report("Logging out account", Descriptions.join(Descriptions.of("Profile data:"),
				Descriptions.of(profileDebugData), Descriptions.appLogs(context)));
	}
}
