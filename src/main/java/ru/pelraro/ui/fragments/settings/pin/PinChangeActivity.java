/*
 * Hosts the settings PIN screens, either setting a new PIN or checking the current one. onCreate
 * picks the first fragment from the intent action, but only on a fresh start. For validation it
 * shows the lockout fragment instead of the pad while the timer under this activity's lock-time
 * key is still running. A VALIDATE_PIN result of RESULT_OK closes the activity, and any other
 * result goes to the base class.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.utils.FinishActivityListener;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logLevel = Level.D, logTag = "PinChangeActivity")
public class PinChangeActivity extends PinBaseActivity {

	/**
	 * Built in onCreate around the coordinator layout so that showSnackbar can show messages
	 * inside this screen; it is null before onCreate runs.
	 */
	private SnackbarUpdater snackbarUpdater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_change);
		setupToolbar();

		snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout),
				LayoutInflater.from(getContext()), getContext());

		// A non-null state means the activity is being recreated and the fragment manager brings
		// back the previous fragment, so adding one here would stack a duplicate.
		if (savedInstanceState == null) {
			String action = getIntent().getAction();
			// Any other or missing action adds no fragment, and the container stays empty.
			if ("action_set_pin".equals(action)) {
				addFragment(R.id.fragment_container, new SetPinFragment());
			} else if ("action_validate_pin".equals(action)) {
				// The timer is read under "pin_lock_time_change", a different key from the one the
				// validate screen uses, so a lockout on one screen is tracked apart from the
				// other.
				if (ValidatePinOverflowErrorFragment.isTimerRunning(this, getLockTimeKey())) {
					ErrorReporter.getInstance(getContext()).report();
					addFragment(R.id.fragment_container, ValidatePinOverflowErrorFragment.newInstance());
				} else {
					addFragment(R.id.fragment_container, PinValidateFragmentFactory
							.createPinFragment(this));
				}
			}
		}
	}

	@Override
	public boolean showSnackbar(SnackbarParams snackbarParams) {
		snackbarUpdater.show(snackbarParams);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		startPinLockCheck();
	}

	@Override
	protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode.VALIDATE_PIN && resultCode == RESULT_OK) {
			finish();
		} else {
			super.onRequestResult(requestCode, resultCode, data);
		}
	}

	private void setupToolbar() {
		View shadow = findViewById(R.id.toolbar_shadow);
		CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
		// -100 marks a missing extra, and then the title is an empty string instead of a resource
		// lookup.
		int resourceId = getIntent().getIntExtra("pin_change_extra_key_title", -100);
		String title = resourceId != -100 ? getString(resourceId) : "";
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(new ToolbarConfigurator().createTitleManagerWithAnchor(
				this, toolbar, shadow).getConfiguration().getUpIcon());
		toolbar.setNavigationOnClickListener(new FinishActivityListener(this));
	}

	@Override
	public String getLockTimeKey() {
		return "pin_lock_time_change";
	}
}
