/*
 * Shows one mail filter for viewing only: its sender addresses as bubbles, the name of its
 * destination folder and whether matching mail is marked read. The arguments carry the filter id
 * and account name. On a fresh start a GetFilterEvent is posted, and onComplete stores the result,
 * rewrites the id argument and renders it. After recreation the filter is restored from saved
 * state instead of being fetched. The toolbar edit action opens the editor for a result, and an OK
 * result posts a new GetFilterEvent so the screen reloads with the edited filter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.my.mail.R;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.GetFilterEvent;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.mailbox.newmail.EmailBubble;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FilterFragment", logLevel = Level.D)
public class FilterFragment extends AbstractAccessFragment
		implements GetFilterEvent.OnCompleteListener{

	private CheckBox markAsReadBox;

	private TextView folderView;

	private CompoundLetterView fromView;

	/**
	 * Last loaded filter, shared by showFilter and onSaveInstanceState. It is null until
	 * onComplete runs or saved state restores it, and it is saved under "state_filter" even when
	 * null.
	 */
	private Filter filter;

	/**
	 * Copies the "filter_id" and "account_name" extras into arguments; a missing extra becomes a
	 * null argument.
	 */
	public static FilterFragment newInstance(Intent intent) {
		return newInstance(intent.getStringExtra("filter_id"),
				intent.getStringExtra("account_name"));
	}

	public static FilterFragment newInstance(String filterId, String accountName) {
		FilterFragment fragment = new FilterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("filter_id", filterId);
		bundle.putString("account_name", accountName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.filter, container, false);

		setupToolbar(rootView);

		fromView = (CompoundLetterView) rootView.findViewById(R.id.from);
		// The sender field is only displayed, so its user icon is hidden and it gets no suggestion
		// adapter; showFilter also disables it.
		fromView.findViewById(R.id.users_icon).setVisibility(View.INVISIBLE);
		fromView.setSuggestionAdapter(null);
		folderView = (TextView) rootView.findViewById(R.id.folder);

		markAsReadBox = (CheckBox) rootView.findViewById(R.id.mark_as_read);

		// Must run after the views above are found, because a restored filter is rendered at once.
		loadFilter(savedInstanceState);

		return rootView;
	}

	@Override
	public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
		super.onRequestResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only an OK result for UPDATE_FILTER that carries data reloads. It fetches the id
			// returned by the editor, which onComplete then writes back into the arguments.
			if (requestCode == RequestCode.UPDATE_FILTER && data != null) {
				String id = data.getStringExtra("updated_filter_id");
				String accountName = getAccountName();
				GetFilterEvent event = new GetFilterEvent(this, id, accountName);
				getAccessorComponent().postEvent(event);
			}
		}
	}

	private void setupToolbar(View rootView) {
		View shadowView = rootView.findViewById(R.id.action_bar_shadow);
		CustomToolbar customToolbar = (CustomToolbar) rootView.findViewById(R.id.toolbar);
		customToolbar.setTitle(R.string.filter);
		ToolbarManager manager = new ToolbarConfigurator().createTitleManagerWithAnchor(
                getActivity(), customToolbar, shadowView);

		customToolbar.setNavigationIcon(manager.getConfiguration().getUpIcon());
		customToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		customToolbar.inflateMenu(manager.getConfiguration().getFileBrowserMenu());

		customToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.toolbar_action_filter_edit) {
					// Read at click time, not captured, because onComplete rewrites this
					// argument after an edit.
					String filterId = getArguments().getString("filter_id");
					String accountName = getAccountName();
					Intent intent = new Intent(getString(R.string.action_edit_filter));
					intent.putExtra("filter_id", filterId);
					intent.putExtra("account_name", accountName);
					// The editor's answer comes back through onRequestResult with UPDATE_FILTER.
					startActivityForRequest(intent, RequestCode.UPDATE_FILTER);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void loadFilter(Bundle savedInstanceState) {
		// With no saved state the filter is fetched asynchronously and drawn in onComplete. With
		// saved state nothing is fetched, so a null saved filter leaves the views blank.
		if (savedInstanceState == null) {
			String filterId = getArguments().getString("filter_id");
			String accountName = getAccountName();
			getAccessorComponent().postEvent(new GetFilterEvent(this, filterId, accountName));
		} else {
			filter = (Filter) savedInstanceState.getSerializable("state_filter");
			if (filter != null) {
				showFilter(filter);
			}
		}
	}

	private void showFilter(Filter filter) {
		// Old bubbles are cleared first so that re-rendering after an edit does not duplicate
		// senders; only conditions whose isFrom is true become bubbles.
		fromView.removeBubbles();
		for (FilterCondition from : filter.getFrom()) {
			if (from.isFrom()) {
				fromView.addBubble(new EmailBubble(from.getValue()));
			}
		}
		fromView.setEnabled(false);

		folderView.setText(getFolderName(filter));
		markAsReadBox.setChecked(filter.isRead());
	}

	private String getFolderName(@NonNull Filter filter) {
		// The thread setting is read for this account on every call, so the folder label follows
		// the current preference.
		boolean isThreadEnabled = ThreadPreferenceActivity.isMetaThreadEnabled(getActivity(),
				new MailboxProfile(getAccountName()));
		// Meta folders are shown under the folder with id 0 when threads are off
		if (MailBoxFolder.isMetaFolder(filter.getDestFolder()) && !isThreadEnabled) {
			return MailBoxFolder.getName(getActivity(), 0L);
		} else {
			return filter.getDestFolderName(getActivity());
		}
	}

	private String getAccountName() {
		return getArguments().getString("account_name");
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putSerializable("state_filter", filter);
	}

	@Override
	public void onComplete(Filter filter) {
		this.filter = filter;
		// Keeps the id argument in step with the loaded filter, so the edit action opens the
		// filter now shown.
		getArguments().putString("filter_id", filter.getId());
		showFilter(filter);
	}
}
