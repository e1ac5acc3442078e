/*
 * Hosts the avatar crop screen: onCreate sets the layout and gives its toolbar a title manager,
 * onResume reapplies the requested orientation, and Back has the crop fragment remove its
 * temporary file before the default back handling.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.CropAvatarFragment;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarWithTitleView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CropAvatarActivity")
public class CropAvatarActivity extends BaseMailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_avatar_activity);
		new ToolbarConfigurator().createTitleManager(getActivity(), (ToolbarWithTitleView) findViewById(R.id.toolbar));
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyRequestedOrientation();
	}

	@Override
	public void onBackPressed() {
		CropAvatarFragment fragment = (CropAvatarFragment) getSupportFragmentManager().findFragmentById(R.id.crop_avatar_fragment);
		// The cast needs the layout to hold a CropAvatarFragment under this id, and the cleanup
		// has to run before super handles Back.
		fragment.removeTempFile();
		super.onBackPressed();
	}
}
