/*
 * Runs a multi-step account deletion screen: the user confirms in a dialog, a code request goes
 * out, and a code typed into the field is sent to delete the account. Each server call is posted
 * as a FragmentAccessEvent whose callback writes the returned token, code length and wait value
 * into the fragment and then switches the ScreenState. The ScreenState subclasses show or hide the
 * views and drive the countdown. Its completion listeners move the screen from waiting for a code
 * to offering a call, and from waiting on the call to offering support. The stage object, token,
 * code length and wait value are saved in the instance bundle and reapplied in
 * onViewStateRestored, so every view a stage touches must be found in onCreateView before that.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AlertResultReceiverDialog;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.dialogs.SimpleProgressDialog;
import ru.pelraro.ui.fragments.view.CounterTextView;
import ru.pelraro.ui.writemail.FeedbackActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logLevel = Level.D, logTag = "DeleteAccountFragment")
public class DeleteAccountFragment extends AbstractAccessFragment {
    /**
     * Intent extra key for the account login; bindAccountInfo reads it from the host activity's
     * intent and navigateToLogout writes it onto the logout intent.
     */
    private static final String REG_TOKEN = "account_login";
    /**
     * Bundle keys for the current stage, the token from the last code request, and the code length
     * and wait value that request returned.
     */
    private static final String SCREEN_STATE = "state_screen_state";
    private static final String REG_TOKEN_ID = "state_reg_token_id";
    private static final String CODE_LENGTH = "state_code_length";
    private static final String CODE_WAIT = "state_code_wait";

    /**
     * Views found in onCreateView; the ScreenState subclasses reach them directly to switch
     * stages, so they stay null until the view is created.
     */
    private View deleteAccountView;
    private View codeLayout;
    private View deleteAccountButton;
    private View requestCallView;
    private View requestCallButton;
    private View contactSupportButton;
    private View contactSupportView;
    private CounterTextView counterLabel;
    private EditText codeField;

    /**
     * Login taken from the intent extra; it identifies the account in every request, in the name
     * lookup, in the confirm dialog text and in the logout.
     */
    private String mAccountLogin;
    /**
     * Current stage; each transition replaces it with a new object instead of changing it, and it
     * is serialized into the saved state.
     */
    private ScreenState screenState;
    private AccountManager accountManager;
    private DataManager dataManager;
    /**
     * Filled by a successful code or call request and sent back with later requests; codeLength
     * stays 0 until then, which keeps the watcher from submitting.
     */
    private String regToken;
    private int codeLength;
    private int codeWait;

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // not use
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // not use
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Submits once the field holds at least codeLength characters, e.g. with codeLength 6
            // the sixth typed digit sends all six, and a pasted eight-character text sends all
            // eight. A codeLength of 0 never submits.
            if (codeLength > 0 && editable.length() >= codeLength) {
                submitCode(editable.toString());
                // Clearing re-enters afterTextChanged with length 0, which does not submit, and
                // leaves an empty field for the next attempt.
                editable.clear();
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The deletion request itself waits for a positive answer from this dialog in
            // onRequestResult.
            showConfirmDialog();
        }
    };

    private View.OnClickListener requestCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestCall();
        }
    };

    private View.OnClickListener contactSupportClickListener = new View.OnClickListener() {
        @Override
        @Analytics
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
            FragmentActivity activity = getActivity();
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Action", "ContactSupport");
            // Analytics events are skipped when the activity is a DummyContext; the same guard
            // precedes every log call in this class.
            if (!((Object) activity instanceof DummyContext)) {
                AnalyticsLogger.from(activity).logEvent("DeleteAccount_Action", map);
            }
        }
    };

    /**
     * Fires when the code-wait countdown of DeleteAccountWaitingState ends, moving to the stage
     * that offers a phone call.
     */
    private CounterTextView.CounterCompleteListener requestCallCompleteListener = new CounterTextView.CounterCompleteListener() {
        @Override
        public void onCompleted() {
            screenState = new RequestCallState();
            screenState.showStage(DeleteAccountFragment.this);
        }
    };

    /**
     * Fires when the countdown of RequestCallWaitingState ends, leaving contact with support as
     * the last option.
     */
    private CounterTextView.CounterCompleteListener contactSupportCompleteListener = new CounterTextView.CounterCompleteListener() {
        @Override
        public void onCompleted() {
            screenState = new ContactSupportState();
            screenState.showStage(DeleteAccountFragment.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are kept for the fragment's lifetime; the AccountManager is taken from the
        // application context rather than the activity.
        dataManager = CommonDataManager.getInstance(getActivity());
        accountManager = AccountManager.get(getActivity().getApplicationContext());
    }

    @Analytics
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delete_account_fragment, null);
        deleteAccountView = view.findViewById(R.id.delete_account_view);
        counterLabel = (CounterTextView) view.findViewById(R.id.info_counter_label);
        codeLayout = view.findViewById(R.id.code_layout);
        codeField = (EditText) view.findViewById(R.id.code_text);
        requestCallView = view.findViewById(R.id.request_call_view);
        contactSupportView = view.findViewById(R.id.contact_support_view);
        deleteAccountButton = view.findViewById(R.id.delete_account_btn);
        requestCallButton = view.findViewById(R.id.request_call_button);
        contactSupportButton = view.findViewById(R.id.contact_support_button);
        setupToolbar(view);
        // bindAccountInfo also sets mAccountLogin, which later requests and the confirm dialog
        // depend on.
        bindAccountInfo(view);
        setListeners();

        BackgroundFromNetworkSetter.create(getContext(), (ImageView) view.findViewById(R.id.picture_background), R.color.color_bg_placeholder).apply();

        FragmentActivity activity = getActivity();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("DeleteAccount_View", map);
        }
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // On recreation the saved stage and counter values come back; a fresh start begins at
            // DeleteAccountState. Either way showStage runs only here, after onCreateView has
            // found every view a stage touches.
            restoreState(savedInstanceState);
        } else {
            screenState = new DeleteAccountState();
        }
        screenState.showStage(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stage classes have no instance fields, so only their class is stored; the
        // countdown's remaining time is not saved, only codeWait.
        outState.putSerializable(SCREEN_STATE, screenState);
        outState.putString(REG_TOKEN_ID, regToken);
        outState.putInt(CODE_LENGTH, codeLength);
        outState.putInt(CODE_WAIT, codeWait);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a positive answer from the confirm dialog tagged DELETE_DIALOG starts deletion;
        // other codes and results are ignored.
        switch (requestCode) {
            case DELETE_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    deleteAccount();
                }
                break;
        }
    }

    /**
     * Keys must match those written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        screenState = (ScreenState) savedInstanceState.getSerializable(SCREEN_STATE);
        regToken = savedInstanceState.getString(REG_TOKEN_ID);
        codeLength = savedInstanceState.getInt(CODE_LENGTH);
        codeWait = savedInstanceState.getInt(CODE_WAIT);
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.delete_account);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Either name part may be absent; an absent part counts as empty, and trim removes the joining
     * space when a part is empty.
     */
    private String getUserFullName(String accountLogin) {
        // The account is addressed by login plus the app's account type, the same pair
        // bindAccountInfo builds to read the first name for the avatar.
        Account account = new Account(accountLogin, "com.my.mail");
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String secondName = accountManager.getUserData(account, "account_key_last_name");
        return ((firstName == null ? "" : firstName) + " " + (secondName == null ? "" : secondName)).trim();
    }

    private void bindAccountInfo(View rootView) {
        ImageView avatarIcon = (ImageView) rootView.findViewById(R.id.account_avatar);
        TextView accountEmail = (TextView) rootView.findViewById(R.id.account_email);
        mAccountLogin = getActivity().getIntent().getStringExtra(REG_TOKEN);
        accountEmail.setText(mAccountLogin);

        TextView accountName = (TextView) rootView.findViewById(R.id.account_name);
        String fullName = getUserFullName(mAccountLogin);

        // With both name parts missing the trimmed result is empty and the name row is removed
        // from the layout.
        if (TextUtils.isEmpty(fullName)) {
            accountName.setVisibility(View.GONE);
        } else {
            accountName.setText(fullName);
            accountName.setVisibility(View.VISIBLE);
        }

        Account account = new Account(mAccountLogin, "com.my.mail");
        // The avatar loader gets the first name straight from the account data, which is null when
        // that entry is absent.
        Locator.from(getActivity())
                .locate(ImageLoaderRepository.class)
                .getSafeAvatarLoader(mAccountLogin)
                .loadAvatar(avatarIcon,
                        accountManager.getUserData(account, "account_key_first_name"),
                        getActivity());
    }

    private void setListeners() {
        codeField.addTextChangedListener(codeWatcher);
        deleteAccountButton.setOnClickListener(deleteClickListener);
        requestCallButton.setOnClickListener(requestCallClickListener);
        contactSupportButton.setOnClickListener(contactSupportClickListener);
    }

    @Analytics
    private void deleteAccount() {
        // Without a network an error message is shown and no event is posted, but the Delete
        // analytics event is still logged.
        if (checkNetwork(R.string.no_internet_delete_account)) {
            // The accessor component later calls DeleteAccountEvent.access, which sends the
            // request and shows the progress dialog.
            getAccessorComponent().postEvent(new DeleteAccountEvent(this));
        }
        FragmentActivity activity = getActivity();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", "Delete");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("DeleteAccount_Action", map);
        }
    }

    @Analytics
    private void requestCall() {
        // Same pattern as deleteAccount: MakeCallEvent is posted only when a network is available,
        // while the analytics event is always logged.
        if (checkNetwork(R.string.no_internet_request_call)) {
            getAccessorComponent().postEvent(new MakeCallEvent(this));
        }
        FragmentActivity activity = getActivity();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", "RequestCall");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("DeleteAccount_Action", map);
        }
    }

    private void submitCode(String code) {
        // The watcher has already cleared the field by now, so an offline attempt means typing the
        // code again.
        if (!checkNetwork(R.string.no_internet_delete_account_confirm)) {
            return;
        }
        getAccessorComponent().postEvent(new DeleteAccountConfirmEvent(this, code));
    }

    @Analytics
    private void onAccountDeleted() {
        Toast.makeText(getActivity(), R.string.account_deleted, Toast.LENGTH_LONG).show();
        // The profile is looked up by login so logoutAccount can be given it; the listener routes
        // to the splash screen once logout reports back.
        MailboxProfile lastAccount = dataManager.getProfileByLogin(mAccountLogin);
        dataManager.logoutAccount(lastAccount, new DataManager.LogoutLastAccountListener() {
            @Override
            public void onLogout(MailboxProfile profile) {
                navigateToLogout();
            }
        });
        // The activity is finished right away, without waiting for the logout callback.
        getActivity().finish();
        FragmentActivity activity = getActivity();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", "ConfirmSuccess");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("DeleteAccount_Action", map);
        }
    }

    private void handleError(RequestError error) {
        // Shows the error's message resource and logs its key as the analytics status.
        reportError(error.getMessageResId(), error.getErrorKey());
    }

    @Analytics
    private void reportError(int messageId, @Analytics.Param String status) {
        ErrorReporter.getInstance(getContext()).error().withMessage(messageId).build().show();
        FragmentActivity activity = getActivity();
        Map<String, String> map = new LinkedHashMap<>();
        // String.valueOf turns a null status into the text "null" instead of failing.
        map.put("Error", String.valueOf(status));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("DeleteAccount_Error", map);
        }
    }

    private boolean checkNetwork(int messageId) {
        // Returns true when a network is available; otherwise shows the given message and returns
        // false, so callers only need to stop.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            return true;
        }
        ErrorReporter.getInstance(getContext()).error().withMessage(messageId).build().show();
        return false;
    }

    private void navigateToLogout() {
        Intent intent = SplashScreenActivity.createIntent((Context) getActivity());
        intent.putExtra(REG_TOKEN, mAccountLogin);
        intent.setAction("ru.pelraro.mailapp.ACTION_LOGOUT");
        // NEW_TASK with CLEAR_TASK drops the current task so the splash screen starts as the root
        // of a new one, carrying the login and the logout action.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showKeyboard() {
        codeField.requestFocus();
        // Showing the soft input is posted so it runs on a later pass of the UI thread, after the
        // focus request.
        codeField.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(codeField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
    }

    private void showConfirmDialog() {
        AlertResultReceiverDialog dialog = AlertResultReceiverDialog.newMessageDialog(getString(R.string.delete_account), getString(R.string.delete_account_message, mAccountLogin));
        // The target and request code route the dialog's answer back to onRequestResult as
        // DELETE_DIALOG.
        dialog.setTargetWithCode(this, RequestCode.DELETE_DIALOG);
        dialog.show(getFragmentManager(), "delete_dialog");
    }

    private void showProgressDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SimpleProgressDialog progressDialog = new SimpleProgressDialog();
        progressDialog.show(fm, "loading_progress_dialog");
        // Pending transactions run at once so the dialog is added before a quick response calls
        // hideProgressDialog, which looks it up by the same tag.
        getFragmentManager().executePendingTransactions();
    }

    private void hideProgressDialog() {
        // Nothing happens if no dialog has that tag or it is no longer showing;
        // dismissAllowingStateLoss lets the dismissal go through even after the state has been
        // saved.
        ProgressDialogFragment currentDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("loading_progress_dialog");
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Stage objects: each showStage sets up the views for one step, and being Serializable lets
     * the current stage go into the saved state. showDeleteAccountBtn switches between the
     * delete-button block and the code-entry block, and always hides the call and support views,
     * which later stages show again.
     */
    private static abstract class ScreenState implements Serializable {
        void showDeleteAccountBtn(DeleteAccountFragment fragment, boolean isShow) {
            fragment.deleteAccountView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            fragment.codeLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
            fragment.requestCallView.setVisibility(View.GONE);
            fragment.contactSupportView.setVisibility(View.GONE);
        }

        abstract void showStage(DeleteAccountFragment fragment);
    }

    private static class DeleteAccountState extends ScreenState {
        private static final long serialVersionUID = -4552095049058621667L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, true);
            TextSetterCompat.setText(fragment.counterLabel, R.string.delete_account_info);
            fragment.counterLabel.cancelTimer();
            fragment.hideKeyboard();
        }
    }

    private static class DeleteAccountWaitingState extends ScreenState {
        private static final long serialVersionUID = -7476520035075560021L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            // Counts down from codeWait; when it ends, requestCallCompleteListener moves the
            // screen to RequestCallState.
            handleCount(fragment, R.string.code_wait, fragment.requestCallCompleteListener);
        }

        /**
         * The label format and listener are updated on every call, but the timer starts only when
         * it is not already running, so reapplying the stage keeps a running countdown.
         */
        protected void handleCount(DeleteAccountFragment fragment, int labelRes, CounterTextView.CounterCompleteListener listener) {
            fragment.counterLabel.setFormat(fragment.getString(labelRes));
            fragment.counterLabel.setCompleteListener(listener);
            if (fragment.counterLabel.getStatus() != CounterTextView.Status.RUNNING) {
                fragment.counterLabel.start(fragment.codeWait);
            }
        }
    }


    /**
     * Extends the code-wait stage only to reuse handleCount; its countdown ends in
     * ContactSupportState.
     */
    private static class RequestCallWaitingState extends DeleteAccountWaitingState {
        private static final long serialVersionUID = 7562809252635389582L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            handleCount(fragment, R.string.request_call_wait, fragment.contactSupportCompleteListener);
        }
    }

    private static class RequestCallState extends ScreenState {
        private static final long serialVersionUID = -3162047551192991637L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            // Code entry stays visible, so a code can still be typed while the call button is
            // offered.
            fragment.requestCallView.setVisibility(View.VISIBLE);
            TextSetterCompat.setText(fragment.counterLabel, R.string.request_call_info);
        }
    }

    private static class ContactSupportState extends ScreenState {
        private static final long serialVersionUID = 5668974520624313973L;

        @Override
        public void showStage(DeleteAccountFragment fragment) {
            showDeleteAccountBtn(fragment, false);
            // Code entry stays visible here as well, alongside the support button.
            fragment.contactSupportView.setVisibility(View.VISIBLE);
            TextSetterCompat.setText(fragment.counterLabel, R.string.contact_support_info);
        }
    }

    /**
     * Accessors for the events, which reach the fragment through getOwnerOrThrow.
     */
    private String getAccountLogin() {
        return mAccountLogin;
    }

    private String getRegToken() {
        return regToken;
    }

    /**
     * Asks the data manager to change the account secret for the login and current token. On
     * success the returned token, code length and wait value replace the old ones and the screen
     * enters RequestCallWaitingState.
     */
    private static class MakeCallEvent extends FragmentAccessEvent<DeleteAccountFragment, DataManager.AccountActionListener> {
        private static final long serialVersionUID = 152150433119742138L;

        protected MakeCallEvent(DeleteAccountFragment caller) {
            super(caller);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // If either getter throws the declared AccessibilityException, no request is sent and
            // no progress dialog appears.
            DeleteAccountFragment caller = getOwnerOrThrow();
            getDataManagerOrThrow().changeAccountSecret(holder, caller.getAccountLogin(), caller.getRegToken(), this);
            // The dialog is shown after the request is issued; both callback branches hide it.
            caller.showProgressDialog();
        }

        @NonNull
        @Override
        protected DataManager.AccountActionListener getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            // The callback acts on the fragment handed to getCallHandler, not on the caller
            // captured in access.
            return new DataManager.AccountActionListener() {
                @Override
                public void onAccountActionCompleted(String token, int codeLength, int codeWait) {
                    fragment.hideProgressDialog();
                    fragment.regToken = token;
                    fragment.codeLength = codeLength;
                    fragment.codeWait = codeWait;
                    fragment.screenState = new RequestCallWaitingState();
                    fragment.screenState.showStage(fragment);
                    // The keyboard is raised so the code can be typed right away.
                    fragment.showKeyboard();
                }

                @Override
                public void onAccountActionError(RequestError error) {
                    fragment.hideProgressDialog();
                    // On error the stage is left unchanged.
                    fragment.handleError(error);
                }
            };
        }
    }

    /**
     * Posted after the confirm dialog; requests the account code by login alone and, on success,
     * stores the token, length and wait value and starts DeleteAccountWaitingState.
     */
    private static class DeleteAccountEvent extends FragmentAccessEvent<DeleteAccountFragment, DataManager.AccountActionListener> {
        private static final long serialVersionUID = 152150433519742138L;

        protected DeleteAccountEvent(DeleteAccountFragment caller) {
            super(caller);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            DeleteAccountFragment caller = getOwnerOrThrow();
            getDataManagerOrThrow().resendAccountCode(holder, caller.getAccountLogin(), this);
            caller.showProgressDialog();
        }

        @NonNull
        @Override
        protected DataManager.AccountActionListener getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            return new DataManager.AccountActionListener() {
                @Override
                public void onAccountActionCompleted(String token, int codeLength, int codeWait) {
                    fragment.hideProgressDialog();
                    fragment.regToken = token;
                    fragment.codeLength = codeLength;
                    fragment.codeWait = codeWait;
                    fragment.screenState = new DeleteAccountWaitingState();
                    fragment.screenState.showStage(fragment);
                    fragment.showKeyboard();
                }

                @Override
                public void onAccountActionError(RequestError error) {
                    fragment.hideProgressDialog();
                    fragment.handleError(error);
                }
            };
        }
    }

    /**
     * Carries the typed code and sends it with the login and current token to delete the account.
     */
    private static class DeleteAccountConfirmEvent extends FragmentAccessEvent<DeleteAccountFragment, DataManager.DeleteAccountListener> {
        private static final long serialVersionUID = 7265814348663981031L;
        private final String mCode;

        protected DeleteAccountConfirmEvent(DeleteAccountFragment caller, String code) {
            super(caller);
            mCode = code;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            DeleteAccountFragment caller = getOwnerOrThrow();
            getDataManagerOrThrow().deleteAccount(holder, caller.getAccountLogin(), caller.getRegToken(), mCode, this);
            caller.showProgressDialog();
        }

        @NonNull
        @Override
        protected DataManager.DeleteAccountListener getCallHandler(@NonNull final DeleteAccountFragment fragment) {
            return new DataManager.DeleteAccountListener() {
                @Override
                public void onAccountDeleted() {
                    fragment.hideProgressDialog();
                    fragment.onAccountDeleted();
                }

                @Override
                public void onDeleteAccountError(RequestError error) {
                    fragment.hideProgressDialog();
                    // Setting null text fires the watcher with an empty field, which does not
                    // submit.
                    fragment.codeField.setText(null);
                    fragment.handleError(error);
                    // Only ATTEMPTS_EXCEEDED resets to the start stage; for other errors the
                    // waiting stage and its countdown stay, so another code can be typed.
                    if (error.getType() == RequestError.Type.ATTEMPTS_EXCEEDED) {
                        fragment.screenState = new DeleteAccountState();
                        fragment.screenState.showStage(fragment);
                    }
                }
            };
        }
    }

}
