/*
 * Guards an activity behind PIN validation. ensurePinValidated asks the data manager whether the
 * mailbox is accessible. When that throws AccessibilityException, it starts PinValidateActivity
 * for a result. The waitingForAuth flag stops a second launch while one is pending and survives
 * recreation through saveState and the constructor. The host must pass activity results to
 * handleResult, which clears the flag and, on a cancel or a reset request, leaves the task or logs
 * out, clears the PIN and restarts from the splash screen.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.ClearTaskActivity;
import ru.pelraro.ui.RequestCode;

public class PinCheckerDelegate {
	private Activity activity;
	/**
	 * True from launching validation until its VALIDATE_PIN result arrives.
	 */
	private boolean waitingForAuth;

	public PinCheckerDelegate(Activity activity, @Nullable Bundle savedState) {
		this.activity = activity;

		if (savedState != null) {
			waitingForAuth = savedState.getBoolean("extra_pin_waiting_auth", false);
		}
	}

	public boolean handleResult(int requestCode, int resultCode) {
		switch (RequestCode.from(requestCode)) {
		case VALIDATE_PIN: {
			waitingForAuth = false;

			// A cancelled PIN screen does not lead back to the guarded content: the task is
			// cleared through ClearTaskActivity and the host finishes.
			if (resultCode == Activity.RESULT_CANCELED) {
				launchClearTask();
				activity.finish();
			} else if (resultCode == PinBaseActivity.RESULT_RESET_PIN) {
				resetAndExit();
			}
			// Both PIN request codes count as handled whatever the result code; false tells the
			// caller that the code belongs to some other request.
			return true;
		}

		case VALIDATE_PIN_BEFORE_ENTER_SETTINGS: {
			if (resultCode == PinBaseActivity.RESULT_RESET_PIN) {
				resetAndExit();
			}
			return true;
		}
		}

		return false;
	}

	private void resetAndExit() {
		resetSession();
		startSplashScreen();
		activity.finish();
	}

	private void startSplashScreen() {
		Intent splashIntent = SplashScreenActivity.createIntent((Context) activity);
		splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// CLEAR_TASK only takes effect together with NEW_TASK, so the splash screen starts a fresh
		// task with the old activities removed.
		splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(splashIntent);
	}

	public void ensurePinValidated() {
		try {
			CommonDataManager.getInstance(activity).ensureMailboxAccessible();
		} catch (AccessibilityException e) {
			if (!waitingForAuth) {
				waitingForAuth = true;
				launchPinValidation();
			}
		}
	}

	public void saveState(Bundle outState) {
		outState.putBoolean("extra_pin_waiting_auth", waitingForAuth);
	}

	private void launchPinValidation() {
		Intent intent = new Intent(activity, PinValidateActivity.class);
		activity.startActivityForResult(intent, RequestCode.VALIDATE_PIN.id());
	}

	private void resetSession() {
		DataManager dataManager = CommonDataManager.getInstance(activity);
		dataManager.logoutAllProfiles();
		dataManager.getPinStorage().clearPin();
	}

	private void launchClearTask() {
		Intent intent = new Intent(activity, ClearTaskActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
