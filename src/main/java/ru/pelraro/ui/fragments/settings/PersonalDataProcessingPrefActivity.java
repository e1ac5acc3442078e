/*
 * Hosts the personal-data fragment under a toolbar and reports a UserOptOut_View analytics event
 * on each creation unless this is a DummyContext. It also serves as the snackbar host for the
 * screen. onPrivacySettingsClick opens the configured help URL only when some activity can handle
 * it, and the toolbar's home item acts as back.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.SnackbarWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logTag = "PersonalDataProcessingPrefActivity", logLevel = Level.D)
public class PersonalDataProcessingPrefActivity extends BaseMailActivity implements SnackbarHolder {

	@Analytics
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added in code only on first creation; on recreation the restored
		// instance is reused.
		setContentView(R.layout.personal_data_processing_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.personal_data_activity_title);
		setSupportActionBar(toolbar);
		if (savedInstanceState == null) {
			PersonalDataProcessingFragment fragment = new PersonalDataProcessingFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, fragment, "personal_data_processing_fragment_tag")
					.commit();
			// Executes the add right away, so the fragment is attached before onCreate continues.
			getSupportFragmentManager().executePendingTransactions();
		}

		LinkedHashMap<String, String> p = new LinkedHashMap<>();
		if ((Object) this instanceof DummyContext)
			return;
		AnalyticsLogger.getInstance(this).logEvent("UserOptOut_View", p);
	}

	public void onPrivacySettingsClick(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(ConfigurationRepository.getInstance(getContext()).getConfiguration().getHelpUrl()));
		// Resolves a handler for the VIEW intent before starting it; starting with no handler
		// would throw ActivityNotFoundException, so that case shows an error message instead.
		ComponentName browserFoundInScheme = PackageManagerUtil.createRequestInitiator(getContext().getApplicationContext())
		                                                       .resolveActivity(browserIntent)
		                                                       .execute(null)
		                                                       .getResult();

		if (browserFoundInScheme == null) {
			ErrorReporter.getInstance(getContext())
			             .createBuilder()
			             .withMessage(R.string.no_browser_to_open_link)
			             .show();
		} else {
			startActivity(browserIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Toolbar home goes back through onBackPressed and consumes the event; other items go
			// to the superclass.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean showSnackbar(SnackbarParams params) {
		// Anchors the snackbar to the snackbar_anchor view and returns true to report that it was
		// shown here.
		SnackbarWrapper.forView(findViewById(R.id.snackbar_anchor))
		               .show(params);
		return true;
	}
}
