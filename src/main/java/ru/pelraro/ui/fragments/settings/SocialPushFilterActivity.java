/*
 * Shows one group of push filters under a master switch that turns the whole group on or off.
 * onCreate takes the filter set and the group type from the launching intent, fills the list
 * through onFiltersLoaded, and then binds the switch; later reloads from the observer come back
 * through the same onFiltersLoaded callback. The `filter` field holds the current group filter and
 * drives both the switch's stored value and which of the list or the empty text is visible. Switch
 * changes are reverted when there is no network or push is not registered; otherwise the group is
 * marked through PushFilterEditor.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.my.mail.R;

import java.util.ArrayList;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logLevel = Level.D, logTag = "SocialPushFilterActivity")
public class SocialPushFilterActivity extends PushBaseSettingsActivity {

	protected PushFilter filter;

	protected PushFilterEditor filterEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_switch_preference_activity);
		addHeaderView();
		// Must run before loadFiltersFromIntent, because onFiltersLoaded casts the list adapter to
		// PushFilterSingleAdapter and fills it.
		setupListAdapter();
		// Must come before the empty title and bindSwitch, since both read `filter`, which is null
		// until this call sets it.
		loadFiltersFromIntent();
		((TextView) findViewById(android.R.id.empty)).setText(getEmptyTitle());
		bindSwitch(findSwitchWidget());
		filterEditor = new PushFilterEditor(this, getCommonDataManager());
	}

	@Override
	protected PushFilterChangedObserver createFilterObserver() {
		return PushFilterChangedObserver.createFiltersChangeObserver(getFiltersLoader());
	}

	@Override
	public void onFiltersLoaded(FilterAccessor accessor) {
		// Looks the group up again by the current filter's type, so `filter` must already be set;
		// the type chosen by the intent stays the same across reloads.
		filter = accessor.getGroupFilter(filter.getFilterType());
		getFilterAdapter().replaceItems(accessor.get(filter.getFilterType()));
		updateEmptyState();
	}

	@Override
	public void onFiltersLoadingFailed() {
		AppReporter.from(getApplicationContext()).getErrorReporter().withMessage(R.string.error_loading_push_filters).show();
	}

	protected SwitchCompat findSwitchWidget() {
		return (SwitchCompat) findViewById(R.id.switch_widget);
	}

	private void addHeaderView() {
		ListView listView = getListView();
		View view = getLayoutInflater().inflate(R.layout.push_filter_header, null);
		view.setOnClickListener(null);
		listView.addHeaderView(view);
	}

	private String getEmptyTitle() {
		return getResources().getString(filter.getFilterType().getEmptyTitleId());
	}

	private void loadFiltersFromIntent() {
		Intent intent = getIntent();
		FilterAccessor accessor = intent.getParcelableExtra("filters");
		// The string extra is turned into a filter type and picks the group; the "filters"
		// parcelable must be present or the lookup fails.
		filter = accessor.getGroupFilter(PushFilter.Type.fromKey(intent.getStringExtra("extra_filter_type_key")));
		// Initial data goes through the same path as later reloads, so the adapter contents and
		// the empty state are set up here too.
		onFiltersLoaded(accessor);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Logs the global "push" preference, which counts as on when it was never stored.
		logNotificationsState(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("push", true));
	}

	protected void setupListAdapter() {
		setListAdapter(new PushFilterSingleAdapter(this, new ArrayList<>()));
	}

	private PushFilterSingleAdapter getFilterAdapter() {
		return (PushFilterSingleAdapter) getListAdapter();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
		// Offline: the switch is set back to its previous state (!on) and a message is shown, so
		// nothing is written.
		if (!NetworkUtils.hasInternetConnection(this)) {
			getSwitchWidget().setChecked(!on);
			showNoNetworkMessage(this);
		} else if (!isPushRegistered()) {
			getSwitchWidget().setChecked(!on);
			showPushNotRegisteredMessage(this);
		} else {
			filterEditor.markGroup(filter, on);
			updateEmptyState();
			// The parent call updates the label and writes `on` to the preference key that came
			// from the intent.
			super.onCheckedChanged(compoundButton, on);
		}
	}

	protected void updateEmptyState() {
		ListView listView = getListView();
		View emptyView = findViewById(android.R.id.empty);
		// Exactly one of the two views is visible: the list when the group is on, the empty text
		// when it is off.
		listView.setVisibility(getStoredValue() ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(!getStoredValue() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean getStoredValue() {
		// Overrides the SharedPreferences lookup in SwitchActivity, so the switch and the label
		// follow the group filter's state instead.
		return filter.getState();
	}

	protected CommonDataManager getCommonDataManager() {
		return ((MailApplication)getApplicationContext()).getDataManager();
	}

}
