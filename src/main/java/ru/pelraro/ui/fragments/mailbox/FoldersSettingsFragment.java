/*
 * Shows one account's folders with rename and delete buttons on each row and an add action in the
 * toolbar. onCreate reads the login from the arguments, and onCreateView builds the adapter and
 * posts a GetFoldersEvent whose result arrives in onFoldersLoaded. Each action opens a dialog
 * targeted back at this fragment with its own RequestCode. onRequestResult reloads and logs an
 * analytics event on RESULT_OK. On result code 101 it instead saves the returned folder through
 * UpdateFolderEvent and then reloads.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.DeleteFolderDialog;
import ru.pelraro.ui.FolderNameDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CreateFolderDialog;
import ru.pelraro.ui.fragments.adapter.FoldersSettingsAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FoldersSettingsFragment", logLevel = Level.D)
public class FoldersSettingsFragment extends AbstractAccessFragment implements OnFoldersLoadingCompleted {

    /**
     * Filled in onCreate from the account_name argument written by newInstance.
     */
    private String mlogin;

    private FoldersSettingsAdapter mAdapter;

    protected CustomToolbar toolbar;

    public static FoldersSettingsFragment newInstance(String login) {
        FoldersSettingsFragment fragment = new FoldersSettingsFragment();
        Bundle args = new Bundle();
        args.putString("account_name", login);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was created through newInstance; otherwise this
        // throws a NullPointerException.
        mlogin = getArguments().getString("account_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.folders_settings, null);
        setupToolbar(rootView);
        ListView lv = (ListView) rootView.findViewById(R.id.listView);
        // The adapter must exist before loadFolders, since onFoldersLoaded writes into mAdapter.
        mAdapter = new FoldersSettingsAdapter(getActivity(), mRenameClickListener, mDeleteClickListener);
        lv.setAdapter(mAdapter);
        loadFolders();
        return rootView;
    }

    private void setupToolbar(View rootView) {
        View shadowView = rootView.findViewById(R.id.action_bar_shadow);
        toolbar = (CustomToolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.folders);
        ToolbarConfigurator configurator = new ToolbarConfigurator();
        ToolbarManager toolbarManager = configurator.createTitleManagerWithAnchor(getActivity(), toolbar, shadowView);
        toolbar.setNavigationIcon(toolbarManager.getConfiguration().getUpIcon());
        toolbar.inflateMenu(toolbarManager.getConfiguration().getFoldersMenu());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Up navigation finishes the whole activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.toolbar_action_add_folder:
                        // The create dialog receives the folders currently shown in the list.
                        showCreateFolderDialog(mAdapter.getFolders());
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Copies the folder field by field, so the rename dialog edits a separate object and the
     * tagged row keeps its values until the next reload. Any field not set here keeps the value
     * new MailBoxFolder() gives it.
     */
    private static MailBoxFolder copyFolder(MailBoxFolder folder) {
        MailBoxFolder result = new MailBoxFolder();
        result.setAccountName(folder.getAccountName());
        result.setName(folder.getName());
        result.setIndex(folder.getIndex());
        result.setId(folder.getId());
        result.setAccessType(folder.getAccessType());
        result.setCollectorId(folder.getCollectorId());
        result.setGeneratedId(folder.getGeneratedId());
        result.setMessagesCount(folder.getMessagesCount());
        result.setParentId(folder.getParentId());
        result.setSubFolder(folder.isSubFolder());
        result.setUnreadCount(folder.getUnreadMessagesCount());
        result.setIsSystem(folder.isSystem());
        return result;
    }

    private View.OnClickListener mRenameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MailBoxFolder folder = FoldersSettingsFragment.copyFolder((MailBoxFolder) v.getTag());
            showRenameFolderDialog(folder, mAdapter.getFolders());
        }
    };

    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete passes the row's tagged folder itself, not a copy.
            MailBoxFolder folderTag = (MailBoxFolder) v.getTag();
            showDeleteDialog(folderTag);
        }
    };

    private void showDeleteDialog(MailBoxFolder folder) {
        DeleteFolderDialog dialog = DeleteFolderDialog.newInstance(folder);
        // The dialog's result comes back to onRequestResult with this request code.
        dialog.setTargetWithCode(FoldersSettingsFragment.this, RequestCode.DELETE_FOLDER);
        // commitAllowingStateLoss lets the dialog be added even after state was saved, at the cost
        // of possibly losing it on restore.
        getFragmentManager().beginTransaction()
                .add(dialog, "FolderNameDialog")
                .commitAllowingStateLoss();
    }

    private void showCreateFolderDialog(List<MailBoxFolder> exists) {
        CreateFolderDialog dialog = CreateFolderDialog.newInstance(mlogin, exists);
        dialog.setTargetWithCode(FoldersSettingsFragment.this, RequestCode.CREATE_FOLDER);
        getFragmentManager().beginTransaction()
                .add(dialog, "create_folder_dialog_name")
                .commitAllowingStateLoss();
    }

    private void showRenameFolderDialog(MailBoxFolder folder, List<MailBoxFolder> exists) {
        FolderNameDialog dialog = FolderNameDialog.newInstance(folder, exists);
        dialog.setTargetWithCode(FoldersSettingsFragment.this, RequestCode.RENAME_FOLDER);
        getFragmentManager().beginTransaction()
                .add(dialog, "FolderNameDialog")
                .commitAllowingStateLoss();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // RESULT_OK is -1, so it can never also be 101. At most one of the two branches below runs
        // for a result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RENAME_FOLDER:
                    logRenameAction();
                    break;
                case CREATE_FOLDER:
                    logCreateAction();
                    break;
                case DELETE_FOLDER:
                    logDeleteAction();
                    break;
            }
        }

        // 101: the folder dialog returned a modified folder
        if (resultCode == 101 && data != null) {
            MailBoxFolder modifiedFolder = (MailBoxFolder) data.getSerializableExtra("extra_folder");
            // The update is posted before the reload, but both are separate events, and this code
            // does not decide their completion order.
            updateFolder(modifiedFolder);
            loadFolders();
        }
    }

    private void updateFolder(MailBoxFolder folder) {
        getAccessorComponent().postEvent(new UpdateFolderEvent(this, folder));
    }

    @Analytics
    private void logRenameAction() {
        loadFolders();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Rename"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_Folders_Action", params);
        }
    }

    @Analytics
    private void logCreateAction() {
        loadFolders();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Add"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_Folders_Action", params);
        }
    }

    @Analytics
    private void logDeleteAction() {
        loadFolders();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Delete"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_Folders_Action", params);
        }
    }

    /**
     * Each call posts a new event, which detaches itself once it completes.
     */
    private void loadFolders() {
        getAccessorComponent().postEvent(new GetFoldersEvent(this, mlogin));
    }

    @Override
    public void onFoldersLoaded(List<MailBoxFolder> result) {
        mAdapter.setFolders(result);
        mAdapter.notifyDataSetChanged();
    }

    private static final class GetFoldersEvent extends ru.pelraro.logic.content.GetFoldersEvent<FoldersSettingsFragment> {

        private static final long serialVersionUID = -4173138958811933024L;

        protected GetFoldersEvent(FoldersSettingsFragment owner, String accountName) {
            super(owner, accountName);
        }

        @Override
        public void onEventComplete() {
            getOwnerOrThrow().getAccessorComponent().detach((Detachable) this);
        }
    }

    /**
     * Writes the folder through the data manager and completes. No callback is needed because the
     * caller reloads separately.
     */
    private static class UpdateFolderEvent extends FragmentAccessEvent<FoldersSettingsFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -1392874882129691025L;
        private final MailBoxFolder mFolder;

        protected UpdateFolderEvent(FoldersSettingsFragment owner, MailBoxFolder folder) {
            super(owner);
            mFolder = folder;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().updateFolder(mFolder);
            onEventComplete();
        }

        @Override
        @NonNull
        protected EmptyCallHandler getCallHandler(@NonNull FoldersSettingsFragment object) {
            return new EmptyCallHandler();
        }
    }
}
