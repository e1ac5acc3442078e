/*
 * Lists an account's mail filters, with open, edit and delete actions on each row and a toolbar
 * action to add one. onCreate reads the account name, prepares a progress dialog and requests an
 * expedited manual contacts sync. onCreateView fills the adapter from the data manager's cached
 * filters, or shows progress and posts GetFiltersEvent when that cache is empty. A
 * ResourceObserver, registered there and unregistered in onDestroyView, refills the list whenever
 * the filters table changes. Each onResume posts RefreshFiltersEvent. A delete goes through
 * DeleteFilterDialog, and its OK result reloads the list and logs an analytics event.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCompleteListener;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.FilterActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.DeleteFilterDialog;
import ru.pelraro.ui.fragments.adapter.FiltersSettingsAdapter;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FiltersSettingsFragment", logLevel = Level.D)
public class FiltersSettingsFragment extends AbstractAccessFragment {

	private FiltersSettingsAdapter adapter;

	private ListView listView;

	private View emptyView;

	private ProgressDialog progressDialog;

	private String accountName;

	private CommonDataManager dataManager;

	/**
	 * Watches the filters table's content type. It is registered in onCreateView and unregistered
	 * in onDestroyView, so it stops once the views are gone.
	 */
	private ResourceObserver observer = new FiltersObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.filters_table");

	private View.OnClickListener onEditClickListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			// Expects the clicked view's tag to be that row's Filter.
			Filter filter = (Filter) view.getTag();
			Intent intent = new Intent(getString(R.string.action_edit_filter));
			intent.putExtra("filter_id", filter.getId());
			intent.putExtra("account_name", accountName);
			startActivity(intent);
		}
	};

	private View.OnClickListener onInfoClickListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			// The click arrives on the row, so the Filter is read from the tag of the child whose
			// id is filter_info.
			Filter filter = (Filter) view.findViewById(R.id.filter_info).getTag();
			openFilter(filter);
		}
	};

	private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			// The dialog accepts an array of string ids; one id is passed here.
			String idString = String.valueOf(((Filter) view.getTag()).getId());
			DeleteFilterDialog alertDialog =
					DeleteFilterDialog.newInstance(accountName, new String[]{idString});
			// With this target the dialog's result reaches onRequestResult with DELETE_FILTER.
			alertDialog.setTargetWithCode(FiltersSettingsFragment.this, RequestCode.DELETE_FILTER);
			// commitAllowingStateLoss lets the dialog be added even after state was saved, at the
			// risk of losing it on restore.
			getFragmentManager().beginTransaction().add(alertDialog, "DeleteFilterDialog")
					.commitAllowingStateLoss();
		}
	};

	public static FiltersSettingsFragment newInstance(String accountName) {
		FiltersSettingsFragment fragment = new FiltersSettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("account_name", accountName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		accountName = getArguments().getString("account_name");
		dataManager = CommonDataManager.getInstance(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getActivity().getString(R.string.progress_load_filters));
		requestContactsSync();
	}

	private void requestContactsSync() {
		// The sync targets the current mailbox's login rather than accountName, and is skipped
		// when that mailbox has no profile.
		MailboxProfile profile = dataManager.getCurrentMailbox().getProfile();
		if (profile != null) {
			Account account = new Account(profile.getLogin(), "com.my.mail");
			Bundle args = new Bundle();
			args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			dataManager.requestSync(account, "com.my.mailbox.contacts", args);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dataManager.unregisterResourceObserver(observer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.filters_settings, null);
		setupToolbar(rootView);
		listView = (ListView) rootView.findViewById(R.id.listView);
		emptyView = rootView.findViewById(R.id.empty);
		adapter = new FiltersSettingsAdapter(getActivity());
		// Whether meta folder names are shown follows this account's thread setting, read once per
		// view creation.
		adapter.setShowMetaFolderNames(
				ThreadPreferenceActivity.isMetaThreadEnabled(getActivity(),
						new MailboxProfile(accountName)));
		adapter.setItemClickListener(onInfoClickListener);
		adapter.setEditListener(onEditClickListener);
		adapter.setDeleteListener(onDeleteClickListener);
		listView.setAdapter(adapter);

		List<Filter> filters = dataManager.getFilters(accountName);
		// An empty cache shows the progress dialog. It is dismissed when GetFiltersEvent completes
		// or when the observer's onChanged runs. An account that truly has no filters takes this
		// path every time.
		if (filters.size() == 0) {
			progressDialog.show();
			loadFilters(accountName);
		} else {
			adapter.setFilters(filters);
			updateEmptyView();
		}
		dataManager.registerResourceObserver(observer);
		return rootView;
	}

	private void setupToolbar(View rootView) {
		View shadowView = rootView.findViewById(R.id.action_bar_shadow);
		CustomToolbar customToolbar = (CustomToolbar) rootView.findViewById(R.id.toolbar);
		customToolbar.setTitle(R.string.filters);
		ToolbarManager manager = new ToolbarConfigurator().createTitleManagerWithAnchor(
				getActivity(), customToolbar, shadowView);
		customToolbar.setNavigationIcon(manager.getConfiguration().getUpIcon());
		customToolbar.inflateMenu(manager.getConfiguration().getFiltersMenu());
		customToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		customToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.toolbar_action_new_filter) {
					Intent intent = new Intent(getString(R.string.action_add_filter));
					intent.putExtra("account_name", accountName);
					startActivity(intent);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * The ListView shows emptyView by itself whenever the adapter is empty; this is called after
	 * each fill.
	 */
	private void updateEmptyView() {
		listView.setEmptyView(emptyView);
	}

	private void openFilter(Filter filter) {
		Intent intent = new Intent(getActivity(), FilterActivity.class);
		intent.putExtra("filter_id", filter.getId());
		intent.putExtra("account_name", accountName);
		startActivity(intent);
}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreateView.
		refreshFilters();
	}

	private void refreshFilters() {
		getAccessorComponent().postEvent(new RefreshFiltersEvent(this));
	}

	private void loadFilters(String accountName) {
		getAccessorComponent().postEvent(new GetFiltersEvent(this, accountName));
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
		// Only a confirmed delete is handled; all other results are ignored and super is not
		// called.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.DELETE_FILTER) {
			onFilterDeleted();
		}
	}

	@Analytics
	private void onFilterDeleted() {
		// Reloads the list first, then logs the delete action unless the context is a
		// DummyContext.
		loadFilters(accountName);

		Context context = getActivity();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Delete"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context)
                    .logEvent("Settings_Filters_Action", params);
		}
	}

	/**
	 * Re-reads the account's filters from the data manager on every change. Dismissing progress
	 * here also ends a first load that the observer completes.
	 */
	private class FiltersObserver extends ResourceObserver {

		public FiltersObserver(String... args) {
			super(args);
		}

		@Override
		public void onChanged() {
			adapter.setFilters(dataManager.getFilters(accountName));
			updateEmptyView();
			dismissProgress();
		}

		@Override
		public void onInvalidated() {
			// Invalidation is treated as a change, so the list is re-read in both cases.
			onChanged();
		}
	}

	/**
	 * Posted on each resume. It resolves the owning fragment and the data manager, throwing
	 * AccessibilityException if either is gone. It reads the account name from the fragment's
	 * arguments, because the static class keeps no fragment field, and clears that account's data.
	 * Completion goes to an EmptyCompleteListener, and onCancelled returns false.
	 */
	private static class RefreshFiltersEvent
			extends FragmentAccessEvent<FiltersSettingsFragment, DataManager.OnCompleteListener> {

		private static final long serialVersionUID = 8972854634705380026L;

		protected RefreshFiltersEvent(FiltersSettingsFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			FiltersSettingsFragment fragment = getOwnerOrThrow();
			CommonDataManager dataManager = getDataManagerOrThrow();
			String accountName =
					fragment.getArguments().getString("account_name");
			dataManager.clearAccountData(holder, accountName, this);
		}

		@NonNull
		@Override
		protected DataManager.OnCompleteListener getCallHandler(
				@NonNull FiltersSettingsFragment fragment) {
			return new EmptyCompleteListener();
		}

		@Override
		public boolean onCancelled() {
			return false;
		}
	}

	/**
	 * Narrows the shared filters-loading event to this fragment. On completion it fills the
	 * adapter, sets the empty view and dismisses the progress dialog, the same steps the observer
	 * takes.
	 */
	private static class GetFiltersEvent
			extends ru.pelraro.logic.content.GetFiltersEvent<FiltersSettingsFragment> {

		private static final long serialVersionUID = -546199459996981090L;

		protected GetFiltersEvent(FiltersSettingsFragment owner, String accountName) {
			super(owner, accountName);
		}

		@Override
		protected void onFiltersLoadingCompleted(@NonNull FiltersSettingsFragment fragment, @NonNull List<Filter> filters) {
			fragment.adapter.setFilters(filters);
			fragment.updateEmptyView();
			fragment.dismissProgress();
		}
	}
}
