/*
 * Asks the user to confirm logging out of the current account. The message argument is formatted
 * with the profile login from CommonDataManager, which onAttach fetches, so getMessageText and
 * logout need the dialog to be attached first. Confirming dismisses the dialog, registers the host
 * activity as the logout listener and logs a Sign_Out_Action analytics event with no parameters.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ExitDialog")
public class ExitDialog extends RepeatingDialog {

	private final static Log LOG = Log.getLog(ExitDialog.class);

	public static ExitDialog newInstance() {
		ExitDialog dialog = new ExitDialog();
		Bundle args = createBuilder().withFolderId(0L).withTitle(R.string.mapp_exit).withMessage(R.string.mapp_exit_confirm).build();
		dialog.setArguments(args);
		return dialog;
	}


	private CommonDataManager dataManager;

	@Override
	protected String getMessageText() {
		// The message argument is a string resource whose single format argument receives the
		// login.
		int layoutId = getArguments().getInt("message");
		return getString(layoutId, dataManager.getMailboxContext().getProfile().getLogin());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		dataManager = CommonDataManager.getInstance(activity);
	}

	@Override
	protected void confirm() {
		dismissAllowingStateLoss();
		logout();
	}

	@Analytics
	private void logout() {
		// The host activity must implement DataManager.LogoutLastAccountListener, or this cast
		// throws ClassCastException.
		dataManager.addLogoutListener((DataManager.LogoutLastAccountListener) getActivity());

		final String name = "Sign_Out_Action";

		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	@Override
	public boolean shouldShowCheckbox() {
		return false;
	}
}
