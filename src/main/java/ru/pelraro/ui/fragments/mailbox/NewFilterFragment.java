/*
 * Screen for creating a mail filter. Sender addresses are entered as bubbles in a
 * CompoundLetterView, a target folder is chosen from a folder dialog, and two rows toggle
 * mark-as-read and apply-to-inbox. Text, bubble and folder changes invalidate the options menu, so
 * the save item's enabled state is recomputed. Saving first validates the addresses into
 * selectedEmails, then builds FilterParameters from them and shows a progress dialog. That dialog
 * reports back with FILTER_ADDED_SUCCESS, which closes the activity. The folder id, folder label
 * and addresses are saved and restored across recreation.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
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
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.addressbook.ExcludableEmailAdapter;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.ui.dialogs.CreateFilterProgress;
import ru.pelraro.ui.dialogs.FolderSelectDialog;
import ru.pelraro.ui.fragments.ShowCounter;
import ru.pelraro.ui.fragments.ShowCounters;
import ru.pelraro.ui.fragments.adapter.PermissionedAddressbookAutoCompleteAdapter;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.mailbox.newmail.EmailBubble;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionListener;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.EditableLetterView.OnChangeBubbleCountListener;
import ru.pelraro.view.letterview.EditableLetterView.OnFirstCharDeletedListener;

@LogConfig(logLevel = Level.D, logTag = "NewFilterFragment")
public class NewFilterFragment extends AbstractAccessFragment {

    /**
     * -1 means no folder is chosen; isReadyToSave refuses to save in that state.
     */
    private long folderId = -1;
    private TextView folderView;
    private CompoundLetterView fromView;
    private CheckBox markAsReadBox;
    private CheckBox applyToInboxBox;
    private ShowCounter counter;
    protected ToolbarManager toolbarManager;
    /**
     * Read by buildFilterParameters. It is refreshed by validateEmails on every successful save
     * attempt, so it matches the bubbles at save time.
     */
    private List<String> selectedEmails;

    /**
     * The chosen contact comes back through onRequestResult as ADD_ADDRESS.
     */
    private final CompoundLetterView.IconClickListener addressIconClickListener = new CompoundLetterView.IconClickListener() {
        @Override
        public void onIconClick() {
            Intent contacts = AddressBookActivity.createIntent(getActivity());
            startActivityForRequest(contacts, RequestCode.ADD_ADDRESS);
        }
    };

    private final OnClickListener moveToClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            FolderSelectDialog dialog = FoldersDialog.newInstance(getArguments().getString("account_name"), R.string.action_move_to_folder, 0L);
            // The target and code route the selected folder back to onRequestResult as
            // MOVE_TO_FOLDER.
            dialog.setTargetWithCode(NewFilterFragment.this, RequestCode.MOVE_TO_FOLDER);
            getFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
        }
    };

    private final OnClickListener markAsReadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The whole row acts as the checkbox, flipping its current state.
            markAsReadBox.setChecked(!markAsReadBox.isChecked());
        }
    };

    private final OnClickListener applyToInboxClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            applyToInboxBox.setChecked(!applyToInboxBox.isChecked());
        }
    };

    private final OnFirstCharDeletedListener firstCharDeletedListener = new OnFirstCharDeletedListener() {
        @Override
        public void onFirstCharDeleted() {
            clearEmptyRecipient();
        }
    };

    /**
     * When a check fails nothing is saved; only an invalid address produces a toast.
     */
    protected void trySaveFilter() {
        if (isReadyToSave()) {
            createFilter();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes the save item after every edit of the typed text.
            refreshOptionsMenu();
        }
    };

    private OnChangeBubbleCountListener bubbleCountListener = new OnChangeBubbleCountListener() {
        @Override
        public void onBubbleCountChanged() {
            refreshOptionsMenu();
            clearEmptyRecipient();
        }
    };

    /**
     * emails may be null or empty; onCreateView then adds no bubbles from the arguments.
     */
    public static Fragment newInstance(String accountName, String[] emails) {
        Fragment fragment = new NewFilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("account_name", accountName);
        arguments.putStringArray("from_emails", emails);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * With no bubbles and no typed text, the field is reset to "" while the view's own watcher is
     * detached, so the reset is not handled as user input. The watcher is then reattached.
     */
    private void clearEmptyRecipient() {
        if (fromView.getBubbleCount() == 0 && TextUtils.isEmpty(fromView.getTypedText())) {
            fromView.getEditText().removeTextChangedListener(fromView.getTextWatcher());
            fromView.getEditText().setText("");
            fromView.getEditText().addTextChangedListener(fromView.getTextWatcher());
        }
    }

    /**
     * The checks run from cheapest to most costly. Email validation runs last because it can show
     * a toast and replaces selectedEmails.
     */
    private boolean isReadyToSave() {
        if (fromView.isEmpty()) {
            return false;
        }
        if (folderId == -1) {
            return false;
        }
        if (!validateEmails()) {
            return false;
        }
        return true;
    }

    /**
     * Stops at the first invalid address, shows a toast naming it and leaves selectedEmails
     * unchanged. If every address is valid, selectedEmails becomes a new copy of all of them.
     */
    private boolean validateEmails() {
        List<String> emails = fromView.getAddresses();
        for (String email : emails) {
            if (!Authenticator.MailAddressValidator.isValid(email)) {
                Toast.makeText(getActivity(), getString(R.string.invalid_email, email), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        selectedEmails = new ArrayList<>();
        selectedEmails.addAll(emails);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_filter, container, false);
        setupToolbar(root);
        fromView = (CompoundLetterView) root.findViewById(R.id.from);
        // The real suggestion adapter is only attached in onResume by setupAutoComplete.
        fromView.setSuggestionAdapter((ExcludableEmailAdapter) null);
        fromView.setIconClickListener(addressIconClickListener);
        fromView.setBubbleCountListener(bubbleCountListener);
        fromView.setFirstCharDeletedListener(firstCharDeletedListener);
        FragmentPermissionListener permissionListener = new FragmentPermissionListener(this);
        fromView.setPermissionRequestListener(permissionListener);
        root.findViewById(R.id.moveTo).setOnClickListener(moveToClickListener);
        folderView = (TextView) root.findViewById(R.id.folder);
        markAsReadBox = (CheckBox) root.findViewById(R.id.mark_as_read);
        applyToInboxBox = (CheckBox) root.findViewById(R.id.apply_to_inbox);
        root.findViewById(R.id.mark_as_read_container).setOnClickListener(markAsReadClickListener);
        root.findViewById(R.id.apply_to_messages_container).setOnClickListener(applyToInboxClickListener);

        String[] emails = getArguments().getStringArray("from_emails");
        // Argument addresses are only used on first creation; after recreation the saved bubbles
        // replace them.
        if (savedInstanceState == null && emails != null && emails.length > 0) {
            addEmailBubbles(emails);
        }

        // Runs after the argument bubbles are added. On recreation only the saved emails are added
        // as bubbles, not those from the arguments.
        restoreState(savedInstanceState);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new counter is made on each resume and handed to the adapter built right after.
        counter = ShowCounters.createAutocompleteContactCounter(getActivity());
        setupAutoComplete();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the save item's initial enabled state once the view exists.
        refreshOptionsMenu();
    }

    private void setupToolbar(View root) {
        BaseMailActivity activity = (BaseMailActivity) getActivity();
        View actionBarShadow = root.findViewById(R.id.action_bar_shadow);
        CustomToolbar toolbar = (CustomToolbar) root.findViewById(R.id.toolbar);
        // The host activity must be a BaseMailActivity, or the cast above fails; the toolbar
        // becomes its support action bar.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(getTitleRes());
        toolbarManager = new ToolbarConfigurator().createTitleManagerWithAnchor(getActivity(), toolbar, actionBarShadow);
        toolbar.setNavigationIcon(toolbarManager.getConfiguration().getUpIcon());
    }

    /**
     * Invalid entries are dropped silently: for two entries where one fails validation, one bubble
     * is added and selectedEmails has one address.
     */
    private void addEmailBubbles(String[] emails) {
        selectedEmails = new ArrayList<>();
        for (String email : emails) {
            if(Authenticator.MailAddressValidator.isValid(email)) {
                selectedEmails.add(email);
                EmailBubble bubble = new EmailBubble(email);
                fromView.addBubble(bubble);
            }
        }
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreFolder(savedInstanceState);
            restoreEmails(savedInstanceState);
        }
    }

    /**
     * A name looked up from the saved id is preferred. The saved label is used only when the
     * lookup returns null.
     */
    private void restoreFolder(Bundle savedInstanceState) {
        folderId = savedInstanceState.getLong("folder_id");
        String folderName = MailBoxFolder.getName(getActivity(), folderId);
        if (folderName == null) {
            folderName = savedInstanceState.getString("folder_name");
        }
        folderView.setText(folderName);
    }

    /**
     * Expects the list written by onSaveInstanceState; saved addresses are re-added without
     * revalidation.
     */
    private void restoreEmails(Bundle savedInstanceState) {
        List<String> emails = savedInstanceState.getStringArrayList("from_emails");
        for (String email : emails) {
            EmailBubble bubble = new EmailBubble(email);
            fromView.addBubble(bubble);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read by restoreFolder and restoreEmails.
        outState.putLong("folder_id", folderId);
        outState.putString("folder_name", folderView.getText().toString());
        outState.putStringArrayList("from_emails", fromView.getAddresses());
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        // Only OK results are handled. Folder and contact results need data, but
        // FILTER_ADDED_SUCCESS is checked outside the data check because it carries none.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == RequestCode.MOVE_TO_FOLDER) {
                    // A result without folder_id falls back to -1, which means no folder and
                    // blocks saving.
                    folderId = data.getLongExtra("folder_id", -1);
                    folderView.setText(data.getStringExtra("folder_name"));
                    refreshOptionsMenu();
                } else if (requestCode == RequestCode.ADD_ADDRESS) {
                    String email = data.getStringExtra("contact_email");
                    if (!TextUtils.isEmpty(email)) {
                        fromView.addBubble(new EmailBubble(email));
                    }
                }
            }
            if (requestCode == RequestCode.FILTER_ADDED_SUCCESS) {
                getActivity().finish();
            }
        }
    }


    private void setupAutoComplete() {
        String text = fromView.getEditText() != null ? fromView.getEditText().getText().toString() : "";
        ExcludableEmailAdapter adapter = PermissionedAddressbookAutoCompleteAdapter.create(getActivity(), counter, text);
        fromView.setSuggestionAdapter(adapter);
        fromView.getEditText().addTextChangedListener(textWatcher);
        // Asks for a sync of the current account's contacts so suggestions can include them.
        CommonDataManager.getInstance(getContext()).requestCurrentAccountSync("com.my.mailbox.contacts");
    }

    protected void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(toolbarManager.getConfiguration().getNewFilterMenu(), menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Enablement is looser than isReadyToSave: it does not validate addresses, so an enabled
        // save can still end with an invalid-address toast.
        menu.findItem(R.id.toolbar_action_save_filter).setEnabled(isSaveEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the item first; home and save are handled only if it declines.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.toolbar_action_save_filter: {
                trySaveFilter();
                return true;
            }
            case android.R.id.home: {
                getActivity().finish();
                return true;
            }
            default:
                return false;
        }
    }

    protected boolean isSaveEnabled() {
        if (TextUtils.isEmpty(folderView.getText())) {
            return false;
        }
        // Counts only the addresses the view reports; two bubbles give size 2 and enable saving.
        int size = fromView.getAddresses().size();
        return size != 0;
    }

    @Analytics
    protected void createFilter() {
        String accountName = getArguments().getString("account_name");
        // The dialog's result code is what later makes onRequestResult finish the activity.
        BaseCommandCompleteDialog dialog = CreateFilterProgress.newInstance(buildFilterParameters(), accountName);
        dialog.setTargetWithCode(this, RequestCode.FILTER_ADDED_SUCCESS);
        dialog.show(getFragmentManager(), "progress_dialog");

        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        // Values are logged as text: with only mark-as-read checked, MarkAsRead is "true" and
        // ApplyToAll is "false". Nothing is logged when the activity is a DummyContext.
        params.put("Action", String.valueOf("Add"));
        params.put("MarkAsRead", String.valueOf(isMarkAsRead()));
        params.put("ApplyToAll", String.valueOf(isApplyToInbox()));
        if (!((Object) activity instanceof DummyContext)){
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("Settings_Filters_Action", params);
        }
    }

    /**
     * Requires selectedEmails to have been filled, which trySaveFilter does through
     * validateEmails. Apply-to-folders is set only when the box is checked, to a one-element array
     * holding id 0.
     */
    protected FilterParameters buildFilterParameters() {
        FilterParameters.Builder builder = new FilterParameters.Builder();
        builder.setFroms(selectedEmails).setMoveFolderId(folderId).setMarkAsRead(markAsReadBox.isChecked());
        if (applyToInboxBox.isChecked()) {
            builder.setApplyToFolders(new Long[]{(long) 0});
        }

        return builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Autocomplete is rebuilt only when READ_CONTACTS no longer needs requesting, regardless
        // of which request code answered.
        if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
            setupAutoComplete();
        }
    }

    protected CompoundLetterView getFromView() {
        return fromView;
    }

    protected CheckBox getMarkAsReadBox() {
        return markAsReadBox;
    }

    protected TextView getFolderView() {
        return folderView;
    }

    protected void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    @Keep
    protected boolean isApplyToInbox() {
        return applyToInboxBox.isChecked();
    }

    @Keep
    protected boolean isMarkAsRead() {
        return markAsReadBox.isChecked();
    }

    /**
     * Read by setupToolbar for the action bar title; subclasses can override it.
     */
    @StringRes
    protected int getTitleRes() {
        return R.string.add_filter;
    }
}
