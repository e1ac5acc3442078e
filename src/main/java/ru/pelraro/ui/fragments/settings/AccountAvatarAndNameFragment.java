/*
 * Provides a settings screen that lists the active mailbox profiles and lets the user replace each
 * one's avatar and first or last name. Adapter callbacks open dialogs, and their results come back
 * through onRequestResult, which routes each request code to a handler. For an avatar, the chosen
 * source action yields a file path or URI, a crop activity runs, and the cropped file is uploaded
 * behind a cancelable progress dialog. A new name is first written to local account data and then
 * sent to the server, and the old values are restored if the server fails. Slow or
 * mailbox-dependent work runs in serializable events posted to the accessor component, whose call
 * handlers report back to the fragment. mProfile and mPhotoFilePath carry state between these
 * steps and are kept across recreation through the saved instance state.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.impl.IntentProcessorFactory;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.registration.validator.NameValidator;
import ru.pelraro.registration.validator.SurnameValidator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.CropAvatarActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AccountChangeNameDialog;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.ui.fragments.utils.UriChecker;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.ContextResourceProvider;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.ResourceProvider;
import ru.pelraro.utils.resize.FileInputStreamWrapper;
import ru.pelraro.utils.resize.InputStreamWrapper;
import ru.pelraro.utils.resize.UriInputStreamWrapper;
import ru.pelraro.utils.safeutils.PackageManagerUtil;
import ru.pelraro.widget.FileSendingProgressDialog;

/**
 * Screen fragment that also acts as the snackbar holder for its own error reports and as the
 * PhotoActionInterface target for photo sources.
 */
@LogConfig(logLevel = Level.D, logTag = "AccountAvatarAndNameFragment")
public class AccountAvatarAndNameFragment extends AbstractAccessFragment implements SnackbarHolder, PhotoActionInterface {

    private static final Log log = Log.getLog(AccountAvatarAndNameFragment.class);
    protected CommonDataManager dataManager;
    /**
     * Built in onCreateView from the active profiles at that moment, so notifyAccountsChanged only
     * redraws those profiles and does not reload the list.
     */
    private AccountsAndNamesAdapter accountsAdapter;
    private SnackbarUpdater snackBarUpdater;
    /**
     * Holds at most one dialog at a time, because showProgressDialog dismisses any previous one
     * and dismissProgressDialog nulls the field.
     */
    protected ProgressDialog progressDialog;
    private AccountManagerWrapper accountManager;
    /**
     * Path of a photo file, handed in through onPhotoDismiss and read when the TAKE_PHOTO result
     * arrives, because that result is taken from here and not from the result intent.
     */
    private String mPhotoFilePath;
    /**
     * Profile whose avatar is being changed. It is set by applyAvatarSource or restored from saved
     * state, and both sendAvatar and the no-argument getDomain read its login.
     */
    private MailboxProfile mProfile;

    @Override
    public void onPhotoDismiss(String photoFilePath) {
        mPhotoFilePath = photoFilePath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = CommonDataManager.getInstance(getContext());
        // Stores and reads the per-login first and last names through saveAccountData and
        // getAccountData.
        accountManager = Authenticator.getAccountManagerWrapper(getActivity().getApplicationContext());
        // Posted before the saved fields are restored; its completion only redraws the list, so it
        // does not depend on mProfile or mPhotoFilePath.
        refreshUserData();
        // On a first launch there is no bundle, so both fields stay null until the user chooses an
        // avatar source.
        if (savedInstanceState != null) {
            mProfile = (MailboxProfile) savedInstanceState.getSerializable("state_profile");
            mPhotoFilePath = savedInstanceState.getString("photo_file_path");
        }
    }

