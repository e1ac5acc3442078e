/*
 * Reuses the new-filter screen to edit an existing filter. On first creation it posts a
 * GetFilterEvent for the filter id and account from the arguments, and onComplete fills the
 * senders, mark-as-read box and destination folder from the loaded filter. Saving compares the
 * form with that filter and either runs UpdateFilterProgress or, when nothing changed, just
 * finishes the activity. The loaded filter is kept in the saved state, so recreation restores it
 * instead of fetching again, and isFilterChanged needs it to be present.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.GetFilterEvent;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.ui.dialogs.UpdateFilterProgress;
import ru.pelraro.ui.fragments.mailbox.newmail.EmailBubble;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "EditFilterFragment")
public class EditFilterFragment extends NewFilterFragment implements GetFilterEvent.OnCompleteListener {

    /**
     * Filter as delivered to onComplete or restored from the bundle; null until one of those runs.
     */
    private Filter filter;

    private static final String FILTER = "filter";

    /**
     * Only conditions marked as From become bubbles, the same subset that hasSameFroms compares.
     */
    private void addFromBubbles(Filter filter) {
        for (FilterCondition condition : filter.getFrom()) {
            if(condition.isFrom()) {
                getFromView().addBubble(new EmailBubble(condition.getValue()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(FILTER, filter);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // A null bundle skips the parent's restore as well as the filter.
        if (savedInstanceState != null) {
            super.restoreState(savedInstanceState);
            restoreFilter(savedInstanceState);
        }
    }

    private void restoreFilter(Bundle savedInstanceState) {
        filter = (Filter) savedInstanceState.getSerializable(FILTER);
    }

    /**
     * The recipient is stored as the account name; both keys are read back when the filter is
     * fetched and when it is saved.
     */
    public static Fragment newInstance(String filterId, String recipient) {
        Fragment fragment = new EditFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filter_id", filterId);
        bundle.putString("account_name", recipient);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The filter is fetched only on first creation; after recreation it comes from the saved
        // state.
        if (savedInstanceState == null) {
            String filterId = getArguments().getString("filter_id");
            String accountName = getArguments().getString("account_name");
            getAccessorComponent().postEvent(new GetFilterEvent(this, filterId, accountName));
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Inflates the edit-filter menu from the toolbar configuration and does not call super.
        menuInflater.inflate(toolbarManager.getConfiguration().getEditFilterMenu(), menu);
    }

    @Override
    @Analytics
    protected void createFilter() {
        FilterParameters parameters = buildFilterParameters();
        // When something changed, UpdateFilterProgress runs against the same filter id and reports
        // back as FILTER_ADDED_SUCCESS; otherwise the activity just finishes. The analytics event
        // is logged in both cases.
        if (isFilterChanged(parameters)) {
            BaseCommandCompleteDialog commandCompleteDialog =
                    UpdateFilterProgress.newInstance(getArguments().getString("account_name"), parameters, getArguments().getString("filter_id"));
            commandCompleteDialog.setTargetWithCode(this, RequestCode.FILTER_ADDED_SUCCESS);
            commandCompleteDialog.show(getFragmentManager(), "progress_dialog");
        } else {
            getActivity().finish();
        }
        FragmentActivity activity = getActivity();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", "Edit");
        map.put("MarkAsRead", String.valueOf(isMarkAsRead()));
        map.put("ApplyToAll", String.valueOf(isApplyToInbox()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("Settings_Filters_Action", map);
        }
    }

    private boolean isFilterChanged(FilterParameters parameters) {
        // Reads the loaded filter, so this requires onComplete or a restore to have run first.
        return filter.getDestFolder() != parameters.getMoveFolderId()
                || filter.isRead() != parameters.isMarkAsRead()
                || isApplyToInbox()
                || !hasSameFroms(filter, parameters.getFroms());
    }

    /**
     * List equality is order-sensitive: senders a and b compared with b and a count as a change.
     */
    private static boolean hasSameFroms(Filter filter, List<String> froms) {
        List<String> myFroms = new ArrayList<>();
        for(FilterCondition condition : filter.getFrom()) {
            if (condition.isFrom()) {
                myFroms.add(condition.getValue());
            }
        }
        return myFroms.equals(froms);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // A successful update's data is passed on as the activity result before the parent handles
        // the request.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.FILTER_ADDED_SUCCESS) {
            if (data != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
            }
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Filter filter) {
        this.filter = filter;
        addFromBubbles(filter);
        getMarkAsReadBox().setChecked(filter.isRead());
        getFolderView().setText(getDestFolderLabel(filter));
        setFolderId(filter.getDestFolder());
        // The menu is rebuilt once the filter is known.
        refreshOptionsMenu();
    }

    private String getDestFolderLabel(@NonNull Filter filter) {
        boolean isMetaThreadEnabled = ThreadPreferenceActivity.isMetaThreadEnabled(getActivity(), new MailboxProfile(getAccountNameArgument()));
        // When the target is a meta folder and meta-threads are off for this account, the label
        // uses the name of folder id 0 instead.
        if (MailBoxFolder.isMetaFolder(filter.getDestFolder()) && !isMetaThreadEnabled) {
            return MailBoxFolder.getName(getActivity(), 0L);
        }
        return filter.getDestFolderName(getActivity());
    }

    private String getAccountNameArgument() {
        return getArguments().getString("account_name");
    }

    @Override
    protected int getTitleRes() {
        return R.string.edit_filter;
    }

}
