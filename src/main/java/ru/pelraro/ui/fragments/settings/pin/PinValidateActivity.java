/*
 * Full-screen PIN check, started for a result by PinCheckerDelegate. It draws under the status bar
 * over a background loaded from the network. On a fresh start only, it adds the lockout fragment
 * while the timer under "pin_lock_time_validate" runs, or else the fragment the factory picks. The
 * forgot-PIN button calls onForgotPin and is visible only while fingerprint is reported available.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PinValidateActivity")
public class PinValidateActivity extends PinBaseActivity {

	private SnackbarUpdater snackbarUpdater;
	private View forgotPinButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupSystemUi();
		setContentView(R.layout.pin_validate);
		forgotPinButton = findViewById(R.id.forgot_pin_button);
		BackgroundFromNetworkSetter.create(this, (ImageView) findViewById(R.id.picture_background),
				R.color.color_bg_placeholder).apply();

		setupForgotButton();
		snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout),
				LayoutInflater.from(getContext()), getContext());
		if (savedInstanceState == null) {
			if (ValidatePinOverflowErrorFragment.isTimerRunning(this, getLockTimeKey())) {
				addFragment(R.id.fragment_container, ValidatePinOverflowErrorFragment.newInstance());
			} else {
				addFragment(R.id.fragment_container, PinValidateFragmentFactory.createPinFragment(this));
			}
		}
	}

	private void setupSystemUi() {
		// LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content extend under the status bar, which
		// is made transparent below, while the insets stay steady.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.transparent));
	}

	@Override
	public void onFingerprintStateChanged(boolean available) {
		// INVISIBLE rather than GONE keeps the layout from shifting when fingerprint availability
		// changes.
		forgotPinButton.setVisibility(available ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onNavigateBackBlocked() {
	}

	private void setupForgotButton() {
		findViewById(R.id.forgot_pin_button).setOnClickListener(new ForgotClickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		startPinLockCheck();
	}

	@Override
	public String getLockTimeKey() {
		return "pin_lock_time_validate";
	}

	@Override
	public boolean showSnackbar(SnackbarParams snackbarParams) {
		snackbarUpdater.show(snackbarParams);
		return true;
	}

	private class ForgotClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onForgotPin();
		}
	}
}