    @Analytics
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.account_avatar_name_fragment, container, false);
        ViewGroup sbParent = (ViewGroup) rootView.findViewById(R.id.coordinator_layout);
        // Snackbars are attached to the coordinator layout, which is where showSnackbar displays
        // error reports.
        snackBarUpdater = new SnackbarUpdater(sbParent, inflater, getContext());
        setupToolbar(rootView);
        // The footer shows the change-avatar label and is added below the account rows.
        setupAccountsList((ListView) rootView.findViewById(R.id.accounts_list), ChooseAccountActivity.createFooterView(getActivity(), getString(R.string.change_avatar_label), 0));
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        // The view event is skipped when the activity is a DummyContext. The attribute map is
        // passed along empty.
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_NameAvatar_View", attributes);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys must match the ones read back in onCreate, or the profile and photo path are
        // lost when the fragment is recreated.
        outState.putSerializable("state_profile", mProfile);
        outState.putString("photo_file_path", mPhotoFilePath);
    }

    private void setupToolbar(View rootView) {
        View actionBarShadow = rootView.findViewById(R.id.action_bar_shadow);
        CustomToolbar toolbar = (CustomToolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.name_and_avatar);
        toolbar.setNavigationIcon(new ToolbarConfigurator()
                .createTitleManagerWithAnchor(getActivity(), toolbar, actionBarShadow)
                .getConfiguration()
                .getUpIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation finishes the whole host activity instead of popping this fragment.
                getActivity().finish();
            }
        });
    }

    private void setupAccountsList(ListView list, View footerView) {
        final ResourceProvider resourceProvider = ContextResourceProvider.getInstance(getActivity());
        // Each avatar or name tap reports its MailboxProfile, so every later dialog knows which
        // account it acts on.
        accountsAdapter = new AccountsAndNamesAdapter(getActivity(), dataManager.getActiveProfiles());
        accountsAdapter.setCallback(new AccountsAndNamesAdapter.AvatarClickedCallback() {

            @Override
            public void onAvatarClicked(MailboxProfile profile) {
                showAvatarSourceDialog(profile);
            }

            @Override
            public void onFirstNameClicked(MailboxProfile profile, String firstName) {
                // The request code decides which name field handleNameInput updates when the
                // dialog returns its result.
                showChangeNameDialog(R.string.first_name_title, profile, firstName, RequestCode.INPUT_FIRST_NAME, new NameValidator(resourceProvider));
            }

            @Override
            public void onLastNameClicked(MailboxProfile profile, String lastName) {
                showChangeNameDialog(R.string.last_name_title, profile, lastName, RequestCode.INPUT_LAST_NAME, new SurnameValidator(resourceProvider));
            }
        });
        // The footer is added before setAdapter, because on older platform versions a ListView
        // accepts footers only before an adapter is set.
        list.addFooterView(footerView);
        list.setAdapter(accountsAdapter);
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        snackBarUpdater.show(params);
        // Returns true to report that the snackbar was shown here, whatever the parameters hold.
        return true;
    }

    private void showChangeNameDialog(int titleId, MailboxProfile mailboxProfile, String oldName, RequestCode requestCode, UserDataValidator validator) {
        // A null old name becomes an empty string for the dialog. The login goes into the dialog
        // so the result can name the account it belongs to.
        AccountChangeNameDialog dialog = AccountChangeNameDialog.newInstance(titleId, mailboxProfile.getLogin(), oldName == null ? "" : oldName, validator);
        // The result returns to onRequestResult under the given code, INPUT_FIRST_NAME or
        // INPUT_LAST_NAME.
        dialog.setTargetWithCode(this, requestCode);
        dialog.show(getFragmentManager(), "tag_change_name_dialog");
    }

    private void notifyAccountsChanged() {
        // Guarded by isAdded because it is reached from asynchronous server callbacks that may
        // arrive after the fragment has left its activity.
        if (isAdded()) {
            accountsAdapter.notifyDataSetChanged();
        }
    }

    public static boolean isCameraAvailable(Context context) {
        // If the feature query gives no answer, orDefault makes it false, so the camera option is
        // hidden rather than offered.
        return PackageManagerUtil.createRequestInitiator(context).hasFeature(PackageManager.FEATURE_CAMERA).orDefault(false).get();
    }

    public static boolean isFrontCameraAvailable(Context context) {
        return PackageManagerUtil.createRequestInitiator(context).hasFeature(PackageManager.FEATURE_CAMERA_FRONT).orDefault(false).get();
    }

    private void showAvatarSourceDialog(MailboxProfile profile) {
        log.d("changeAvatar" + profile);
        // The action list depends on whether a camera and a front camera exist. The profile
        // travels inside the dialog and comes back as EXTRA_PROFILE.
        AvatarSourceDialog avatarSourceDialog = AvatarSourceDialog.newInstance(R.string.mapp_choose_photo, profile, ChoosePhotoActions.getActions(isCameraAvailable(getActivity()), isFrontCameraAvailable(getActivity())));
        avatarSourceDialog.setTargetFragment(this, RequestCode.SELECT_AVATAR_SOURCE.id());
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved, at
        // the cost of losing it if the activity is then recreated.
        getFragmentManager().beginTransaction().add(avatarSourceDialog, "TAG_SELECT_AVATAR_COURCE").commitAllowingStateLoss();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        log.d("onActivityResult requestCode=" + requestCode + " resultCode= " + resultCode);
        super.onRequestResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelled or failed results from the dialogs and pickers
        // are ignored and no state changes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_AVATAR_SOURCE:
                    // The dialog returns the chosen action together with the profile it was opened
                    // for, and applyAvatarSource stores that profile in mProfile.
                    ChoosePhotoActions action = (ChoosePhotoActions) data.getSerializableExtra("extra_item_click_action");
                    MailboxProfile profile = (MailboxProfile) data.getSerializableExtra("EXTRA_PROFILE");
                    applyAvatarSource(action, profile);
                    break;
                case TAKE_PHOTO:
                    // The result intent carries no path for this code, so the crop starts from the
                    // stored mPhotoFilePath.
                    onPhotoAction(mPhotoFilePath);
                    break;
                case FILE_FROM_GALLERY_BROWSER:
                    // The gallery returns a serialized set of file paths, and the cast is
                    // unchecked.
                    HashSet<String> mFileSet = (HashSet<String>) data.getSerializableExtra("EXT_FILE_SET");
                    handleGalleryFiles(mFileSet);
                    break;
                case FILE_FROM_ANOTHER_APP:
                    // The fragment passes itself as the PhotoActionInterface, so each usable
                    // attachment leads back to onPhotoAction or onPhotoActionWithTime.
                    handleAttachmentIntent(data, getActivity(), this);
                    break;
                case CROP_AVATAR:
                    // The crop activity returns the path of the cropped file, and onCropped
                    // uploads it.
                    onCropped(data.getStringExtra("extra_file_path"));
                    break;
                case INPUT_FIRST_NAME:
                case INPUT_LAST_NAME:
                    handleNameInput(requestCode, data);
                    break;
            }
        }
    }

    private void handleGalleryFiles(HashSet<String> mFileSet) {
        // A null or empty set does nothing. Otherwise only one path is used, and since a HashSet
        // has no order, which path that is cannot be predicted when the set holds several.
        if (mFileSet != null && mFileSet.size() > 0) {
            onPhotoAction(mFileSet.iterator().next());
        }
    }

    private void onCropped(String fileAbsolutePath) {
        // An empty or null path from the crop activity is reported as an avatar failure, and
        // nothing is uploaded.
        if (!TextUtils.isEmpty(fileAbsolutePath)) {
            sendAvatar(fileAbsolutePath);
        } else {
            ErrorReporter.getInstance(getContext()).createBuilder()
                    .setMessage(R.string.avatar_operation_fail)
                    .setSnackbarHolder(AccountAvatarAndNameFragment.this)
                    .report();
        }
    }

    private void handleNameInput(RequestCode requestCode, Intent data) {
        String login = data.getStringExtra("arg_login");
        String newName = data.getStringExtra("arg_name");
        String oldName = data.getStringExtra("arg_prev_name");
        // When offline, the method returns before any local write, so the stored names stay as
        // they were and the list is not redrawn.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorReporter.getInstance(getContext()).createBuilder()
                    .setMessage(R.string.changing_name_operation_fail)
                    .setSnackbarHolder(this)
                    .report();
            return;
        } else {
            switch (requestCode) {
                case INPUT_FIRST_NAME:
                    // The new name is stored locally before the request is posted, so the list
                    // shows it at once. logNameError writes the previous value back if the server
                    // rejects it.
                    saveAccountData(login, "account_key_first_name", newName);
                    submitFirstName(login, newName, oldName);
                    break;
                case INPUT_LAST_NAME:
                    saveAccountData(login, "account_key_last_name", newName);
                    submitLastName(login, newName, oldName);
                    break;
            }
        }

        // Reached only on the online path, and redraws the rows so the names stored locally are
        // shown.
        notifyAccountsChanged();
    }

    public static void handleAttachmentIntent(Intent data, Context context, PhotoActionInterface photoAction) {
        // A null processing result becomes an empty list, so the loop does nothing.
        NewMailParameters parameters = IntentProcessorFactory.createMailProcessor(context).process(data);
        final List<MailAttacheEntry> mailAttacheEntries = parameters == null ? new ArrayList<MailAttacheEntry>() : parameters.getAttachments();
        for (MailAttacheEntry attachEntry : mailAttacheEntries) {
            // A URI that is set and still exists takes priority. Otherwise a non-empty file path
            // is used, and an entry that has neither is skipped. Each usable entry starts its own
            // crop.
            if (!TextUtils.isEmpty(attachEntry.getUri()) && UriChecker.exists(context, attachEntry.getUri())) {
                photoAction.onPhotoActionWithTime(attachEntry.getUri(), attachEntry.getFileSizeInBytes());
            } else if (!TextUtils.isEmpty(attachEntry.getFilePath())) {
                photoAction.onPhotoAction(attachEntry.getFilePath());
            }
        }
    }

    @Override
    public void onPhotoAction(String filePath) {
        // A local file path is wrapped for reading from disk. The URI variant also carries the
        // size the attachment reported.
        startCrop(new FileInputStreamWrapper(filePath));
    }

    @Override
    public void onPhotoActionWithTime(String photoPath, long sizeInBytes) {
        startCrop(new UriInputStreamWrapper(photoPath, sizeInBytes));
    }

    private void startCrop(InputStreamWrapper inputStreamWrapper) {
        // The crop activity is started inside the event, after the data manager confirms the
        // mailbox is accessible.
        getAccessorComponent().postEvent(new CropAvatarEvent(this, inputStreamWrapper));
    }

    void sendAvatar(String filePath) {
        log.d("sendAvatar");
        // When offline, the upload is not started and the user is told to restore the connection.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorReporter.getInstance(getContext()).createBuilder()
                    .setMessage(R.string.send_avatar_restore_inet)
                    .setSnackbarHolder(this)
                    .report();
        } else {
            // The upload goes to mProfile's login, the profile chosen in the avatar source dialog,
            // not to whoever owns the cropped file.
            getAccessorComponent().postEvent(new ChangeAvatarEvent(this, mProfile.getLogin(), filePath));
        }
    }

    private void submitFirstName(String login, String name, String prevName) {
        // The other name is read from local account data, and its previous value is set equal to
        // it, so ChangeNameEvaluator sees only the first name as changed. For example, first name
        // Ann with previous Anna and a stored last name Lee gives AccountInfo(Ann, Anna, Lee,
        // Lee), which formats as FirstNameChanged.
        String lastName = getAccountData(login, "account_key_last_name");
        String prevLastName = lastName;
        sendNameChange(login, name, prevName, lastName, prevLastName);
    }

    private void submitLastName(String login, String name, String prevName) {
        // Mirrors submitFirstName. The stored first name is sent unchanged with itself as the
        // previous value, so only the last name can count as changed.
        String firstName = getAccountData(login, "account_key_first_name");
        String prevFirstName = firstName;
        sendNameChange(login, firstName, prevFirstName, name, prevName);
    }

    private void sendNameChange(String login, String firstName, String prevFirstName, String lastName, String prevLastName) {
        // Both new and previous values travel with the event, so the success and failure callbacks
        // can log the change or restore the old names without reading the fragment's state.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLogin(login);
        accountInfo.setFirstName(firstName);
        accountInfo.setLastName(lastName);
        accountInfo.setPrevFirstName(prevFirstName);
        accountInfo.setPrevLastName(prevLastName);
        getAccessorComponent().postEvent(new ChangeNameEvent(this, accountInfo));
    }

    @Analytics
    private void logNameAction(@Analytics.Param AccountInfo info) {
        notifyAccountsChanged();
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        ChangeNameEvaluator nameEvaluator = new ChangeNameEvaluator();
        // format must run before isUnchanged, because format is what sets the flag. If neither
        // name differs, it returns an empty string and the event is not logged.
        attributes.put("Action", String.valueOf(nameEvaluator.format(info)));
        boolean isUnchanged = nameEvaluator.isUnchanged();
        if (!((Object) activity instanceof DummyContext) && !isUnchanged) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_NameAvatar_Action", attributes);
        }
    }

    @Analytics
    private void logNameError(AccountInfo accountInfo, @Analytics.Param String errorMessage, @Analytics.Param String domain) {
        // Restore the locally stored names that were overwritten before the request
        if (accountInfo.getFirstName() != null) {
            // Only a name that was part of the request is rolled back. A null new name leaves that
            // stored field alone.
            saveAccountData(accountInfo.getLogin(), "account_key_first_name", accountInfo.getPrevFirstName());
        }
        if (accountInfo.getLastName() != null) {
            saveAccountData(accountInfo.getLogin(), "account_key_last_name", accountInfo.getPrevLastName());
        }
        // The persistent network-error snackbar is shown only while the fragment is attached, but
        // the analytics event below is logged either way.
        if (isAdded()) {
            AppReporter.getInstance(getContext()).createBuilder()
                    .setMessage(R.string.network_error)
                    .makePersistent()
                    .setSnackbarHolder(this)
                    .report();
        }
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Error", String.valueOf(errorMessage));
        attributes.put("Domain", String.valueOf(domain));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_NameAvatar_Error", attributes);
        }
    }

    private void saveAccountData(String login, String key, String data) {
        // Names are kept as per-key user data on an Account built from the login and the app's
        // fixed account type, so the same login always maps to the same entry.
        accountManager.setAuthTokenAndUserData(new Account(login, "com.my.mail"), key, data);
    }

    private String getAccountData(String login, String key) {
        // Reads back the value stored under the same key by saveAccountData. It returns whatever
        // the account manager holds, which may be null if nothing was stored.
        return accountManager.peekAuthToken(new Account(login, "com.my.mail"), key);
    }

    /**
     * Sends the combined first and last name to the server for one login. The event itself is
     * passed as the listener, and getCallHandler maps its results onto the fragment.
     */
    private static class ChangeNameEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, DataManager.ChangeNameListener> {
        private static final long serialVersionUID = 158913435985876474L;
        private final AccountInfo mAccountInfo;

        protected ChangeNameEvent(AccountAvatarAndNameFragment fragment, AccountInfo accountInfo) {
            super(fragment);
            mAccountInfo = accountInfo;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.changeProfileName(mAccountInfo.getLogin(), accessCallBackHolder, mAccountInfo.getFirstName(), mAccountInfo.getLastName(), this);
        }

        @NonNull
        @Override
        protected DataManager.ChangeNameListener getCallHandler(@NonNull final AccountAvatarAndNameFragment fragment) {
            return new DataManager.ChangeNameListener() {
                @Override
                public void onNameChanged() {
                    fragment.logNameAction(mAccountInfo);
                }

                @Override
                public void onNameChangeFailed(String errorMessage) {
                    // The domain is taken from the AccountInfo login, not from mProfile, so it is
                    // correct even when no avatar flow has set mProfile.
                    fragment.logNameError(mAccountInfo, errorMessage, fragment.getDomain(mAccountInfo));
                }
            };
        }
    }

    /**
     * Turns an AccountInfo into an analytics action label. A first-name change takes precedence,
     * so when both names differ only FirstNameChanged is reported.
     */
    static class ChangeNameEvaluator implements LogEvaluator<AccountInfo> {

        /**
         * Holds state between format and isUnchanged, so one instance should serve a single format
         * call at a time.
         */
        private boolean unchanged;

        @Override
        public String format(AccountInfo accountInfo) {
            unchanged = false;
            // A null new name never counts as a change, and equals is called on the new value, so
            // a null previous value against a non-null new one does count as changed.
            if (accountInfo.getFirstName() != null && !accountInfo.getFirstName().equals(accountInfo.getPrevFirstName())) {
                return "FirstNameChanged";
            } else if (accountInfo.getLastName() != null && !accountInfo.getLastName().equals(accountInfo.getPrevLastName())) {
                return "LastNameChanged";
            }
            unchanged = true;
            return "";
        }

        public boolean isUnchanged() {
            return unchanged;
        }
    }

    /**
     * Serializable because it is stored in ChangeNameEvent, which is serialized along with its
     * fields.
     */
    private static class AccountInfo implements Serializable {
        private static final long serialVersionUID = 4395207482865150840L;
        private String mLogin;
        private String mFirstName;
        private String mLastName;
        private String mPrevFirstName;
        private String mPrevLastName;

        public void setLogin(String login) {
            mLogin = login;
        }

        public void setFirstName(String firstName) {
            mFirstName = firstName;
        }

        public void setLastName(String lastName) {
            mLastName = lastName;
        }

        public String getLogin() {
            return mLogin;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getPrevFirstName() {
            return mPrevFirstName;
        }

        public void setPrevFirstName(String prevFirstName) {
            mPrevFirstName = prevFirstName;
        }

        public String getPrevLastName() {
            return mPrevLastName;
        }

        public void setPrevLastName(String prevLastName) {
            mPrevLastName = prevLastName;
        }
    }

    /**
     * Loads context data for every active profile that has the MailFeature.httpOnlyFeatureE
     * feature. The same event is the listener for every load it starts, and each completion
     * redraws the list.
     */
    private static class RefreshUserDataEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = -3389445571407097832L;

        protected RefreshUserDataEvent(AccountAvatarAndNameFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            for (MailboxProfile profile : dataManager.getActiveProfiles()) {
                BaseMailboxContext mailboxContext = new BaseMailboxContext(profile);
                if (mailboxContext.hasFeature(MailFeature.httpOnlyFeatureE)) {
                    dataManager.loadContextData(mailboxContext, this);
                }
            }
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull AccountAvatarAndNameFragment fragment) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    fragment.notifyAccountsChanged();
                }
            };
        }
    }

    /**
     * Uploads an avatar file for one login and shows progress while it runs. The progress handler
     * is attached and detached together with the event, so updates reach whichever fragment
     * instance currently owns it.
     */
    private static class ChangeAvatarEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, DataManager.ChangeAvatarListener> {

        private static final long serialVersionUID = 4584502788038919899L;

        private final AvatarProgressHandler mProgressHandler;
        private final String mLogin;
        private final String mFilePath;

        protected ChangeAvatarEvent(AccountAvatarAndNameFragment fragment, String login, String filePath) {
            super(fragment);
            mProgressHandler = new AvatarProgressHandler(fragment);
            mLogin = login;
            mFilePath = filePath;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            // The returned Cancelable is wired to the progress dialog's button, so the user can
            // abort the upload.
            Cancelable cancelable = dataManager.changeAvatar(mLogin, accessCallBackHolder, mFilePath, mProgressHandler, this);
            AccountAvatarAndNameFragment fragment = getOwnerOrThrow();
            fragment.showProgressDialog(fragment.getResources().getText(R.string.mailbox_sending_avatar), cancelable);
        }

        @NonNull
        @Override
        protected DataManager.ChangeAvatarListener getCallHandler(@NonNull final AccountAvatarAndNameFragment fragment) {
            return new DataManager.ChangeAvatarListener() {
                @Override
                public void onAvatarTimeout(String url) {
                    // Every failure path dismisses the progress dialog before reporting. On
                    // success, onAvatarChangedSuccess dismisses it.
                    fragment.dismissProgressDialog();
                    fragment.showAvatarTimeout(url);
                }

                @Override
                public void onAvatarChanged() {
                    fragment.onAvatarChangedSuccess();
                }

                @Override
                public void onAvatarError(ChangeAvatarError error) {
                    fragment.dismissProgressDialog();
                    fragment.showAvatarError(error);
                }

                @Override
                public void onAvatarChangeFailed(String errorStatus) {
                    fragment.dismissProgressDialog();
                    fragment.showAvatarOperationFailed(errorStatus);
                }
            };
        }

        @Override
        public void onAttach(AccountAvatarAndNameFragment fragment) {
            super.onAttach(fragment);
            mProgressHandler.onAttach(fragment);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mProgressHandler.onDetach();
        }
    }

    @Keep
    private String getDomain() {
        // Uses mProfile, so this only works after the avatar flow has set or restored it. The
        // avatar error handlers call it to get the analytics domain.
        return DomainUtils.extractDomain(mProfile.getLogin());
    }

    private String getDomain(AccountInfo info) {
        return DomainUtils.extractDomain(info.getLogin());
    }

    private void refreshUserData() {
        getAccessorComponent().postEvent(new RefreshUserDataEvent(this));
    }

    /**
     * Forwards upload progress from ChangeAvatarCommand to the fragment's progress dialog through
     * updateProgress.
     */
    protected static class AvatarProgressHandler extends ProgressDetachable<AccountAvatarAndNameFragment, ChangeAvatarCommand.ProgressData> {
        private static final long serialVersionUID = -5891099423199282629L;

        public AvatarProgressHandler(AccountAvatarAndNameFragment detachable) {
            super(detachable);
        }

        @Override
        protected void onProgressUpdate(ChangeAvatarCommand.ProgressData data) {
            getProgressTarget().updateProgress(data.getProgress(), data.getTotal());
        }
    }


    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            // The field is cleared after dismissing, so repeated calls, such as a failure callback
            // after a cancel, do nothing.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog(CharSequence text, final Cancelable cancelable) {
        // An existing dialog is dismissed first, so only one is ever tracked and none is left on
        // screen without a reference.
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        progressDialog = new FileSendingProgressDialog(getActivity(), text.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's button cancels the upload through the Cancelable returned by
                // changeAvatar.
                cancelable.cancel();
            }
        });
        progressDialog.show();
    }

    private void updateProgress(long progress, long max) {
        // Updates that arrive while no dialog is shown are dropped. The (int) casts keep only the
        // low 32 bits of each long value.
        if (progressDialog != null) {
            progressDialog.setMax((int) max);
            progressDialog.setProgress((int) progress);
        }
    }

    @Analytics
    private void onAvatarChangedSuccess() {
        // Closes the progress dialog and redraws the rows so the new avatar can appear, then logs
        // the AvatarChanged action.
        dismissProgressDialog();
        notifyAccountsChanged();
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Action", String.valueOf("AvatarChanged"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_NameAvatar_Action", attributes);
        }

    }

    @Analytics
    private void showAvatarError(@Analytics.Param ChangeAvatarError error) {
        // The message comes from the error's own resource id, and the enum name is logged as the
        // error together with the domain of mProfile's login.
        AppReporter.getInstance(getContext()).createBuilder()
                .setMessage(error.getResId())
                .setSnackbarHolder(this)
                .report();
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Domain", String.valueOf(getDomain()));
        attributes.put("Error", String.valueOf(error.name()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_NameAvatar_Error", attributes);
        }
    }

    @Analytics
    private void showAvatarOperationFailed(@Analytics.Param String errorStatus) {
        // Covers failures that carry only a status string. The user sees a generic failure
        // message, while analytics receives the raw status.
        ErrorReporter.getInstance(getContext()).createBuilder()
                .setMessage(R.string.avatar_operation_fail)
                .setSnackbarHolder(AccountAvatarAndNameFragment.this)
                .report();
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Domain", String.valueOf(getDomain()));
        attributes.put("Error", String.valueOf(errorStatus));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_NameAvatar_Error", attributes);
        }
    }

    @Analytics
    private void showAvatarTimeout(@Analytics.Param String errorStatus) {
        // Called from onAvatarTimeout, so the value logged as Error is the URL that callback
        // received.
        ErrorReporter.getInstance(getContext()).createBuilder()
                .setMessage(R.string.avatar_operation_timeout)
                .setSnackbarHolder(this)
                .report();
        FragmentActivity activity = getActivity();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Domain", String.valueOf(getDomain()));
        attributes.put("Error", String.valueOf(errorStatus));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_NameAvatar_Error", attributes);
        }
    }

    private void applyAvatarSource(ChoosePhotoActions action, MailboxProfile profile) {
        // The profile must be stored before the source action runs, because sendAvatar later reads
        // mProfile's login once the photo has been cropped.
        mProfile = profile;
        getAccessorComponent().postEvent(new AvatarSourceSelectedEvent(this, action));
    }

    /**
     * Runs the chosen ChoosePhotoActions with the fragment as both arguments. It has no server
     * result, so it uses an EmptyCallHandler and completes as soon as the action is started.
     */
    private static class AvatarSourceSelectedEvent extends WriteExternalStoragePermissionCheckEvent<AccountAvatarAndNameFragment, EmptyCallHandler> {

        private ChoosePhotoActions mAction;

        protected AvatarSourceSelectedEvent(AccountAvatarAndNameFragment fragment, ChoosePhotoActions action) {
            super(fragment);
            mAction = action;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            mAction.takePhoto(getOwnerOrThrow(), getOwnerOrThrow());
            // Marked complete right after takePhoto, because the photo result comes back later
            // through onRequestResult or onPhotoDismiss, not through this event.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull AccountAvatarAndNameFragment fragment) {
            return new EmptyCallHandler();
        }
    }

    private static class CropAvatarEvent extends FragmentAccessEvent<AccountAvatarAndNameFragment, EmptyCallHandler> {

        private static final long serialVersionUID = 726511433465721411L;
        InputStreamWrapper streamWrapper;

        protected CropAvatarEvent(AccountAvatarAndNameFragment fragment, InputStreamWrapper streamWrapper) {
            super(fragment);
            this.streamWrapper = streamWrapper;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            // Runs before the crop activity is started, so if this check throws, no crop is
            // launched.
            dataManager.ensureMailboxAccessible();
            startCropActivity(streamWrapper, getOwnerOrThrow());
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull AccountAvatarAndNameFragment fragment) {
            return new EmptyCallHandler();
        }

        private void startCropActivity(InputStreamWrapper streamWrapper, AccountAvatarAndNameFragment fragment) {
            Intent cropActivityIntent = new Intent(fragment.getActivity(), CropAvatarActivity.class);
            // The stream wrapper rides in the intent extra, and the crop result returns as
            // CROP_AVATAR with the cropped file path.
            cropActivityIntent.putExtra("extra_input_stream_wrapper", streamWrapper);
            fragment.startActivityForRequest(cropActivityIntent, RequestCode.CROP_AVATAR);
        }
    }

}
