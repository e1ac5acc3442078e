/*
 * Shows the screen from the delete_account_activity layout and builds a SnackbarUpdater over its
 * coordinator layout. Through SnackbarHolder, the fragments it hosts can show snackbars anchored
 * to that layout.
 */
package ru.pelraro.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DeleteAccountActivity")
public class DeleteAccountActivity extends BaseMailActivity implements SnackbarHolder {
	private SnackbarUpdater snackbarUpdater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_account_activity);
		ViewGroup coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator_layout);
		// Built after setContentView, because the coordinator layout must already be inflated to
		// be found.
		snackbarUpdater = new SnackbarUpdater(coordinatorLayout, LayoutInflater.from(getContext()), getContext());
	}

	@Override
	public boolean showSnackbar(SnackbarParams snackbarParams) {
		snackbarUpdater.show(snackbarParams);
		// Returns true, unlike the phone settings screen, which returns false.
		return true;
	}
}
